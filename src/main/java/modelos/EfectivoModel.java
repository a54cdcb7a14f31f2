/*
 * Adds a single numeric amount, importe, to GenericModel and moves it through a Parcel as a double
 * after the base-class data; the Parcel constructor reads it back from that same position.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

	public class EfectivoModel extends GenericModel {

    @SerializedName("importe")
    double importe;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        // Written after super so the Parcel constructor can read it once super(parcel) has
        // consumed the base fields.
        parcel.writeDouble(importe);
    }

    public static final Parcelable.Creator<EfectivoModel> CREATOR =
            new Parcelable.Creator<EfectivoModel>() {
                public EfectivoModel createFromParcel(Parcel in) {
                    return new EfectivoModel(in);
                }

                public EfectivoModel[] newArray(int size) {
                    return new EfectivoModel[size];
                }
            };

    /**
     * Leaves importe at 0.0 until Gson or setImporte fills it.
     */
    public EfectivoModel() {
    }
    public EfectivoModel(Parcel parcel) {
        super(parcel);

        importe = parcel.readDouble();

    }



public int describeContents() {
    return 0;
}

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }
}
