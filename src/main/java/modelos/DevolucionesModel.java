/*
 * Represents a devolución record that links a client, a user and a voucher model, together with
 * state, reason, comments and a preview image; it is Gson-mapped and parcelable. The no-arg
 * constructor seeds most string fields and the setters fill the rest. writeToParcel and the Parcel
 * constructor carry every field in one fixed order after GenericModel's own data, nesting the
 * three models as parcelables.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DevolucionesModel extends GenericModel {

    /**
     * CREATOR sends unparceling through the Parcel constructor, so any field added there must also
     * be added to writeToParcel at the matching position.
     */
    public static final Parcelable.Creator<DevolucionesModel> CREATOR = new Parcelable.Creator<DevolucionesModel>() {
        @Override
        public DevolucionesModel createFromParcel(Parcel in) {
            return new DevolucionesModel(in);
        }

        @Override
        public DevolucionesModel[] newArray(int size) {
            return new DevolucionesModel[size];
        }
    };

    @SerializedName("id")
    private String id;
    @SerializedName("idinterno")
    private String idinterno;
    @SerializedName("date")
    private String date;// fecha
    @SerializedName("clientemodel")
    private ClienteModel clientemodel;
    @SerializedName("usuariomodel")
    private UsuarioModel usuariomodel;
    @SerializedName("comprobante2Model")
    private Comprobante2Model comprobante2Model;
    @SerializedName("numero")
    private String numero;

    @SerializedName("motivo")
    private String motivo;
    @SerializedName("motivootro")
    private String motivootro;

    @SerializedName("empresainterna")
    private String empresainterna;

    @SerializedName("estado")
    private String estado;
    @SerializedName("estadonombre")
    private String estadonombre;


    /**
     * Goes through the parcel as a length-prefixed byte array; a null array is written as null and
     * read back as null.
     */
    @SerializedName("imagenPreview")
    private byte[] imagenPreview;

    @SerializedName("comment")
    private String comment;
    @SerializedName("comentariointerno")
    private String comentariointerno;
    @SerializedName("com_server")
    private String com_server;
    @SerializedName("pendiente")
    private String pendiente;


    /**
     * motivo starts as "0" while the other seeded strings start empty; date, the three nested
     * models, imagenPreview, comment, comentariointerno, com_server and pendiente stay null until
     * they are set.
     */
    public DevolucionesModel() {
        this.id = "";
        this.idinterno = "";
        this.motivo = "0";
        this.motivootro = "";
        this.empresainterna = "";
        this.estado = "";
        this.estadonombre = "";
        this.numero = "";
    }

    /**
     * super(in) must read first because writeToParcel writes GenericModel's data before these
     * fields. Each nested model is read with its own class loader so Parcel can find its CREATOR,
     * and it comes back null if it was written as null.
     */
    public DevolucionesModel(Parcel in) {
        super(in);
        this.id = in.readString();
        this.date = in.readString();
        this.clientemodel = in.readParcelable(ClienteModel.class.getClassLoader());
        this.usuariomodel = in.readParcelable(UsuarioModel.class.getClassLoader());
        this.comprobante2Model = in.readParcelable(Comprobante2Model.class.getClassLoader());
        this.imagenPreview = in.createByteArray();

        this.comment = in.readString();
        this.comentariointerno = in.readString();
        this.com_server = in.readString();
        this.pendiente = in.readString();

        this.idinterno = in.readString();
        this.motivo = in.readString();
        this.motivootro = in.readString();
        this.empresainterna = in.readString();
        this.estado = in.readString();
        this.estadonombre = in.readString();
        this.numero = in.readString();
    }


    /**
     * The order is id, date, clientemodel, usuariomodel, comprobante2Model, imagenPreview,
     * comment, comentariointerno, com_server, pendiente, idinterno, motivo, motivootro,
     * empresainterna, estado, estadonombre, numero. This differs from the declaration order, so
     * follow this list, not the declarations, when adding a field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.date);
        // Passing flags through lets each nested model apply the same write options, such as
        // PARCELABLE_WRITE_RETURN_VALUE.
        dest.writeParcelable(this.clientemodel, flags);
        dest.writeParcelable(this.usuariomodel, flags);
        dest.writeParcelable(this.comprobante2Model, flags);
        dest.writeByteArray(this.imagenPreview);
        dest.writeString(this.comment);
        dest.writeString(this.comentariointerno);
        dest.writeString(this.com_server);
        dest.writeString(this.pendiente);

        dest.writeString(this.idinterno);
        dest.writeString(this.motivo);
        dest.writeString(this.motivootro);

        dest.writeString(this.empresainterna);
        dest.writeString(this.estado);
        dest.writeString(this.estadonombre);
        dest.writeString(this.numero);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the held instance itself, so changes made through it also change this record.
     */
    public ClienteModel getClienteModel() {
        return clientemodel;
    }

    public String getComment() {
        return comment;
    }

    public Comprobante2Model getComprobante2Model() {
        return comprobante2Model;
    }

    public String getDate() {
        return date;
    }

    public String getEstado() {
        return estado;
    }

    public String getEstadoNombre() {
        return estadonombre;
    }

    public String getId() {
        return id;
    }

    public String getIdInterno() {
        return idinterno;
    }

    public String getNumero() {
        return numero;
    }

    public String getComServer() {
        return this.com_server;
    }

    public String getPendiente() {
        return this.pendiente;
    }

    public UsuarioModel getUsuarioModel() {
        return usuariomodel;
    }

    /**
     * Accessor names are camel case while the fields and JSON keys are lower case; for example,
     * setClienteModel writes clientemodel.
     */
    public void setClienteModel(ClienteModel clientemodel) {
        this.clientemodel = clientemodel;
    }

    public void setComServer(String comServer) {
        this.com_server = comServer;
    }

    public void setComentarioInterno(String comentarioInterno) {
        this.comentariointerno = comentarioInterno;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setComprobante2Model(Comprobante2Model comprobante2Model) {
        this.comprobante2Model = comprobante2Model;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmpresaInterna(String empresaInterna) {
        this.empresainterna = empresaInterna;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setEstadoNombre(String estadoNombre) {
        this.estadonombre = estadoNombre;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdInterno(String idInterno) {
        this.idinterno = idInterno;
    }

    /**
     * Overwrites the "0" set by the constructor; motivootro is left unchanged.
     */
    public void setMotivo(String idMotivo) {
        this.motivo = idMotivo;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setPendiente(String pendiente) {
        this.pendiente = pendiente;
    }

    public void setUsuarioModel(UsuarioModel usuariomodel) {
        this.usuariomodel = usuariomodel;
    }
}
