/*
 * Carries a survey definition: name, validity dates, description, active flag, questions text,
 * timing, company and two JSON strings, all as public strings mapped by Gson. writeToParcel and
 * the Parcel constructor agree on one order that differs from the declaration order, because
 * numero moves to second place right after id. The class has no accessors, so callers use the
 * public fields directly.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EncuestabaseModel implements Parcelable {

    @SerializedName("id")
    public String id="";
    @SerializedName("nombre")
    public String nombre="";
    @SerializedName("fecha_desde")
    public String fecha_desde="";
    @SerializedName("fecha_hasta")
    public String fecha_hasta="";
    @SerializedName("descripcion")
    public String descripcion="";
    @SerializedName("activo")
    public String activo="";
    @SerializedName("preguntas")
    public String preguntas="";

    @SerializedName("tiempo")
    public String tiempo="";

    @SerializedName("empresa")
    public String empresa="";

    @SerializedName("json")
    public String json="";
    @SerializedName("jsonmarcada")
    public String jsonmarcada="";
    /**
     * numero has no initializer, so unlike the other fields it is null rather than "" when it is
     * absent from JSON or never set.
     */
    @SerializedName("numero")
    public String numero;

    /**
     * Keep this order in step with the Parcel constructor: numero second, and jsonmarcada last
     * after json and empresa.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(id);
        parcel.writeString(numero);
        parcel.writeString(nombre);
        parcel.writeString(fecha_desde);
        parcel.writeString(fecha_hasta);
        parcel.writeString(descripcion);
        parcel.writeString(activo);
        parcel.writeString(preguntas);
        parcel.writeString(tiempo);
        parcel.writeString(json);
        parcel.writeString(empresa);
        parcel.writeString(jsonmarcada);


    }


    public static final Parcelable.Creator<EncuestabaseModel> CREATOR =
            new Parcelable.Creator<EncuestabaseModel>() {
                public EncuestabaseModel createFromParcel(Parcel in) {
                    return new EncuestabaseModel(in);
                }

                public EncuestabaseModel[] newArray(int size) {
                    return new EncuestabaseModel[size];
                }
            };

    public EncuestabaseModel(Parcel parcel) {

        id = parcel.readString();
        numero = parcel.readString();
        nombre = parcel.readString();
        fecha_desde = parcel.readString();
        fecha_hasta = parcel.readString();
        descripcion = parcel.readString();
        activo = parcel.readString();
        preguntas = parcel.readString();
        tiempo = parcel.readString();

        json = parcel.readString();
        empresa = parcel.readString();

        jsonmarcada = parcel.readString();


    }

    /**
     * Lets code and Gson build an instance whose fields keep their "" defaults.
     */
    public EncuestabaseModel() {
    }

    public int describeContents() {
        return 0;
    }


}
