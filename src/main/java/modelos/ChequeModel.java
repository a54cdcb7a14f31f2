/*
 * Models a paper cheque on top of GenericModel, with issuer, bank, date, endorsement flag and
 * image fields mapped by @SerializedName for Gson. writeToParcel lets GenericModel write first and
 * appends this class's fields. The Parcel constructor calls super(in) and then reads them back in
 * the same order, so the two lists must change together. Its field layout differs from
 * ChequeElectronicoModel's, so a parcel written by one is not laid out for the other's
 * constructor.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChequeModel extends GenericModel {
    @SerializedName("id")
    String id;

    @SerializedName("importe")
    Double importe;

    @SerializedName("imagenChequeString")
    public String imagenChequeString;

    @SerializedName("imagenChequePath")
    public String imagenChequePath;

    @SerializedName("imagenCheque")
    public byte[] imagenCheque;

    @SerializedName("comentarioadicional")
    String comentarioadicional;

    @SerializedName("cuitEmisor")
    String cuitEmisor;

    @SerializedName("razonSocialEmisor")
    String razonSocialEmisor;

    @SerializedName("nroCuenta")
    String nroCuenta;

    @SerializedName("CodigoEntidadBanco")
    String CodigoEntidadBanco;

    @SerializedName("sucursalEntidadBanco")
    String sucursalEntidadBanco;

    @SerializedName("numeroCheque")
    String numeroCheque;

    @SerializedName("chequePropio")
    boolean chequePropio;

    @SerializedName("endosable")
    boolean endosable;

    @SerializedName("codigoPostal")
    String codigoPostal;

    /**
     * Exact text comparison of the two date strings; throws NullPointerException when fechaEmision
     * is null, as the no-argument constructor leaves it, and returns false when only
     * fechaVencimiento is null.
     */
    public final boolean isFechaEmisionEqualVencimiento() {
        return fechaEmision.equals(this.fechaVencimiento);
    }

    @SerializedName("fechaVencimiento")
    String fechaVencimiento;

    @SerializedName("fechaEmision")
    String fechaEmision;

    @SerializedName("seleccionado")
    boolean seleccionado;

    /**
     * Only id, importe, the image fields and the comment, emitter and account strings get
     * defaults. CodigoEntidadBanco, sucursalEntidadBanco, numeroCheque, codigoPostal and both
     * dates stay null, and chequePropio, endosable and seleccionado are false.
     */
    public ChequeModel() {
        this.id = "";
        this.importe = 0.0;
        this.imagenChequeString = "";
        this.imagenChequePath = "";
        this.imagenCheque = new byte[0];
        this.comentarioadicional = "";
        this.cuitEmisor = "";
        this.razonSocialEmisor = "";
        this.nroCuenta = "";
    }

    public final boolean isChequePropio() {
        return this.chequePropio;
    }

    public final String getCodigoEntidadBanco() {
        return this.CodigoEntidadBanco;
    }

    public final String getCodigoPostal() {
        return this.codigoPostal;
    }

    public final String getComentarioadicional() {
        return this.comentarioadicional;
    }

    public final String getCuitEmisor() {
        return this.cuitEmisor;
    }

    public final boolean getEndosable() {
        return this.endosable;
    }

    public final String getFechaEmision() {
        return this.fechaEmision;
    }

    public final String getFechaVencimiento() {
        return this.fechaVencimiento;
    }

    public final String getId() {
        return this.id;
    }

    public final Double getImporte() {
        return this.importe;
    }

    public final String getNroCuenta() {
        return this.nroCuenta;
    }

    public final String getNumeroCheque() {
        return this.numeroCheque;
    }

    public final String getRazonSocialEmisor() {
        return this.razonSocialEmisor;
    }

    public final String getSucursalEntidadBanco() {
        return this.sucursalEntidadBanco;
    }

    public final boolean isSeleccionado() {
        return this.seleccionado;
    }

    public final void setSucursalEntidadBanco(String sucursalEntidadBanco) {
        this.sucursalEntidadBanco = sucursalEntidadBanco;
    }

    public final void setChequePropio(boolean chequePropio) {
        this.chequePropio = chequePropio;
    }

    public final void setCodigoEntidadBanco(String CodigoEntidadBanco) {
        this.CodigoEntidadBanco = CodigoEntidadBanco;
    }

    public final void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public final void setComentarioadicional(String comentarioadicional) {
        this.comentarioadicional = comentarioadicional;
    }

    public final void setCuitEmisor(String cuitEmisor) {
        this.cuitEmisor = cuitEmisor;
    }

    public final void setEndosable(boolean endosable) {
        this.endosable = endosable;
    }

    public final void setFechaEmision(String fechaEmision) {
        this.fechaEmision = fechaEmision;
    }

    public final void setFechaVencimiento(String fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setImporte(Double importe) {
        this.importe = importe;
    }

    public final void setNroCuenta(String nroCuenta) {
        this.nroCuenta = nroCuenta;
    }

    public final void setNumeroCheque(String numeroCheque) {
        this.numeroCheque = numeroCheque;
    }

    public final void setRazonSocialEmisor(String razonSocialEmisor) {
        this.razonSocialEmisor = razonSocialEmisor;
    }

    public final void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    /**
     * After the parent's part, the layout is id, CodigoEntidadBanco, sucursalEntidadBanco,
     * numeroCheque, the chequePropio and endosable bytes, codigoPostal, fechaVencimiento,
     * fechaEmision, seleccionado, the image bytes, string and path, importe, then
     * comentarioadicional, cuitEmisor, razonSocialEmisor and nroCuenta.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.id);
        dest.writeString(this.CodigoEntidadBanco);
        dest.writeString(this.sucursalEntidadBanco);
        dest.writeString(this.numeroCheque);
        // Each boolean goes out as one byte, 1 or 0, and the constructor reads it back as byte !=
        // 0.
        dest.writeByte((byte) (chequePropio ? 1 : 0));
        dest.writeByte((byte) (endosable ? 1 : 0));
        dest.writeString(this.codigoPostal);
        dest.writeString(this.fechaVencimiento);
        dest.writeString(this.fechaEmision);
        dest.writeByte((byte) (seleccionado ? 1 : 0));
        // A null image array is written as length -1 and read back as null by createByteArray.
        dest.writeByteArray(this.imagenCheque);
        dest.writeString(this.imagenChequeString);
        dest.writeString(this.imagenChequePath);
        // Unboxes importe, so a null passed to setImporte throws NullPointerException when the
        // object is parcelled.
        dest.writeDouble(this.importe);
        dest.writeString(this.comentarioadicional);
        dest.writeString(this.cuitEmisor);
        dest.writeString(this.razonSocialEmisor);
        dest.writeString(this.nroCuenta);
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * super(in) must come first because the parent's fields lead the parcel; the reads then mirror
     * writeToParcel one for one, including the three boolean bytes at their positions.
     */
    public ChequeModel(Parcel in) {
        super(in);

        this.id = in.readString();
        this.CodigoEntidadBanco = in.readString();
        this.sucursalEntidadBanco = in.readString();
        this.numeroCheque = in.readString();
        this.chequePropio = in.readByte() != 0;
        this.endosable = in.readByte() != 0;
        this.codigoPostal = in.readString();
        this.fechaVencimiento = in.readString();
        this.fechaEmision = in.readString();
        this.seleccionado = in.readByte() != 0;
        this.imagenCheque = in.createByteArray();
        this.imagenChequeString = in.readString();
        this.imagenChequePath = in.readString();
        // Boxes the primitive double, so importe is never null after unparcelling.
        this.importe = in.readDouble();
        this.comentarioadicional = in.readString();
        this.cuitEmisor = in.readString();
        this.razonSocialEmisor = in.readString();
        this.nroCuenta = in.readString();
    }

    /**
     * Android calls CREATOR to rebuild a ChequeModel, or an array of them, from a parcel.
     */
    public static final Parcelable.Creator<ChequeModel> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new ChequeModel(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ChequeModel[size];
        }
    };
}
