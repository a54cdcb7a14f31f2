/*
 * Holds one event entry as eight private strings (name, number, duration, type, date, a new-entry
 * flag, detail and email) that Gson maps from JSON and Android passes between components through a
 * Parcel. Values are set through the setters. The class declares no getters, so in this class the
 * fields are read back only by writeToParcel. The Parcel constructor reads the strings in exactly
 * the order writeToParcel writes them.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventoModel implements Parcelable {

    /**
     * Every field defaults to "", so a missing JSON key or an unused setter leaves an empty
     * string, never null.
     */
    @SerializedName("nombre")
    private String nombre="";
    @SerializedName("numero")
    private String numero="";
    @SerializedName("duracion")
    private String duracion="";
    @SerializedName("tipo")
    private String tipo="";
    @SerializedName("fecha")
    private String fecha="";
    @SerializedName("esnueva")
    private String esnueva="";
    @SerializedName("detalle")
    private String detalle="";

    @SerializedName("email")
    private String email="";


    /**
     * email is written last; any new field appended here must also be read last in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(nombre);
        parcel.writeString(numero);
        parcel.writeString(duracion);
        parcel.writeString(tipo);
        parcel.writeString(fecha);
        parcel.writeString(esnueva);
        parcel.writeString(detalle);

        parcel.writeString(email);

    }

    public static final Parcelable.Creator<EventoModel> CREATOR =
            new Parcelable.Creator<EventoModel>() {
                public EventoModel createFromParcel(Parcel in) {
                    return new EventoModel(in);
                }

                public EventoModel[] newArray(int size) {
                    return new EventoModel[size];
                }
            };





    /**
     * Eight readString calls in writeToParcel's order. A mismatch would put, for example, the
     * duration into numero.
     */
    public EventoModel(Parcel parcel) {

        nombre = parcel.readString();
        numero = parcel.readString();
        duracion = parcel.readString();
        tipo = parcel.readString();
        fecha = parcel.readString();
        esnueva = parcel.readString();
        detalle = parcel.readString();

        email = parcel.readString();

    }

    public EventoModel() {
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }


    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * esnueva is kept as a string, so whatever flag format the caller uses is stored and parceled
     * unchanged.
     */
    public void setEsnueva(String esnueva) {
        this.esnueva = esnueva;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
