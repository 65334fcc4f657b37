package fr.ixvorix.intranet.models;

/**
 * Type d'incident de la liste getListIncidents.json : un code et un libellé.
 */
public class Incident {

    /**
     * No setters: code and label are fixed by the constructor.
     */
    private String code;
    private String libelle;

    public Incident(String code, String libelle) {
        this.code = code;
        this.libelle = libelle;
    }

    public String getCode() {
        return code;
    }

    public String getLibelle() {
        return libelle;
    }
}
