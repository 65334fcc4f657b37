/*
 * Collaborateur holds one collaborator's directory entry, stored as a row of an ActiveAndroid
 * table and passed between Android components as a Parcelable. Most fields are persisted columns,
 * read back with selectById or fromCursor. getAddresse and getInfo assemble display text from
 * those columns and leave out empty parts. keepStoredFavoris copies the favourite flag from the
 * stored row with the same dicid, so it has to run before a save that would otherwise lose that
 * flag. The emails object is not a column, so it travels only through the parcel.
 */
package fr.ixvorix.intranet.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import fr.ixvorix.intranet.utils.network.CollaborateurEmails;

@Table(
        name = "Collaborateur"
)
public class Collaborateur extends Model implements Parcelable {

    @Column
    private String buildingCity;

    @Column
    private String locMemo;

    @Column
    private String buildingPostCode;

    @Column
    private String buildingStreetName;

    @Column
    private String buildingStreetName2;

    @Column
    private String buildingStreetNumber;

    @Column
    private String buildingStreetType;

    @Column
    private String dicid;

    @Column
    private String direction;

    @Column
    private String pictureUrl;

    @Column
    private String fax;

    @Column
    private String matricule;

    @Column
    private String mobile;

    @Column
    private String office;

    @Column
    private String poste;

    @Column
    private String section;

    @Column(name = "department")
    private String department;
    /**
     * Not annotated, so never stored: instances built from the database or a cursor have null
     * emails, and only parcelled copies carry them.
     */
    private CollaborateurEmails emails;

