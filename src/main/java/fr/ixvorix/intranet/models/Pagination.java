/*
 * Holds remains and total as strings and hands them out as ints, parsing again on every read. It
 * is parceled by writing both strings, and CREATOR reads them back in the same order.
 */
package fr.ixvorix.intranet.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Pagination implements Parcelable {

    private String remains;
    private String total;

    /**
     * Parses on each call, so "7" gives 7, while a null or non-numeric remains throws
     * NumberFormatException.
     */
    public int getRemains() {
        return Integer.parseInt(remains);
    }

    public void setRemains(String remains) {
        this.remains = remains;
    }

    public int getTotal() {
        return Integer.parseInt(total);
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "Pagination{" +
                "remains='" + remains + '\'' +
                ", total='" + total + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order matters: the Parcel constructor reads remains and then total, so both sides
        // must change together.
        dest.writeString(this.remains);
        dest.writeString(this.total);
    }

    public Pagination() {
    }

    protected Pagination(Parcel in) {
        this.remains = in.readString();
        this.total = in.readString();
    }

    public static final Parcelable.Creator<Pagination> CREATOR = new Parcelable.Creator<Pagination>() {
        public Pagination createFromParcel(Parcel source) {
            return new Pagination(source);
        }

        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };
}
