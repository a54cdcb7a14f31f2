/*
 * Holds one delivery record as a Parcelable that Gson fills from the @SerializedName keys. It has
 * mostly public string fields that callers use directly, private user, client and RemisionesModel
 * sub-models reached through accessors, and an optional preview image. The no-argument constructor
 * gives every string field empty text. The Parcel constructor and writeToParcel move the
 * GenericModel part first and then the same fields in the same order, so any new field has to go
 * into both at the same position.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RemitoEntregaModel extends GenericModel implements Parcelable{

    @SerializedName("id")
    public String id;
    @SerializedName("idweb")
    public String idweb;
    @SerializedName("nro")
    public String nro;
    @SerializedName("nrocomp")
    public String nrocomp;
    @SerializedName("titulo")
    public String titulo;
    @SerializedName("importe")
    public String importe;
    @SerializedName("tipo")
    public String tipo;
    @SerializedName("tiponom")
    public String tiponom;
    @SerializedName("fecha")
    public String fecha;
    @SerializedName("vendcod")
    public String vendcod;
    @SerializedName("vendnom")
    public String vendnom;
    @SerializedName("detalle")
    public String detalle;
    @SerializedName("clicod")
    public String clicod;
    @SerializedName("clinom")
    public String clinom;
    @SerializedName("empresainterna")
    public String empresainterna;
    @SerializedName("estado")
    public String estado;
    @SerializedName("estadonom")
    public String estadonom;
    @SerializedName("motivo")
    public String motivo;
    @SerializedName("com_server")
    public String com_server;
    @SerializedName("pendiente")
    public String pendiente;
    @SerializedName("comentario")
    public String comentario;
    @SerializedName("comentariointerno")
    public String comentariointerno;
    @SerializedName("entregaid")
    public String entregaid;
    @SerializedName("idinterno")
    public String idinterno;
    @SerializedName("firma")
    public String firma;
    @SerializedName("observacion")
    public String observacion;
    /**
     * The three nested models are private, unlike the string fields, and are reached only through
     * their getters and setters.
     */
    @SerializedName("usuariomodel")
    private UsuarioModel usuariomodel;
    @SerializedName("clienteModel")
    private ClienteModel clienteModel;
    @SerializedName("remisionesModel")
    private RemisionesModel remisionesModel;
    /**
     * Raw preview image bytes; the no-argument constructor leaves this null.
     */
    @SerializedName("imagenPreview")
    public byte [] imagenPreview;




    /**
     * Gson calls this constructor when present, so string keys missing from the JSON stay as empty
     * text instead of null; the three nested models and imagenPreview are not set and start as
     * null.
     */
    public RemitoEntregaModel()
    {
        this.id = "";
        this.idweb = "";
        this.nro = "";
        this.nrocomp = "";
        this.titulo = "";
        this.importe = "";
        this.tipo = "";
        this.tiponom = "";
        this.fecha = "";
        this.vendcod = "";
        this.vendnom = "";
        this.detalle = "";
        this.clicod = "";
        this.clinom = "";
        this.empresainterna = "";
        this.estado = "";
        this.estadonom = "";
        this.motivo = "";
        this.com_server = "";
        this.pendiente = "";
        this.comentario = "";
        this.comentariointerno = "";
        this.entregaid = "";
        this.idinterno = "";
        this.firma = "";
        this.observacion = "";


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the contract with the Parcel constructor: the GenericModel part, then 26
        // strings, then three nested parcelables, then the byte array.
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(idweb);
        dest.writeString(nro);
        dest.writeString(nrocomp);
        dest.writeString(titulo);
        dest.writeString(importe);
        dest.writeString(tipo);
        dest.writeString(tiponom);
        dest.writeString(fecha);
        dest.writeString(vendcod);
        dest.writeString(vendnom);
        dest.writeString(detalle);
        dest.writeString(clicod);
        dest.writeString(clinom);
        dest.writeString(empresainterna);
        dest.writeString(estado);
        dest.writeString(estadonom);
        dest.writeString(motivo);
        dest.writeString(com_server);
        dest.writeString(pendiente);
        dest.writeString(comentario);
        dest.writeString(comentariointerno);
        dest.writeString(entregaid);
        dest.writeString(idinterno);
        dest.writeString(firma);
        dest.writeString(observacion);
        // Each nested model is written with its class name, or as null when unset, so a record
        // without a client or remisión can still be parcelled.
        dest.writeParcelable(usuariomodel, flags);
        dest.writeParcelable(clienteModel, flags);
        dest.writeParcelable(remisionesModel, flags);
        dest.writeByteArray(imagenPreview);

    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order; one read too many or too few
     * shifts every value after it.
     */
    public RemitoEntregaModel(Parcel in) {
        super(in);
        id = in.readString();
        idweb = in.readString();
        nro = in.readString();
        nrocomp = in.readString();
        titulo = in.readString();
        importe = in.readString();
        tipo = in.readString();
        tiponom = in.readString();
        fecha = in.readString();
        vendcod = in.readString();
        vendnom = in.readString();
        detalle = in.readString();
        clicod = in.readString();
        clinom = in.readString();
        empresainterna = in.readString();
        estado = in.readString();
        estadonom = in.readString();
        motivo = in.readString();
        com_server = in.readString();
        pendiente = in.readString();
        comentario = in.readString();
        comentariointerno = in.readString();
        entregaid = in.readString();
        idinterno = in.readString();
        firma = in.readString();
        observacion = in.readString();
        // readParcelable picks the CREATOR from the class name stored in the Parcel, using the
        // loader passed in to load that class.
        usuariomodel = in.readParcelable(UsuarioModel.class.getClassLoader());
        clienteModel = in.readParcelable(ClienteModel.class.getClassLoader());
        remisionesModel = in.readParcelable(ClienteModel.class.getClassLoader());
        // createByteArray returns null when a null array was written, so imagenPreview can still
        // be null after unparcelling.
        imagenPreview = in.createByteArray();

    }

    /**
     * Android calls this to unparcel; newArray only allocates an empty array.
     */
    public static final Creator<RemitoEntregaModel> CREATOR = new Creator<RemitoEntregaModel>() {
        @Override
        public RemitoEntregaModel createFromParcel(Parcel in) {
            return new RemitoEntregaModel(in);
        }

        @Override
        public RemitoEntregaModel[] newArray(int size) {
            return new RemitoEntregaModel[size];
        }
    };

    public String getNro() {
        return nro;
    }

    public ClienteModel getClienteModel() {
        return clienteModel;
    }

    public String getId() {
        return id;
    }

    public String getFecha() {
        return fecha;
    }

    public UsuarioModel getUsuarioModel() {
        return usuariomodel;
    }

    public void setUsuarioModel(UsuarioModel usuariomodel) {
        this.usuariomodel = usuariomodel;
    }
    public void setClienteModel(ClienteModel clienteModel) {
        this.clienteModel = clienteModel;
    }

    /**
     * Returns the linked RemisionesModel itself, not a copy; it is null unless it was set through
     * the setter, Gson or a Parcel.
     */
    public RemisionesModel getRemisionesModel() {
        return remisionesModel;
    }

    public void setRemisionesModel(RemisionesModel remisionesModel) {
        this.remisionesModel = remisionesModel;
    }

    public void setId(String id) {
        this.id = id;
    }
}
