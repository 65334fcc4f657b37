/*
 * Keeps four string columns of the XitiModel table, c1, c2, level2 and page. They are exposed
 * through getters and carried across a Parcel in declaration order.
 */
package fr.ixvorix.intranet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "XitiModel")
public class XitiModel extends Model implements Parcelable {

    /**
     * These fields are package-private and have no setters. Code in this package can assign them
     * directly, and ActiveAndroid fills them when loading rows.
     */
    @Column(name = "c1")
    String c1;
    @Column(name = "c2")
    String c2;
    @Column(name = "level2")
    String level2;
    @Column(name = "page")
    String page;

    public String getC1() { return c1; }
    public String getC2() { return c2; }
    public String getLevel2() { return level2; }
    public String getPage() { return page; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as c1, c2, level2, page, and the Parcel constructor reads them back in this
        // order, so both sides must change together.
        dest.writeString(this.c1);
        dest.writeString(this.c2);
        dest.writeString(this.level2);
        dest.writeString(this.page);
    }

    public XitiModel() {
    }

    protected XitiModel(Parcel in) {
        this.c1 = in.readString();
        this.c2 = in.readString();
        this.level2 = in.readString();
        this.page = in.readString();
    }

    public static final Parcelable.Creator<XitiModel> CREATOR = new Parcelable.Creator<XitiModel>() {
        public XitiModel createFromParcel(Parcel source) {
            return new XitiModel(source);
        }

        public XitiModel[] newArray(int size) {
            return new XitiModel[size];
        }
    };
}
