/*
 * Carries a UsuarioModel plus string fields for code, number, a JSON payload, company, detail,
 * date, location and a pending flag, both for Gson and as a Parcelable. The no-argument
 * constructor sets every string except pendiente to "" and leaves usuario null. markPendiente is
 * the only method here that sets pendiente. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ClienteJsonFormModel implements Parcelable {

    @SerializedName("usuario")
    private UsuarioModel usuario;

    @SerializedName("codigo")
    private String codigo;

    @SerializedName("numero")
    private String numero;

    @SerializedName("json")
    private String json;

    @SerializedName("empresa")
    private String empresa;

    @SerializedName("detalle")
    private String detalle;

    @SerializedName("fecha")
    public String fecha;

    @SerializedName("pendiente")
    private String pendiente;

    @SerializedName("geolocalizacion")
    public String geolocalizacion;

    @SerializedName("latitud")
    public String latitud;

    @SerializedName("longitud")
    public String longitud;

    public ClienteJsonFormModel() {
        this.codigo = "";
        this.numero = "";
        this.json = "";
        this.empresa = "";
        this.detalle = "";
        this.fecha = "";
        this.geolocalizacion = "";
        this.latitud = "";
        this.longitud = "";
    }

    /**
     * Sets pendiente to "1"; no method here clears it, so the mark stays for the life of the
     * object and travels with it through the parcel.
     */
    public final void markPendiente() {
        this.pendiente = "1";
    }

    /**
     * pendiente is written last even though it is declared mid-class; the Parcel constructor must
     * keep reading it last, or the strings land in the wrong fields.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name along with the object, so a null usuario is
        // allowed and comes back null.
        dest.writeParcelable(this.usuario, flags);
        dest.writeString(this.codigo);
        dest.writeString(this.numero);
        dest.writeString(this.json);
        dest.writeString(this.empresa);
        dest.writeString(this.detalle);
        dest.writeString(this.fecha);
        dest.writeString(this.geolocalizacion);
        dest.writeString(this.latitud);
        dest.writeString(this.longitud);
        dest.writeString(this.pendiente);
    }

    public final int describeContents() {
        return 0;
    }

    public ClienteJsonFormModel(Parcel in) {
        // The UsuarioModel class loader is passed so the recorded class can be resolved; the cast
        // requires the parcel to hold a UsuarioModel or null.
        this.usuario = (UsuarioModel) in.readParcelable(UsuarioModel.class.getClassLoader());
        this.codigo = in.readString();
        this.numero = in.readString();
        this.json = in.readString();
        this.empresa = in.readString();
        this.detalle = in.readString();
        this.fecha = in.readString();
        this.geolocalizacion = in.readString();
        this.latitud = in.readString();
        this.longitud = in.readString();
        this.pendiente = in.readString();
    }

    public static final Creator<ClienteJsonFormModel> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel in) {
            return new ClienteJsonFormModel(in);
        }

        public final Object[] newArray(int size) {
            return new ClienteJsonFormModel[size];
        }
    };

    public final String getDetalle() {
        return this.detalle;
    }

    public final String getEmpresa() {
        return this.empresa;
    }

    public final String getFecha() {
        return this.fecha;
    }

    public final String getJson() {
        return this.json;
    }

    public final String getNumero() {
        return this.numero;
    }

    public final String getPendiente() {
        return this.pendiente;
    }

    public final UsuarioModel getUsuario() {
        return this.usuario;
    }

    public final void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public final void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public final void setJson(String json) {
        this.json = json;
    }

    public final void setNumero(String numero) {
        this.numero = numero;
    }

    public final void setUsuario(UsuarioModel usuario) {
        this.usuario = usuario;
    }

}
