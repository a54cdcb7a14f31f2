/*
 * Records why a client made no purchase: a reason id and name, an internal id, a date, and the
 * related client and user. It can also hold an image preview, a pending mark and a server state.
 * Gson maps it from JSON, and it passes between Android components as a Parcel. The parcel carries
 * the parent's data, then id, motivo, motivoNombre, idinterno, date, the client, the user and the
 * image bytes. pendiente and estado are not in the parcel, so a copy rebuilt from it has estado ""
 * from its initializer and pendiente null.
 */
package modelos;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class MotivoNoCompraModel extends GenericModel {


    @SerializedName("id")
    String id;
    @SerializedName("motivo")
    String motivo;
    @SerializedName("motivoNombre")
    String motivoNombre;
    @SerializedName("idinterno")
    String idinterno;
    @SerializedName("date")
    String date;
    @SerializedName("pendiente")
    private String pendiente;
    @SerializedName("clientemodel")
    public ClienteModel clientemodel;
    @SerializedName("usuariomodel")
    public UsuarioModel usuariomodel;

    @SerializedName("imagenPreview")
    public byte[] imagenPreview;
    @SerializedName("estado")
    String estado = "";

    /**
     * Only id and motivo get empty strings; motivoNombre, idinterno, date, the models and the
     * image stay null.
     */
    public MotivoNoCompraModel() {
        this.id = "";
        this.motivo = "";
    }

    public  String getId() {
        return this.id;
    }

    public String getMotivo() {
        return motivo;
    }

    public String getMotivoNombre() {
        return motivoNombre;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public void setMotivoNombre(String motivoNombre) {
        this.motivoNombre = motivoNombre;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIdinterno() {
        return idinterno;
    }

    public void setIdinterno(String idinterno) {
        this.idinterno = idinterno;
    }

    /** The record's state on the server ("3": not shared), set from the consult's answer. */
    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getPendiente() {
        return pendiente;
    }

    /**
     * Sets pendiente to "1" whatever argument is passed.
     */
    public void markPendiente(String pendiente) {
        this.pendiente = "1";
    }

    public ClienteModel getClienteModel() {
        return clientemodel;
    }

    public UsuarioModel getUsuarioModel() {
        return usuariomodel;
    }

    // Parcelling part
    public MotivoNoCompraModel(Parcel in) {
        super(in);
        this.id = in.readString();
        this.motivo = in.readString();
        this.motivoNombre=in.readString();
        this.idinterno=in.readString();
        this.date=in.readString();
        // writeParcelable writes a marker for a null model, and readParcelable then returns null,
        // so clientemodel and usuariomodel may come back null.
        this.clientemodel=in.readParcelable(ClienteModel.class.getClassLoader());
        this.usuariomodel=in.readParcelable(UsuarioModel.class.getClassLoader());
        // createByteArray gives null when a null array was written, and otherwise an array of the
        // written length.
        this.imagenPreview=in.createByteArray();
    }

    public static final Creator<MotivoNoCompraModel> CREATOR = new Creator<MotivoNoCompraModel>() {
        @Override
        public MotivoNoCompraModel createFromParcel(Parcel in) {
            return new MotivoNoCompraModel(in);
        }

        @Override
        public MotivoNoCompraModel[] newArray(int size) {
            return new MotivoNoCompraModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel arg, int flags) {
        super.writeToParcel(arg, flags);
        arg.writeString(id);
        arg.writeString(motivo);
        arg.writeString(motivoNombre);
        arg.writeString(idinterno);
        arg.writeString(date);
        arg.writeParcelable(this.clientemodel,flags);
        arg.writeParcelable(this.usuariomodel,flags);
        // Writes the length and then the bytes; this must stay last to match the read order.
        arg.writeByteArray(this.imagenPreview);
    }

    public int describeContents() {
        return 0;
    }
}
