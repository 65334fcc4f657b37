/*
 * CommentUser holds the author shown next to a comment: a dicid key, the first and last name, and
 * a picture URL. It is an ActiveAndroid model and a Parcelable. Commentaires.save stores it before
 * the comment that refers to it, and Comment.getUserFromDB reads it back by dicid.
 */
package fr.ixvorix.intranet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class CommentUser extends Model implements Parcelable {

    /**
     * With IGNORE, saving a user whose dicid is already stored leaves the stored names and picture
     * unchanged.
     */
    @Column(name = "dicid", unique = true, onUniqueConflict = Column.ConflictAction.IGNORE)
    private String dicid;

    @Column(name = "firstName")
    private String firstName;

    @Column(name = "lastName")
    private String lastName;

    @Column(name = "pictureUrl")
    private String pictureUrl;

    public CommentUser() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDicid() {
        return dicid;
    }

    public void setDicid(String dicid) {
        this.dicid = dicid;
    }

    /**
     * Display name is the first name, capitalised, followed by the last name. For example, "jEAN"
     * and "DUPONT" give "Jean DUPONT".
     */
    public String getNom() {
        String result = "";
        if(firstName != null && !firstName.equalsIgnoreCase("")) {
            // Upper-cases the first letter and lower-cases the rest; a one-letter first name gives
            // just that letter, upper-cased.
            result = firstName.substring(0, 1).toUpperCase() + firstName.substring(1, firstName.length()).toLowerCase();
        }
        // The last name is added only when a first name exists, and as is, so a null last name
        // shows as "null". With no first name the result is "".
        if(firstName != null && !firstName.equalsIgnoreCase(""))
            result = result + " " + lastName;
        return result;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String toString() {
        return "CommentUser{" +
                "dicid='" + dicid + '\'' +
                ", nom='" + getNom() + '\'' +
                ", pictureUrl=" + pictureUrl +
                '}';
    }

    /**
     * Writes four strings, whose order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dicid);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.pictureUrl);
    }

    protected CommentUser(Parcel in) {
        this.dicid = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.pictureUrl = in.readString();
    }

    public static final Parcelable.Creator<CommentUser> CREATOR = new Parcelable.Creator<CommentUser>() {
        public CommentUser createFromParcel(Parcel source) {
            return new CommentUser(source);
        }

        public CommentUser[] newArray(int size) {
            return new CommentUser[size];
        }
    };
}
