/*
 * Describes a row of the Rubriques table with three fields: idRubrique, label and couleur.
 * Instances are compared by all three values and are parceled in field order.
 */
package fr.ixvorix.intranet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Rubriques")
public class Rubrique extends Model implements Parcelable {
    /**
     * Unique with REPLACE on conflict, so inserting a row whose idRubrique already exists
     * overwrites the stored row instead of failing. The id is a string, not a number.
     */
    @Column(name = "idRubrique", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String idRubrique;
    @Column(name = "label")
    private String label;
    @Column(name = "couleur")
    private String couleur;

    public String getIdRubrique() { return idRubrique; }
    public String getLabel() { return label; }
    public String getCouleur() { return couleur; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Rubrique rubrique = (Rubrique) o;

        // idRubrique and label are dereferenced without null checks here and in hashCode, so both
        // must be set before equals or hashCode runs. Only couleur is null-tolerant.
        if (!idRubrique.equals(rubrique.idRubrique)) return false;
        if (!label.equals(rubrique.label)) return false;
        return !(couleur != null ? !couleur.equals(rubrique.couleur) : rubrique.couleur != null);

    }

    @Override
    public int hashCode() {
        // Combines the three fields with the 31 multiplier, matching equals, and a null couleur
        // contributes 0.
        int result = idRubrique.hashCode();
        result = 31 * result + label.hashCode();
        result = 31 * result + (couleur != null ? couleur.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, idRubrique, label, couleur, must match the read order in the Parcel
        // constructor.
        dest.writeString(this.idRubrique);
        dest.writeString(this.label);
        dest.writeString(this.couleur);
    }

    public Rubrique() {
    }

    protected Rubrique(Parcel in) {
        this.idRubrique = in.readString();
        this.label = in.readString();
        this.couleur = in.readString();
    }

    public static final Parcelable.Creator<Rubrique> CREATOR = new Parcelable.Creator<Rubrique>() {
        public Rubrique createFromParcel(Parcel source) {
            return new Rubrique(source);
        }

        public Rubrique[] newArray(int size) {
            return new Rubrique[size];
        }
    };
}
