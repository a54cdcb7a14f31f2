/*
 * Parcelable latitude, longitude and date kept as strings and also mapped for Gson.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocalizacionModel implements Parcelable {

    @SerializedName("lat")
    public String lat;
    @SerializedName("lng")
    public String lng;
    @SerializedName("date")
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

    public LocalizacionModel(){}

    /**
     * Reads lat, lng and date in the same order writeToParcel writes them; changing only one side
     * would swap the coordinates after a round trip.
     */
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
        // Must match the constructor's read order exactly.
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(date);
    }
}
