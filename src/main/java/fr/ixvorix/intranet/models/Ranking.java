/*
 * Stores an average and a total, both as strings, against an article id in the Rankings table. The
 * class can also be parceled.
 */
package fr.ixvorix.intranet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Rankings")
public class Ranking extends Model implements Parcelable {
    /**
     * The column has no unique constraint, so the table can hold several rows for one idArticle.
     * The field can be set but has no getter and is left out of toString.
     */
    @Column(name = "idArticle")
    private int idArticle;
    @Column(name = "avg")
    private String avg;
    @Column(name = "total")
    private String total;

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setTotal(String total) { this.total = total; }

    public void setIdArticle(int idArticle) { this.idArticle = idArticle; }

    public String getAvg() { return avg; }
    public String getTotal() { return total; }

    @Override
    public String toString() {
        return "Ranking{" +
                "avg='" + avg + '\'' +
                ", total='" + total + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as avg, total, then idArticle, and the Parcel constructor reads them in that
        // order, so reordering either side would mix up the values.
        dest.writeString(this.avg);
        dest.writeString(this.total);
        dest.writeInt(this.idArticle);
    }

    public Ranking() {
    }

    /**
     * Called by CREATOR to rebuild an instance from the three values written by writeToParcel.
     */
    protected Ranking(Parcel in) {
        this.avg = in.readString();
        this.total = in.readString();
        this.idArticle = in.readInt();
    }

    public static final Parcelable.Creator<Ranking> CREATOR = new Parcelable.Creator<Ranking>() {
        public Ranking createFromParcel(Parcel source) {
            return new Ranking(source);
        }

        public Ranking[] newArray(int size) {
            return new Ranking[size];
        }
    };
}
