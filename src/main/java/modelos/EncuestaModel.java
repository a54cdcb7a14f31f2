/*
 * Carries one survey entry: identifiers, date, detail text, a JSON payload, the related
 * ClienteModel and UsuarioModel, an optional preview image and status strings. Gson maps the
 * fields from JSON keys. The Parcelable implementation flattens everything, nested models
 * included, into one parcel whose field order writeToParcel and the Parcel constructor share.
 * markAsPending flags the entry by setting pendiente to "1", which travels through the parcel and
 * is read back with getPendiente.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EncuestaModel implements Parcelable {

    /**
     * Most string fields start as ""; estado, nombre, desc, nroEncuesta and pendiente have no
     * initializer and stay null until set.
     */
    @SerializedName("id")
    public String id="";
    @SerializedName("idencuesta")
    public String idencuesta="";
    @SerializedName("idinterno")
    public String idinterno="";
    @SerializedName("domicilio")
    public String domicilio="";

    @SerializedName("fecha")
    public String fecha="";
    @SerializedName("detalle")
    public String detalle="";
    @SerializedName("detalleinterno")
    public String detalleinterno="";

    @SerializedName("json")
    public String json="";
    @SerializedName("empresa")
    public String empresa="";
    @SerializedName("enviada")
    public String enviada="";

    @SerializedName("formnuecli")
    private String formnuecli="";

    @SerializedName("tiempo")
    private String tiempo="";


    @SerializedName("clientemodel")
    public ClienteModel clientemodel;
    @SerializedName("usuariomodel")
    public UsuarioModel usuariomodel;

    /**
     * Raw image bytes, which may be null; writeByteArray and createByteArray carry a null array
     * through as null.
     */
    @SerializedName("imagenPreview")
    public byte[] imagenPreview;

    @SerializedName("estado")
    public String estado;

    public EncuestaModel() {
    }
@SerializedName("nombre")
String nombre;
    @SerializedName("desc")
    String desc;
    @SerializedName("nroEncuesta")
    String nroEncuesta;

    @SerializedName("pendiente")
    private String pendiente;

    /**
     * Nothing in this class clears the flag, and it changes again only through a parcel read.
     */
    public void markAsPending(){
        this.pendiente="1";
    }


    /**
     * Writes ten strings, the two nested models, the image bytes, then seven more strings. The
     * Parcel constructor mirrors this order exactly, so a change on one side must be made on the
     * other.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(id);
        parcel.writeString(idencuesta);
        parcel.writeString(idinterno);
        parcel.writeString(domicilio);
        parcel.writeString(fecha);
        parcel.writeString(detalle);
        parcel.writeString(detalleinterno);


        parcel.writeString(json);
        parcel.writeString(empresa);
        parcel.writeString(enviada);
        // writeParcelable stores the class name before the contents and accepts null, which is why
        // the Parcel constructor reads these with ClienteModel's and UsuarioModel's class loaders.
        parcel.writeParcelable(clientemodel,i);
        parcel.writeParcelable(usuariomodel,i);
        parcel.writeByteArray(imagenPreview);
parcel.writeString(estado);
        parcel.writeString(nombre);
        parcel.writeString(desc);
        parcel.writeString(nroEncuesta);

        // formnuecli and tiempo go through their getters here and their setters in the Parcel
        // constructor, so logic added to those accessors also runs during parceling.
        parcel.writeString(getFormnuecli());
        parcel.writeString(getTiempo());
        parcel.writeString(pendiente);
    }


    public static final Parcelable.Creator<EncuestaModel> CREATOR =
            new Parcelable.Creator<EncuestaModel>() {
                public EncuestaModel createFromParcel(Parcel in) {
                    return new EncuestaModel(in);
                }

                public EncuestaModel[] newArray(int size) {
                    return new EncuestaModel[size];
                }
            };

    /**
     * Mirrors writeToParcel field for field. The nested models and the byte array must be read at
     * positions 11 to 13, or every later string shifts.
     */
    public EncuestaModel(Parcel parcel) {

        id = parcel.readString();
        idencuesta = parcel.readString();
        idinterno = parcel.readString();
        domicilio = parcel.readString();
        fecha = parcel.readString();
        detalle = parcel.readString();
        detalleinterno = parcel.readString();

        json = parcel.readString();
        empresa = parcel.readString();
        enviada = parcel.readString();

        // Passing the class loader of the expected type lets Android resolve the stored class name
        // when unparceling.
        clientemodel = parcel.readParcelable(ClienteModel.class.getClassLoader());

        usuariomodel = parcel.readParcelable(UsuarioModel.class.getClassLoader());

        imagenPreview = parcel.createByteArray();
        estado = parcel.readString();


        nombre= parcel.readString();
        desc= parcel.readString();
        nroEncuesta= parcel.readString();

        setFormnuecli(parcel.readString());
        setTiempo(parcel.readString());
        pendiente = parcel.readString();

    }


    /**
     * 0: nothing in the parcel is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }


    /**
     * Accessors cover only some fields; the rest are public and are read or written directly.
     */
    public ClienteModel getClientemodel() {
        return clientemodel;
    }

    public String getDesc() {
        return desc;
    }

    public String getDetalle() {
        return detalle;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getEnviada() {
        return enviada;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFormnuecli() {
        return formnuecli;
    }

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNroEncuesta() {
        return nroEncuesta;
    }

    public String getPendiente() {
        return pendiente;
    }

    public String getTiempo() {
        return tiempo;
    }

    public UsuarioModel getUsuariomodel() {
        return usuariomodel;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFormnuecli(String formnuecli) {
        this.formnuecli = formnuecli;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNroEncuesta(String nroEncuesta) {
        this.nroEncuesta = nroEncuesta;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }
}
