package fr.ixvorix.intranet.utils;

public class LibelleUtils {

    /**
     * Libellé d'un étage : 0 "Rez-de-chaussée", -2 "Sous-sol 2", 1 "1er étage", 5 "5ème étage".
     */
    public static String getEtageLibelle(int etage) {
        if (etage == 0) {
            return "Rez-de-chaussée";
        } else if (etage < 0) {
            return "Sous-sol " + (-etage);
        } else if (etage == 1) {
            return "1er étage";
        }
        return etage + "ème étage";
    }
}
