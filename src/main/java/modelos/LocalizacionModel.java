package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import bb.b_2;

/**
 * Location as latitude and longitude strings plus a date. Parcel order is lat, lng, date in both
 * the constructor and writeToParcel.
 */
public class LocalizacionModel implements Parcelable {

    @b_2("lat")
    public String lat;
    @b_2("lng")
    public String lng;
    @b_2("date")
    public String date;

    public static final Creator<LocalizacionModel> CREATOR = new Creator<LocalizacionModel>() {
        @Override
        public LocalizacionModel createFromParcel(Parcel in) {
            return new LocalizacionModel(in);
        }

        @Override
        public LocalizacionModel[] newArray(int size) {
            return new LocalizacionModel[size];
        }
    };

    /**
     * Leaves lat, lng and date null.
     */
    public LocalizacionModel(){}

    public LocalizacionModel(Parcel in) {
        lat = in.readString();
        lng = in.readString();
        date = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(date);
    }
}