    /**
     * On a unique clash the stored row is replaced by the new one, not kept, so every saved column
     * of the old row, favoris included, is overwritten.
     */
    @Column(name = "idCollaborateur", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String idCollaborateur;

    @Column(name = "firstName")
    private String firstName;

    @Column(name = "lastName")
    private String lastName;

    @Column(name = "mailBox")
    private String mailBox;

    @Column(name = "phone")
    private String phone;

    @Column(name = "pop")
    private String pop;

    /**
     * User-set favourite mark, persisted and carried in the parcel as a single byte.
     */
    @Column
    private boolean favoris;

    public void setFavoris(boolean favoris) {
        this.favoris = favoris;
    }

    public boolean isFavoris() {
        return favoris;
    }

    /**
     * Persisted column, but not written to the parcel, so a copy rebuilt from a Parcel always has
     * it false.
     */
    @Column
    private boolean isSynchronized;

    public boolean isSynchronized() {
        return isSynchronized;
    }

    public void setSynchronized(boolean isContactSynchronized) {
        this.isSynchronized = isContactSynchronized;
    }

    public String getDepartment() {
        return department;
    }

    public CollaborateurEmails getEmails() {
        return emails;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    // The collaborator is identified by its dicid
    public String getIdCollaborateur() {
        return dicid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMailBox() {
        return mailBox;
    }

    public String getPhone() {
        return phone;
    }

    public String getPop() {
        return pop;
    }

    /**
     * Builds at most two lines, a street line and a post code and city line, leaving out null or
     * empty parts. For example, number "12", type "rue", name "Haute", post code "75001" and city
     * "Paris" give "12 rue Haute\n75001 Paris".
     */
    public String getAddresse() {
        StringBuilder result = new StringBuilder();
        if (buildingStreetNumber != null && !buildingStreetNumber.equalsIgnoreCase(""))
            result.append(buildingStreetNumber + " ");
        if (buildingStreetType != null && !buildingStreetType.equalsIgnoreCase(""))
            result.append(buildingStreetType + " ");
        if (buildingStreetName != null && !buildingStreetName.equalsIgnoreCase(""))
            result.append(buildingStreetName);
        // The second street name always starts a new line, even when nothing has been written
        // before it.
        if (buildingStreetName2 != null && !buildingStreetName2.equalsIgnoreCase("")) {
            result.append("\n");
            result.append(buildingStreetName2);
        }
        // The line break before the post code and city is added only when some street text exists,
        // so an address with only a city is just "Paris".
        if (result.length() > 0)
            result.append("\n");

        if (buildingPostCode != null && !buildingPostCode.equalsIgnoreCase(""))
            result.append(buildingPostCode + " ");
        if (buildingCity != null && !buildingCity.equalsIgnoreCase(""))
            result.append(buildingCity);
        return result.toString();
    }

    public String getSection() {
        return section;
    }

    public String getPoste() {
        return poste;
    }

    public String getOffice() {
        return office;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMatricule() {
        return matricule;
    }

    public String getFax() {
        return fax;
    }

    public String getDirection() {
        return direction;
    }

    public String getDicId() {
        return dicid;
    }

    public String getLocMemo() {
        return locMemo;
    }

    public Collaborateur() {
    }

    /**
     * Always opens with the identifier line, built from getDicId(), so a null dicid prints as
     * "null". The optional lines follow in a fixed order, and the last one, Localisation, gets no
     * trailing newline.
     */
    public String getInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("Identifiant - Matricule : " + getDicId() + "\n");
        if (getSection() != null && !getSection().equalsIgnoreCase(""))
            builder.append("Section : " + getSection() + "\n");
        // The floor and office line appears when either value is present. For example, poste "3"
        // with office "B12" gives "Etage - Bureau : 3 - B12", while office alone gives "Etage -
        // Bureau : B12".
        if ((getPoste() != null && !getPoste().equalsIgnoreCase("")) || (getOffice() != null && !getOffice().equalsIgnoreCase(""))) {
            builder.append("Etage - Bureau : ");
            // Tracks whether the floor was written, so the " - " separator only goes between two
            // values.
            boolean any = false;
            if (getPoste() != null && !getPoste().equalsIgnoreCase("")) {
                builder.append(getPoste());
                any = true;
            }
            if (getOffice() != null && !getOffice().equalsIgnoreCase("")) {
                if (any) {
                    builder.append(" - ");
                }
                builder.append(getOffice());
            }
            builder.append("\n");
        }

        if (getMailBox() != null && !getMailBox().equalsIgnoreCase(""))
            builder.append("Case courrier : " + getMailBox() + "\n");
        if (getLocMemo() != null && !getLocMemo().equalsIgnoreCase(""))
            builder.append("Localisation : " + getLocMemo());

        return builder.toString();
    }

    public void setIdCollaborateur(String id) {
        this.idCollaborateur = id;
    }

    @Override
    public String toString() {
        return "Collaborateur{" +
                "buildingCity='" + buildingCity + '\'' +
                ", locMemo='" + locMemo + '\'' +
                ", buildingPostCode='" + buildingPostCode + '\'' +
                ", buildingStreetName='" + buildingStreetName + '\'' +
                ", buildingStreetName2='" + buildingStreetName2 + '\'' +
                ", buildingStreetNumber='" + buildingStreetNumber + '\'' +
                ", buildingStreetType='" + buildingStreetType + '\'' +
                ", dicid='" + dicid + '\'' +
                ", direction='" + direction + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", fax='" + fax + '\'' +
                ", matricule='" + matricule + '\'' +
                ", mobile='" + mobile + '\'' +
                ", office='" + office + '\'' +
                ", poste='" + poste + '\'' +
                ", section='" + section + '\'' +
                ", department='" + department + '\'' +
                ", emails=" + emails +
                ", idCollaborateur='" + idCollaborateur + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", mailBox='" + mailBox + '\'' +
                ", phone='" + phone + '\'' +
                ", pop='" + pop + '\'' +
                ", favoris=" + favoris +
                '}';
    }

    /**
     * Looks the row up by dicid, not by the idCollaborateur column. A result of null means no
     * match, which keepStoredFavoris checks for.
     */
    public static Collaborateur selectById(String id) {
        return new Select().from(Collaborateur.class).where("dicid = ?", id).executeSingle();
    }

    /**
     * A save replaces the stored row of this collaborator, so its favourite flag is taken first.
     */
    public void keepStoredFavoris() {
        // Relies on dicid already being set on this instance; with no stored row, the current flag
        // is left as it is.
        Collaborateur stored = selectById(dicid);
        if (stored != null) favoris = stored.isFavoris();
    }

    /**
     * Fills only the columns from the cursor's current row. The cursor must already be positioned,
     * and emails stays null.
     */
    public static Collaborateur fromCursor(Cursor cursor) {
        Collaborateur output = new Collaborateur();
        output.loadFromCursor(cursor);
        return output;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match, field for field, the read order in the Parcel constructor
     * below, because Parcel values have no names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.buildingCity);
        dest.writeString(this.locMemo);
        dest.writeString(this.buildingPostCode);
        dest.writeString(this.buildingStreetName);
        dest.writeString(this.buildingStreetName2);
        dest.writeString(this.buildingStreetNumber);
        dest.writeString(this.buildingStreetType);
        dest.writeString(this.dicid);
        dest.writeString(this.direction);
        dest.writeString(this.pictureUrl);
        dest.writeString(this.fax);
        dest.writeString(this.matricule);
        dest.writeString(this.mobile);
        dest.writeString(this.office);
        dest.writeString(this.poste);
        dest.writeString(this.section);
        dest.writeString(this.department);
        dest.writeParcelable(this.emails, flags);
        dest.writeString(this.idCollaborateur);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.mailBox);
        dest.writeString(this.phone);
        dest.writeString(this.pop);
        // A boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte(favoris ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. Any change to one of
     * the two methods must be made to the other.
     */
    protected Collaborateur(Parcel in) {
        this.buildingCity = in.readString();
        this.locMemo = in.readString();
        this.buildingPostCode = in.readString();
        this.buildingStreetName = in.readString();
        this.buildingStreetName2 = in.readString();
        this.buildingStreetNumber = in.readString();
        this.buildingStreetType = in.readString();
        this.dicid = in.readString();
        this.direction = in.readString();
        this.pictureUrl = in.readString();
        this.fax = in.readString();
        this.matricule = in.readString();
        this.mobile = in.readString();
        this.office = in.readString();
        this.poste = in.readString();
        this.section = in.readString();
        this.department = in.readString();
        // The CollaborateurEmails class loader is passed so the nested Parcelable can be rebuilt.
        this.emails = in.readParcelable(CollaborateurEmails.class.getClassLoader());
        this.idCollaborateur = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.mailBox = in.readString();
        this.phone = in.readString();
        this.pop = in.readString();
        // Any non-zero byte reads back as true.
        this.favoris = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild Collaborateur objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Collaborateur> CREATOR = new Parcelable.Creator<Collaborateur>() {
        public Collaborateur createFromParcel(Parcel source) {
            return new Collaborateur(source);
        }

        public Collaborateur[] newArray(int size) {
            return new Collaborateur[size];
        }
    };
}
