/*
 * Carries image bytes with a date, a name and two type/id pairs across Android Parcels, and maps
 * the same fields for Gson. The Parcel constructor and writeToParcel handle the byte array first,
 * then six strings in one fixed order.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageModel implements Parcelable {

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
    @SerializedName("imagen")
    public byte[] imagen;
    @SerializedName("date")
    public String date;
    @SerializedName("name")
    public String name;
    @SerializedName("tipo")
    public String tipo;
    @SerializedName("idTipo")
    public String idTipo;
    @SerializedName("tipoInterno")
    public String tipoInterno;
    @SerializedName("idTipoInterno")
    public String idTipoInterno;

    /**
     * createByteArray pairs with writeByteArray, which also carries a null array as null, so
     * imagen may come back null.
     */
    public ImageModel(Parcel in) {
        imagen = in.createByteArray();
        date = in.readString();
        name = in.readString();
        tipo = in.readString();
        idTipo = in.readString();
        tipoInterno = in.readString();
        idTipoInterno = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the Parcel constructor the same way would shift
        // every string into the wrong field.
        dest.writeByteArray(imagen);
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(tipo);
        dest.writeString(idTipo);
        dest.writeString(tipoInterno);
        dest.writeString(idTipoInterno);
    }

    /**
     * All fields start null; callers assign the public fields directly.
     */
    public ImageModel(){
    }

}
