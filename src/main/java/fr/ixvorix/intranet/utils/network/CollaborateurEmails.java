/*
 * Parcelable holder for a single email string, built by CollaborateurEmailsDeserialize. The Parcel
 * carries just that string, which writeToParcel writes and the Parcel constructor reads back.
 * toString returns the raw email, which is null until setEmail is called.
 */
package fr.ixvorix.intranet.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

public class CollaborateurEmails implements Parcelable {

    private String email;

    public void setEmail(String mail) {
        email = mail;
    }

    public CollaborateurEmails() {
    }

    public String getEmail() {
        return this.email;
    }

    @Override
    public String toString() {
        return this.email;
    }

    protected CollaborateurEmails(Parcel in) {
        email = in.readString();
    }

    public static final Parcelable.Creator<CollaborateurEmails> CREATOR = new Parcelable.Creator<CollaborateurEmails>() {
        public CollaborateurEmails createFromParcel(Parcel source) {
            return new CollaborateurEmails(source);
        }

        public CollaborateurEmails[] newArray(int size) {
            return new CollaborateurEmails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
    }
}
