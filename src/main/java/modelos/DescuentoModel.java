/*
 * Describes a discount over an importe, optionally tied to a voucher number and type, with a
 * selection flag and an apply-to-balance flag; it is Gson-mapped and parcelable. The parcel
 * methods first delegate to GenericModel and then handle this class's fields in one fixed order.
 * The boolean helpers derive their answers from string fields.
 */
package modelos;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class DescuentoModel extends GenericModel {

    public static final Creator<DescuentoModel> CREATOR = new Creator<DescuentoModel>() {
        @Override
        public DescuentoModel createFromParcel(Parcel in) {
            return new DescuentoModel(in);
        }

        @Override
        public DescuentoModel[] newArray(int size) {
            return new DescuentoModel[size];
        }
    };

    @SerializedName("id")
    String id = "";
    @SerializedName("importe")
    double importe = 0.0;
    @SerializedName("descuento")
    double descuento = 0.0;
    @SerializedName("seleccionado")
    boolean seleccionado;
    /**
     * Starts true, unlike seleccionado, which starts false.
     */
    @SerializedName("aplicarSobreSaldo")
    boolean aplicarSobreSaldo = true;
    @SerializedName("nroComprobante")
    String nroComprobante = "";
    @SerializedName("tipoComprobante")
    String tipoComprobante = "";
    @SerializedName("fromImporte")
    String fromImporte = "1";

    public DescuentoModel() {
    }

    /**
     * super(in) must run first because writeToParcel writes GenericModel's data before these
     * fields. Booleans come back true for any nonzero byte.
     */
    public DescuentoModel(Parcel in) {
        super(in);
        this.id = in.readString();
        this.importe = in.readDouble();
        this.descuento = in.readDouble();
        this.seleccionado = in.readByte() != 0;
        this.aplicarSobreSaldo = in.readByte() != 0;
        this.nroComprobante = in.readString();
        this.tipoComprobante = in.readString();
        this.fromImporte = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeDouble(this.importe);
        dest.writeDouble(this.descuento);
        // Each boolean is stored as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (this.seleccionado ? 1 : 0));
        dest.writeByte((byte) (this.aplicarSobreSaldo ? 1 : 0));
        dest.writeString(this.nroComprobante);
        dest.writeString(this.tipoComprobante);
        dest.writeString(this.fromImporte);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public double getDescuento() {
        return descuento;
    }

    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public boolean isAplicarSobreSaldo() {
        return aplicarSobreSaldo;
    }

    public void setAplicarSobreSaldo(boolean aplicarSobreSaldo) {
        this.aplicarSobreSaldo = aplicarSobreSaldo;
    }

    public String getNroComprobante() {
        return nroComprobante;
    }

    public void setNroComprobante(String nroComprobante) {
        this.nroComprobante = nroComprobante;
    }

    public String getTipoComprobante() {
        return tipoComprobante;
    }

    public void setTipoComprobante(String tipoComprobante) {
        this.tipoComprobante = tipoComprobante;
    }

    public void setFromImporte(String fromImporte) {
        this.fromImporte = fromImporte;
    }

    /**
     * True only for the exact string "1", which is also the default; "0", "true" or any other
     * value gives false, and a null passed to setFromImporte makes this throw
     * NullPointerException.
     */
    public boolean isFromImporte() {
        return this.fromImporte.equals("1");
    }

    /**
     * True when nroComprobante is the empty string, as on a new instance; a null value throws
     * NullPointerException, and a string of spaces counts as a number.
     */
    public boolean isSinComprobante() {
        return this.nroComprobante.equals("");
    }
}
