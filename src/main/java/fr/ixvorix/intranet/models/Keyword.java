/*
 * Keyword is a read-only value object for one keyword: its word, its numeric id, and its creation
 * and update dates. There are no setters; equals and hashCode compare all four fields and treat
 * two nulls as equal.
 */
package fr.ixvorix.intranet.models;

public class Keyword {

    private String dateCreation;

    private String dateMaj;

    private int idKeyword;

    private String mot;

    public Keyword() {
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public String getDateMaj() {
        return dateMaj;
    }

    public int getIdKeyword() {
        return idKeyword;
    }

    public String getMot() {
        return mot;
    }

    /**
     * Equal when idKeyword and the three strings all match. Each string comparison is null-safe.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Keyword keyword = (Keyword) o;

        if (idKeyword != keyword.idKeyword) return false;
        if (dateCreation != null ? !dateCreation.equals(keyword.dateCreation) : keyword.dateCreation != null)
            return false;
        if (dateMaj != null ? !dateMaj.equals(keyword.dateMaj) : keyword.dateMaj != null)
            return false;
        // The double negation returns true when both mot values are null or both are equal
        // strings.
        return !(mot != null ? !mot.equals(keyword.mot) : keyword.mot != null);

    }

    /**
     * Uses the same four fields as equals, with the running value multiplied by 31 at each step
     * and nulls counted as 0, so equal keywords hash alike.
     */
    @Override
    public int hashCode() {
        int result = dateCreation != null ? dateCreation.hashCode() : 0;
        result = 31 * result + (dateMaj != null ? dateMaj.hashCode() : 0);
        result = 31 * result + idKeyword;
        result = 31 * result + (mot != null ? mot.hashCode() : 0);
        return result;
    }
}
