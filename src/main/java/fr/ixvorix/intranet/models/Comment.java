/*
 * Comment is one comment on an article, stored in the "Commentaires" table and passed between
 * components as a Parcelable. Its author is held two ways: the user object, which is not a column
 * and travels only in the parcel, and the persisted userId, which links to a CommentUser row
 * through getUserFromDB. getMajSimpleDate turns the stored update date string into a Date, and
 * compareTo orders comments by that raw string.
 */
package fr.ixvorix.intranet.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import fr.ixvorix.intranet.utils.common.DateUtils;

import java.text.ParseException;
import java.util.Date;

@Table(
        name = "Commentaires"
)
public class Comment extends Model implements Parcelable, Comparable {

    @Column(name = "commentaire")
    private String commentaire;


    @Column(name = "idArticle")
    private int idArticle;

    public Comment() {
    }

    /**
     * Looks up the stored author whose dicid equals userId. It works only after userId has been
     * set, which Commentaires.save does from the user object before saving.
     */
    public CommentUser getUserFromDB() {
        return new Select().from(CommentUser.class).where("dicid = ?", userId).executeSingle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String comment) {
        this.commentaire = comment;
    }

    /**
     * Sets the idCommentaire column field, the one carrying the unique constraint.
     */
    public void setId(int id) {
        this.id = id;
    }

    @Column(name = "dateMaj")
    private String dateMaj;

    /**
     * With IGNORE, saving a comment whose idCommentaire is already stored keeps the existing row
     * and drops the new values.
     */
    @Column(name = "idCommentaire", unique = true, onUniqueConflict = Column.ConflictAction.IGNORE)
    private int id;

    /**
     * Persisted author key, matched against CommentUser.dicid. It is not written to the parcel, so
     * parcelled copies have it null.
     */
    @Column(name = "userId")
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDateMaj() {
        return dateMaj;
    }

    /**
     * Returns null for a null or empty date, so callers must handle a null Date as well as a
     * ParseException from a malformed string.
     */
    public Date getMajSimpleDate() throws ParseException {
        if(getDateMaj() != null && !getDateMaj().equalsIgnoreCase("")) {
            return DateUtils.parseWsDateString(getDateMaj());
        } else {
            return null;
        }
    }

    public void setDateMaj(String dateMaj) {
        this.dateMaj = dateMaj;
    }

    /**
     * Not a column: comments loaded from the database have no user until setUser is called or
     * getUserFromDB is used.
     */
    private CommentUser user;

    public CommentUser getUser() {
        return user;
    }

    public void setUser(CommentUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "commentaire='" + commentaire + '\'' +
                ", idArticle='" + idArticle + '\'' +
                ", dateMaj='" + dateMaj + '\'' +
                ", id=" + id +
                ", user=" + user +
                '}';
    }

    public int getIdArticle() {
        return idArticle;
    }

    public void setIdArticle(int idArticle) {
        this.idArticle = idArticle;
    }

    /**
     * The field order here must stay in step with the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.commentaire);
        dest.writeInt(this.idArticle);
        dest.writeString(this.dateMaj);
        dest.writeInt(this.id);
        dest.writeParcelable(this.user, flags);
    }

    protected Comment(Parcel in) {
        this.commentaire = in.readString();
        this.idArticle = in.readInt();
        this.dateMaj = in.readString();
        this.id = in.readInt();
        this.user = in.readParcelable(CommentUser.class.getClassLoader());
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Fills only the column fields from the cursor's current row, so user stays null.
     */
    public static Comment fromCursor(Cursor cursor) {
        Comment output = new Comment();
        output.loadFromCursor(cursor);
        return output;
    }

    /**
     * Orders by dateMaj; a missing date sorts as an empty one, before every dated comment.
     */
    @Override
    public int compareTo(Object o) {
        String other = ((Comment)o).getDateMaj();
        return (getDateMaj() == null ? "" : getDateMaj()).compareTo(other == null ? "" : other);
    }
}
