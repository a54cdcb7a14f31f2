/*
 * Holds an account number, a name and a holder as strings, for Gson mapping and Parcel transfer.
 * writeToParcel and the Parcel constructor, reached through CREATOR, share the order n_cuenta,
 * nombre, titular.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CuentascModel implements Parcelable {

    /**
     * Keep this order in step with the Parcel constructor; a mismatch swaps values silently
     * instead of failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.n_cuenta);
        dest.writeString(this.nombre);
        dest.writeString(this.titular);
    }

    /**
     * Leaves all three fields null.
     */
    public CuentascModel() {
    }

        public CuentascModel(Parcel in) {
            this.n_cuenta = in.readString();
            this.nombre = in.readString();
            this.titular = in.readString();
        }

        public static final Parcelable.Creator<CuentascModel> CREATOR = new Parcelable.Creator<CuentascModel>() {
            @Override
            public CuentascModel createFromParcel(Parcel source) {
                return new CuentascModel(source);
            }

            @Override
            public CuentascModel[] newArray(int size) {
                return new CuentascModel[size];
            }
        };
    @Override
        public int describeContents() {
            return 0;
        }

    @SerializedName("n_cuenta")
    private String n_cuenta;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("titular")
    private String titular;


}
