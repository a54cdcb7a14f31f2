/*
 * Holds one distinct OCR text and the number of times it was read, and can be sent between
 * components through a Parcel.
 */
package app.ocr;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResultEntry implements Parcelable {
    public String key;
    public Integer count;
    public static final Creator CREATOR = new Creator() {
        public ResultEntry createFromParcel(Parcel in) {
            return new ResultEntry(in);
        }

        public ResultEntry[] newArray(int size) {
            return new ResultEntry[size];
        }
    };

    public ResultEntry(Parcel in) {
        key = in.readString();
        // Fields are read in the same order writeToParcel writes them; changing one order without
        // the other misreads the parcel.
        count = in.readInt();
    }
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key);
        // writeInt unboxes count, so count must be non-null when the entry is written.
        out.writeInt(count);
    }

    public ResultEntry() {

    }


    public int describeContents() {
        return 0;
    }
}
