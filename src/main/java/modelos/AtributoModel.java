/*
 * Parcelable model whose id, nombre, url and descripcion fields Gson binds to JSON keys of the
 * same names; opciones has no SerializedName, so Gson matches it by its field name.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AtributoModel implements Parcelable {

    public static final Creator<AtributoModel> CREATOR = new Creator<AtributoModel>() {
        @Override
        public AtributoModel createFromParcel(Parcel in) {
            return new AtributoModel();
        }

        @Override
        public AtributoModel[] newArray(int size) {
            return new AtributoModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, declaring no file descriptors among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @SerializedName("id")
    private long id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("url")
    private String url;

    @SerializedName("descripcion")
    private String descripcion;

    private ArrayList<OpcionesModel> opciones;

}
