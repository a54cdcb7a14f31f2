/*
 * Holds one receipt for transport: its payment breakdown (vouchers, cheques, discounts, electronic
 * cheques, transfers, cash, card and QR payments, withholdings), the user and client, the number,
 * date, total and preview image, plus status fields. Gson maps it to and from JSON by the
 * SerializedName keys. The Parcel constructor and writeToParcel move the nested models through
 * their own CREATORs, after the GenericModel part, in one shared order. Nested types must
 * therefore be Parcelable and expose a CREATOR.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReciboModel extends GenericModel {
    @SerializedName("pendiente")
    private String pendiente;

    @SerializedName("empresainterna")
    public String empresainterna = "";
    @SerializedName("comentariointerno")
    public String comentariointerno = "";
    @SerializedName("comprobantes")
    public ComprobanteModel[] comprobantes;
    @SerializedName("cheques")
    public ChequeModel[] cheques;
    @SerializedName("descuentos")
    public DescuentoModel[] descuentos;
    @SerializedName("chequeselectronicos")
    public ChequeElectronicoModel[] chequeselectronicos;
    @SerializedName("transferencias")
    public TransferenciasModel[] transferencias;
    @SerializedName("efectivo")
    public EfectivoModel efectivo;
    @SerializedName("mercadoPagoTarjetas")
    public MercadoPagoModelTarjeta[] mercadoPagoTarjetas;
    @SerializedName("mercadoPagoQrs")
    public MercadoPagoModelQr[] mercadoPagoQrs;
    @SerializedName("usuario")
    public UsuarioModel usuario;
    @SerializedName("cliente")
    public ClienteModel cliente;
    @SerializedName("retenciones")
    public RetencionModel[] retenciones;
    @SerializedName("nroRecibo")
    public String nroRecibo;
    @SerializedName("observaciones")
    public String observaciones;
    @SerializedName("fechaRecibo")
    public String fechaRecibo;
    /**
     * A boxed Double, so a missing total stays null instead of becoming 0.0.
     */
    @SerializedName("imorteTotal")
    public Double imorteTotal;
    /**
     * Gson writes a byte array as a JSON array of numbers, one per byte.
     */
    @SerializedName("imagenPreview")
    public byte[] imagenPreview;
    @SerializedName("id")
    public String id;
    @SerializedName("idinterno")
    public String idinterno = "";
    @SerializedName("reenvio")
    private int reenvio;
    @SerializedName("mensaje")
    private String mensaje;

    public static final Creator<ReciboModel> CREATOR = new Creator<ReciboModel>() {
        @Override
        public ReciboModel createFromParcel(Parcel in) {
            return new ReciboModel(in);
        }

        @Override
        public ReciboModel[] newArray(int size) {
            return new ReciboModel[size];
        }
    };

    /**
     * The base-class part must be read first because writeToParcel writes it first. Each remaining
     * read must stay at the same position as its matching write.
     */
    public ReciboModel(Parcel in) {
        super(in);
        // createTypedArray returns null when writeTypedArray was given a null array, so a missing
        // list of vouchers comes back as null, not as an empty array.
        this.comprobantes = in.createTypedArray(ComprobanteModel.CREATOR);
        this.cheques = in.createTypedArray(ChequeModel.CREATOR);
        this.descuentos = in.createTypedArray(DescuentoModel.CREATOR);
        this.chequeselectronicos = in.createTypedArray(ChequeElectronicoModel.CREATOR);
        this.transferencias = in.createTypedArray(TransferenciasModel.CREATOR);
        // readParcelable needs a class loader to find the concrete class named in the stream, and
        // it returns null when null was written.
        this.efectivo = in.readParcelable(EfectivoModel.class.getClassLoader());
        this.mercadoPagoTarjetas = in.createTypedArray(MercadoPagoModelTarjeta.CREATOR);
        this.mercadoPagoQrs = in.createTypedArray(MercadoPagoModelQr.CREATOR);
        this.usuario = in.readParcelable(UsuarioModel.class.getClassLoader());
        this.cliente = in.readParcelable(ClienteModel.class.getClassLoader());
        this.retenciones = in.createTypedArray(RetencionModel.CREATOR);
        this.nroRecibo = in.readString();
        this.observaciones = in.readString();
        this.fechaRecibo = in.readString();
        // Read as a boxed value in the same slot where writeToParcel writes one, so null is kept.
        this.imorteTotal = (Double) in.readValue(Double.class.getClassLoader());
        this.id = in.readString();
        this.imagenPreview = in.createByteArray();
        // enable is a GenericModel field, but it is parceled here between imagenPreview and
        // empresainterna, so it must keep that position in both methods.
        this.enable = in.readString();
        this.empresainterna = in.readString();
        // A primitive int, so an absent value travels as 0.
        this.reenvio = in.readInt();
        this.idinterno = in.readString();
        this.comentariointerno = in.readString();
        this.mensaje = in.readString();
        // pendiente is declared first but is read last, matching the final write.
        this.pendiente = in.readString();
    }

    /**
     * Gson uses this constructor, so the field initializers run and the string fields start as
     * empty strings.
     */
    public ReciboModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the GenericModel part before this class's fields; the reading constructor calls
        // super(in) to match.
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(comprobantes, flags);
        dest.writeTypedArray(cheques, flags);
        dest.writeTypedArray(descuentos, flags);
        dest.writeTypedArray(chequeselectronicos, flags);
        dest.writeTypedArray(transferencias, flags);
        dest.writeParcelable(efectivo, flags);
        dest.writeTypedArray(mercadoPagoTarjetas, flags);
        dest.writeTypedArray(mercadoPagoQrs, flags);
        dest.writeParcelable(usuario, flags);
        dest.writeParcelable(cliente, flags);
        dest.writeTypedArray(retenciones, flags);
        dest.writeString(nroRecibo);
        dest.writeString(observaciones);
        dest.writeString(fechaRecibo);
        // writeValue stores a type marker before the number, so a null total is written as a null
        // marker that readValue turns back into null.
        dest.writeValue(imorteTotal);
        dest.writeString(id);
        dest.writeByteArray(imagenPreview);
        dest.writeString(enable);
        dest.writeString(empresainterna);
        dest.writeInt(reenvio);
        dest.writeString(idinterno);
        dest.writeString(comentariointerno);
        dest.writeString(mensaje);
        dest.writeString(pendiente);
    }

    @Override
    public int describeContents() { return 0; }

    public String getPendiente() {
        return pendiente;
    }

    public void setPendiente(String pendiente) {
        this.pendiente = pendiente;
    }

    public void setReenvio(int reenvio) {
        this.reenvio = reenvio;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFechaRecibo() {
        return fechaRecibo;
    }

    public String getNroRecibo() {
        return nroRecibo;
    }

    public UsuarioModel getUsuario() {
        return usuario;
    }

    public ClienteModel getCliente() {
        return cliente;
    }

    public Double getImorteTotal() {
        return imorteTotal;
    }
}
