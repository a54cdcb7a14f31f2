/*
 * Holds a task status as an id, a name and a company code, as a Parcelable whose fields Gson maps
 * by their @SerializedName keys; the Parcel constructor and writeToParcel move the three strings
 * in the same order.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TareasEstadosModel implements Parcelable
{
    @SerializedName("id")
    private String id;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("empresa")
    private String empresa;

    /**
     * Sets empresa to "1" for each instance built here. This is not a no-argument constructor, so
     * Gson cannot use it, and the default only applies when code calls it directly.
     */
    public TareasEstadosModel (String id, String nombre)
    {
        this.id = id;
        this.nombre = nombre;
        this.empresa = "1";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor below.
        dest.writeString(id);
        dest.writeString(nombre);
        dest.writeString(empresa);
    }

    public TareasEstadosModel(Parcel in) {
        id = in.readString();
        nombre = in.readString();
        empresa = in.readString();
    }

    public final static Creator<TareasEstadosModel> CREATOR = new Creator<TareasEstadosModel>() {
        @Override
        public TareasEstadosModel createFromParcel(Parcel in) {
            return new TareasEstadosModel(in);
        }

        @Override
        public TareasEstadosModel[] newArray(int size) {
            return new TareasEstadosModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
