/*
 * ImageMedia is a plain value object describing one image media item: text fields, dates, MIME
 * type, path and a numeric idMedia. It carries ActiveAndroid table and column annotations but does
 * not extend Model. It has no setters, and equals and hashCode compare every field.
 */
package fr.ixvorix.intranet.models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Annotated for the "ImageMedias" table, but the class does not extend ActiveAndroid's Model, so
 * it has no save or load methods of its own.
 */
@Table(name = "ImageMedias")
public class ImageMedia {

    @Column(name = "alt")
    private String alt;

    @Column(name = "dateCreation")
    private String dateCreation;

    @Column(name = "dateFinDroit")
    private String dateFinDroit;

    @Column(name = "dateMaj")
    private String dateMaj;

    @Column(name = "description")
    private String description;

    /**
     * Declared unique, with a clash replacing the stored row.
     */
    @Column(name = "idMedia", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int idMedia;

    @Column(name = "lastModified")
    private String lastModified;

    @Column(name = "mimeType")
    private String mimeType;

    @Column(name = "nom")
    private String nom;

    @Column(name = "path")
    private String path;

    @Column(name = "source")
    private String source;

    @Column(name = "titre")
    private String titre;

    @Column(name = "type")
    private String type;

    public ImageMedia() {
    }

    public String getAlt() {
        return alt;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public String getDateFinDroit() {
        return dateFinDroit;
    }

    public String getDateMaj() {
        return dateMaj;
    }

    public String getDescription() {
        return description;
    }

    public int getIdMedia() {
        return idMedia;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getNom() {
        return nom;
    }

    public String getPath() {
        return path;
    }

    public String getSource() {
        return source;
    }

    public String getTitre() {
        return titre;
    }

    public String getType() {
        return type;
    }


    /**
     * Two instances are equal only when all thirteen fields match. Nullable fields are compared so
     * that two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageMedia that = (ImageMedia) o;

        // idMedia is checked first because an int comparison is the cheapest way to reject a
        // different media.
        if (idMedia != that.idMedia) return false;
        if (alt != null ? !alt.equals(that.alt) : that.alt != null) return false;
        // dateCreation, mimeType, path and type are compared without a null guard, so equals
        // throws a NullPointerException when this object has null in any of them.
        if (!dateCreation.equals(that.dateCreation)) return false;
        if (dateFinDroit != null ? !dateFinDroit.equals(that.dateFinDroit) : that.dateFinDroit != null)
            return false;
        if (dateMaj != null ? !dateMaj.equals(that.dateMaj) : that.dateMaj != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (lastModified != null ? !lastModified.equals(that.lastModified) : that.lastModified != null)
            return false;
        if (!mimeType.equals(that.mimeType)) return false;
        if (nom != null ? !nom.equals(that.nom) : that.nom != null) return false;
        if (!path.equals(that.path)) return false;
        if (source != null ? !source.equals(that.source) : that.source != null) return false;
        if (titre != null ? !titre.equals(that.titre) : that.titre != null) return false;
        return type.equals(that.type);
    }

    /**
     * Combines the same fields as equals, in the same order, so equal objects get equal hashes.
     * The same four fields that equals dereferences must be non-null here too.
     */
    @Override
    public int hashCode() {
        // A null field contributes 0. Each later step multiplies the running value by 31 before
        // adding the next field's hash, so with alt null the second step is just
        // dateCreation.hashCode().
        int result = alt != null ? alt.hashCode() : 0;
        result = 31 * result + dateCreation.hashCode();
        result = 31 * result + (dateFinDroit != null ? dateFinDroit.hashCode() : 0);
        result = 31 * result + (dateMaj != null ? dateMaj.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // The int id is added directly as its own hash.
        result = 31 * result + idMedia;
        result = 31 * result + (lastModified != null ? lastModified.hashCode() : 0);
        result = 31 * result + mimeType.hashCode();
        result = 31 * result + (nom != null ? nom.hashCode() : 0);
        result = 31 * result + path.hashCode();
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (titre != null ? titre.hashCode() : 0);
        result = 31 * result + type.hashCode();
        return result;
    }

    /**
     * Lists every field, with string values in single quotes.
     */
    @Override
    public String toString() {
        return "ImageMedia{" +
                "alt='" + alt + '\'' +
                ", dateCreation='" + dateCreation + '\'' +
                ", dateFinDroit='" + dateFinDroit + '\'' +
                ", dateMaj='" + dateMaj + '\'' +
                ", description='" + description + '\'' +
                ", idMedia=" + idMedia +
                ", lastModified='" + lastModified + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", nom='" + nom + '\'' +
                ", path='" + path + '\'' +
                ", source='" + source + '\'' +
                ", titre='" + titre + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
