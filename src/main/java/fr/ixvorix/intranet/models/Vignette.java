/*
 * Holds one image entry of the Vignette table, with nom, url and titre, linked to an article by
 * idArticle and flagged by isMain. It is parceled field by field and read back in the same order.
 */
package fr.ixvorix.intranet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Vignette")
public class Vignette extends Model implements Parcelable {
    @Column(name = "nom")
    private String nom;
    @Column(name = "url")
    private String url;
    @Column(name = "titre")
    private String titre;
    /**
     * The field is public, so it can be assigned directly as well as through setIdArticle. The
     * column is declared with a cascading onDelete action.
     */
    @Column(name = "idArticle", onDelete = Column.ForeignKeyAction.CASCADE)
    public int idArticle;
    /**
     * Also public, and the isMain() getter and setMain() setter reach this same field.
     */
    @Column(name = "isMain")
    public boolean isMain;

    public Vignette() {
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public void setIdArticle(int idArticle) {
        this.idArticle = idArticle;
    }

    public String getNom() {
        return nom;
    }

    public String getUrl() {
        return url;
    }

    public String getTitre() {
        return titre;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, nom, url, titre, idArticle, isMain, must match the Parcel constructor
        // below.
        dest.writeString(this.nom);
        dest.writeString(this.url);
        dest.writeString(this.titre);
        dest.writeInt(this.idArticle);
        // Stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isMain ? (byte) 1 : (byte) 0);
    }

    protected Vignette(Parcel in) {
        this.nom = in.readString();
        this.url = in.readString();
        this.titre = in.readString();
        this.idArticle = in.readInt();
        // Any nonzero byte reads back as true, so a written 1 restores true and a written 0
        // restores false.
        this.isMain = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Vignette> CREATOR = new Parcelable.Creator<Vignette>() {
        public Vignette createFromParcel(Parcel source) {
            return new Vignette(source);
        }

        public Vignette[] newArray(int size) {
            return new Vignette[size];
        }
    };

    @Override
    public String toString() {
        // Lists all five fields, including idArticle and isMain.
        return "Vignette{" +
                "nom='" + nom + '\'' +
                ", url='" + url + '\'' +
                ", titre='" + titre + '\'' +
                ", idArticle=" + idArticle +
                ", isMain=" + isMain +
                '}';
    }
}
