/*
 * Holds display data for one category entry (three text lines, a title, a number, a colour string
 * and a kind) as a Parcelable, so Android components can pass it to each other. Fluent setters
 * return the same instance, so an entry can be built in one chained expression. writeToParcel and
 * the protected Parcel constructor must stay in step. The nested Type enum maps numeric codes to a
 * kind and falls back to DEFAULT.
 */
package fr.ixvorix.intranet.models.object;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class ActuType implements Parcelable
{

    /**
     * Plain int codes 0 to 4. They are numbered apart from the Type enum, whose UNREAD has value 5
     * and ordinal 2.
     */
    public static final  int        UNE         = 0;
    public static final  int        DERNIERS    = 1;
    public static final  int        POPULAIRES  = 2;
    public static final  int        SELECTION   = 3;
    public static final  int        UNREAD      = 4;
    private              int        id;
    private              String     mainString;
    private              String     secondString;
    private              String     thirdString;
    private              String     title;
    private              String     number;
    /**
     * Stored as the raw string and parsed only when getColor is called.
     */
    private              String     color;
    private              Type       type;
    /**
     * Required by Parcelable; it rebuilds instances through the protected Parcel constructor.
     */
    public static final  Creator<ActuType> CREATOR = new Creator<ActuType>()
    {
        @Override
        public ActuType createFromParcel(Parcel in)
        {
            return new ActuType(in);
        }

        @Override
        public ActuType[] newArray(int size)
        {
            return new ActuType[size];
        }
    };

    public int getId()
    {
        return id;
    }

    public ActuType setMainString(String mainString)
    {
        this.mainString = mainString;
        return this;
    }

    public ActuType setSecondString(String secondString)
    {
        this.secondString = secondString;
        return this;
    }

    public ActuType setThirdString(String thirdString)
    {
        this.thirdString = thirdString;
        return this;
    }

    public ActuType setId(int id)
    {
        this.id = id;
        return this;
    }

    public ActuType setNumber(String number)
    {
        this.number = number;
        return this;
    }

    public ActuType setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public ActuType setColor(String color)
    {
        this.color = color;
        return this;
    }

    public ActuType setType(Type type)
    {
        this.type = type;
        return this;
    }

    public String getMainString()
    {
        return mainString;
    }

    public String getSecondString()
    {
        return secondString;
    }

    public String getThirdString()
    {
        return thirdString;
    }

    public String getNumber()
    {
        return number;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for a
     * string it cannot parse. That check therefore runs on each call, not when setColor stores the
     * value.
     */
    public int getColor()
    {
        return Color.parseColor(color);
    }

    public Type getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the read order in the Parcel constructor exactly. Swapping
        // two writeString calls would silently swap those fields on the receiving side.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.mainString);
        dest.writeString(this.secondString);
        dest.writeString(this.thirdString);
        dest.writeString(this.number);
        dest.writeString(this.color);
        // Writes the ordinal, not getValue(), so UNREAD goes out as 2, not 5; -1 stands for a null
        // type.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    public ActuType()
    {
    }

    protected ActuType(Parcel in)
    {
        this.id = in.readInt();
        this.title = in.readString();
        this.mainString = in.readString();
        this.secondString = in.readString();
        this.thirdString = in.readString();
        this.number = in.readString();
        this.color = in.readString();
        int tmpType = in.readInt();
        // Indexes values() by the ordinal written above, so reordering the constants changes which
        // kind a given ordinal restores to.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
    }

    public enum Type
    {
        DEFAULT(0),
        SELECTION(4),
        UNREAD(5);

        private              int    value;
        /**
         * No constructor sets this, so it reads 0 until setWebserviceValue is called. Enum
         * constants are single shared instances, so a value set once is seen by every user of that
         * constant.
         */
        private              int    webserviceValue;

        public void setWebserviceValue(int webserviceValue)
        {
            this.webserviceValue = webserviceValue;
        }

        public int getWebserviceValue()
        {
            return this.webserviceValue;
        }

        Type(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Linear scan over the constants. An unknown code such as 7 returns DEFAULT rather than
         * null or an exception, and from(0) also gives DEFAULT.
         */
        public static Type from(int value)
        {
            for (Type e : Type.values())
            {
                if (e.value == value)
                {
                    return e;
                }
            }

            return Type.DEFAULT;
        }
    }


}
