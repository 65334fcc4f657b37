package fr.ixvorix.intranet.utils.common;

import java.util.Locale;

/**
 * Petits traitements de chaînes (noms de l'annuaire, champs de l'incident).
 */
public class StringUtils {

    /**
     * Vrai pour null ou une chaîne vide.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Met la première lettre en majuscule, le reste est laissé tel quel ; null donne "".
     */
    public static String ucFirst(String value) {
        if (isEmpty(value)) {
            return "";
        }
        // Only the first character is uppercased, with French rules; "éric" gives "Éric". A
        // one-character string gives its uppercase followed by an empty rest.
        return value.substring(0, 1).toUpperCase(Locale.FRENCH) + value.substring(1);
    }

    /**
     * Passe la chaîne en majuscules ; null donne "".
     */
    public static String toUpperCase(String value) {
        if (value == null) {
            return "";
        }
        return value.toUpperCase(Locale.FRENCH);
    }
}
