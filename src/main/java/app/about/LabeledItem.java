/*
 * Holds a title and subtitle pair that can be written to and read from a Parcel. toString returns
 * the title, so widgets that print items show it, and TitleComparator sorts by it.
 */
package app.about;

import android.os.Parcel;
import android.os.Parcelable;

public class LabeledItem implements Parcelable {
    private String title;
    private String subtitle;

    /**
     * Reads in the same order writeToParcel writes, title then subtitle; changing one order
     * without the other would swap the two values.
     */
    protected LabeledItem(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
    }

    /**
     * Leaves both fields null, which TitleComparator and toString callers then meet.
     */
    public LabeledItem() {
    }

    public static final Creator<LabeledItem> CREATOR = new Creator<LabeledItem>() {
        @Override
        public LabeledItem createFromParcel(Parcel in) {
            return new LabeledItem(in);
        }

        @Override
        public LabeledItem[] newArray(int size) {
            return new LabeledItem[size];
        }
    };

    public LabeledItem(String spinnerTitle, String displayable) {
        this.title = spinnerTitle;
        this.subtitle = displayable;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
    }
}
