/*
 * MediaLie stores one related media link, a URL and a title, for an article in the "MediaLie"
 * table, and is also a Parcelable. The rows are keyed by the public idArticle field. Articles.save
 * deletes all rows for an article id before it stores newer content.
 */
package fr.ixvorix.intranet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "MediaLie")
public class MediaLie extends Model implements Parcelable {

    @Column(name = "url")
    private String url;

    @Column(name = "titre")
    private String titre;

    /**
     * The column carries a cascading delete rule. Articles.save queries it by name ("idArticle =
     * ?") to remove an article's media.
     */
    @Column(name = "idArticle", onDelete = Column.ForeignKeyAction.CASCADE)
    public int idArticle;

    public MediaLie() {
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

    public String getUrl() {
        return url;
    }

    public String getTitre() {
        return titre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the URL, the title, then the article id; the Parcel constructor must read them in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.titre);
        dest.writeInt(this.idArticle);
    }

    /**
     * Rebuilds only the three fields written by writeToParcel, in the same order.
     */
    protected MediaLie(Parcel in) {
        this.url = in.readString();
        this.titre = in.readString();
        this.idArticle = in.readInt();
    }

    public static final Parcelable.Creator<MediaLie> CREATOR = new Parcelable.Creator<MediaLie>() {
        public MediaLie createFromParcel(Parcel source) {
            return new MediaLie(source);
        }

        public MediaLie[] newArray(int size) {
            return new MediaLie[size];
        }
    };

    @Override
    public String toString() {
        return "MediaLie{" +
                "url='" + url + '\'' +
                ", titre='" + titre + '\'' +
                ", idArticle=" + idArticle +
                '}';
    }
}
