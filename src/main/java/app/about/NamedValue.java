/*
 * Pairs a name with a value and makes the pair Parcelable. toString gives the name, and
 * NameComparator sorts by it.
 */
package app.about;

import android.os.Parcel;
import android.os.Parcelable;

public class NamedValue implements Parcelable {
    private String name;
    private String value;

    /**
     * Read order must match writeToParcel, name first and then value, or the two come back
     * swapped.
     */
    protected NamedValue(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    /**
     * Leaves both fields null, and a null name makes NameComparator throw.
     */
    public NamedValue() {
    }

    public static final Creator<NamedValue> CREATOR = new Creator<NamedValue>() {
        @Override
        public NamedValue createFromParcel(Parcel in) {
            return new NamedValue(in);
        }

        @Override
        public NamedValue[] newArray(int size) {
            return new NamedValue[size];
        }
    };

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
