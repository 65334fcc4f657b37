package fr.ixvorix.intranet.models;

/**
 * Immeuble (tour) de la liste getListTours.json : un code et un nom.
 */
public class Immeuble {

    /**
     * No setters: both values are fixed by the constructor.
     */
    private String code;
    private String name;

    public Immeuble(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
