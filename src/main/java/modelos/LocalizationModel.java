/*
 * Extends GenericModel with a location image, coordinates, a date and a ClienteModel, and appends
 * these after the parent's data in the Parcel.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocalizationModel extends GenericModel{

    @SerializedName("imageLoc")
    public byte[] imageLoc;
    @SerializedName("lat")
    public String lat;
    @SerializedName("lng")
    public String lng;
    @SerializedName("date")
    public String date;
    @SerializedName("client")
    public ClienteModel client;

    /**
     * Declared here so that unparceling builds a LocalizationModel rather than using
     * GenericModel's CREATOR.
     */
    public static final Creator<LocalizationModel> CREATOR = new Creator<LocalizationModel>() {
        @Override
        public LocalizationModel createFromParcel(Parcel in) {
            return new LocalizationModel(in);
        }

        @Override
        public LocalizationModel[] newArray(int size) {
            return new LocalizationModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * super(0) calls the GenericModel constructor that stores nothing, so numberorigin stays null
     * here, unlike with GenericModel(). This class's own fields start empty rather than null.
     */
    public LocalizationModel(){
        super(0);
        imageLoc = new byte[0];
        lat = "";
        lng = "";
        date = "";
        client = new ClienteModel();
    }

    /**
     * The parent reads its nine strings first, so the subclass reads must come after super(parcel)
     * and follow writeToParcel's order. client is restored with ClienteModel's class loader.
     */
    public LocalizationModel(Parcel parcel){
        super(parcel);
        imageLoc = parcel.createByteArray();
        lat = parcel.readString();
        lng = parcel.readString();
        date = parcel.readString();
        client = parcel.readParcelable(ClienteModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parent fields are written before the subclass fields to match the Parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeByteArray(imageLoc);
        parcel.writeString(lat);
        parcel.writeString(lng);
        parcel.writeString(date);
        parcel.writeParcelable(client, i);
    }
}
