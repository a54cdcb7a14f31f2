/*
 * Models an electronic cheque on top of GenericModel, adding identity, bank, date, image and party
 * fields that Gson maps by @SerializedName. writeToParcel first lets GenericModel write its part
 * and then appends this class's fields. The Parcel constructor calls super(in) before reading them
 * back in the same order, so both sides must change together. The no-argument constructor gives
 * most fields non-null defaults, but the bank codes, cheque number and both dates start null until
 * a setter or Gson fills them.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChequeElectronicoModel extends GenericModel {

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

    @SerializedName("descripcion")
    String descripcion;

    @SerializedName("concepto")
    String concepto;

    @SerializedName("librador")
    String librador;

    @SerializedName("beneficiario")
    String beneficiario;

    @SerializedName("enviado")
    String enviado;

    @SerializedName("chequePropio")
    boolean chequePropio;

    @SerializedName("nroCuenta")
    String nroCuenta;

    @SerializedName("codigoPostal")
    String codigoPostal;

    /**
     * Compares the two date strings as exact text, with no date parsing; a null fechaVencimiento
     * gives false, while a null fechaPago, as the no-argument constructor leaves it, throws
     * NullPointerException.
     */
    public final boolean isFechaPagoEqualVencimiento() {
        return fechaPago.equals(this.fechaVencimiento);
    }

    @SerializedName("CodigoEntidadBanco")
    String CodigoEntidadBanco;

    @SerializedName("sucursalEntidadBanco")
    String sucursalEntidadBanco;

    @SerializedName("numeroCheque")
    String numeroCheque;


    @SerializedName("fechaVencimiento")
    String fechaVencimiento;

    @SerializedName("fechaPago")
    String fechaPago;

    @SerializedName("seleccionado")
    boolean seleccionado;

    /**
     * CodigoEntidadBanco, sucursalEntidadBanco, numeroCheque, fechaVencimiento and fechaPago are
     * not set here and remain null; seleccionado stays false like chequePropio.
     */
    public ChequeElectronicoModel() {
        this.id = "";
        this.importe = 0.0;
        this.imagenChequeString = "";
        this.imagenChequePath = "";
        this.imagenCheque = new byte[0];
        this.descripcion = "";
        this.concepto = "";
        this.librador = "";
        this.beneficiario = "";
        this.enviado = "";
        this.chequePropio = false;
        this.nroCuenta = "";
        this.codigoPostal = "";
    }

    public final String getBeneficiario() {
        return this.beneficiario;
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

    public final String getConcepto() {
        return this.concepto;
    }

    public final String getDescripcion() {
        return this.descripcion;
    }

    public final String getEnviado() {
        return this.enviado;
    }

    public final String getFechaPago() {
        return this.fechaPago;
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

    public final String getLibrador() {
        return this.librador;
    }

    public final String getNroCuenta() {
        return this.nroCuenta;
    }

    public final String getNumeroCheque() {
        return this.numeroCheque;
    }

    public final String getSucursalEntidadBanco() {
        return this.sucursalEntidadBanco;
    }

    public final boolean isSeleccionado() {
        return this.seleccionado;
    }

    public final void setBeneficiario(String beneficiario) {
        this.beneficiario = beneficiario;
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

    public final void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public final void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public final void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    public final void setFechaPago(String fechaPago) {
        this.fechaPago = fechaPago;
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

    public final void setLibrador(String librador) {
        this.librador = librador;
    }

    public final void setNroCuenta(String nroCuenta) {
        this.nroCuenta = nroCuenta;
    }

    public final void setNumeroCheque(String numeroCheque) {
        this.numeroCheque = numeroCheque;
    }

    public final void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public final void setSucursalEntidadBanco(String sucursalEntidadBanco) {
        this.sucursalEntidadBanco = sucursalEntidadBanco;
    }

    /**
     * After super.writeToParcel the layout is id, the two bank codes, numeroCheque and both dates,
     * then seleccionado, the image bytes, image string and path, importe, the text fields,
     * chequePropio, nroCuenta and codigoPostal.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.id);
        dest.writeString(this.CodigoEntidadBanco);
        dest.writeString(this.sucursalEntidadBanco);
        dest.writeString(this.numeroCheque);
        dest.writeString(this.fechaVencimiento);
        dest.writeString(this.fechaPago);
        // Each flag is stored as one byte, 1 for true and 0 for false, and the constructor reads
        // it back as byte != 0.
        dest.writeByte((byte) (seleccionado ? 1 : 0));
        // A null array is written as length -1 and comes back from createByteArray as null; an
        // empty array comes back empty.
        dest.writeByteArray(this.imagenCheque);
        dest.writeString(this.imagenChequeString);
        dest.writeString(this.imagenChequePath);
        // importe is a boxed Double unboxed here, so a null passed to setImporte throws
        // NullPointerException when the object is parcelled.
        dest.writeDouble(this.importe);
        dest.writeString(this.descripcion);
        dest.writeString(this.concepto);
        dest.writeString(this.librador);
        dest.writeString(this.beneficiario);
        dest.writeString(this.enviado);
        dest.writeByte((byte) (chequePropio ? 1 : 0));
        dest.writeString(this.nroCuenta);
        dest.writeString(this.codigoPostal);
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * super(in) must run first because the parent's fields come first in the parcel; the reads
     * then mirror writeToParcel one for one.
     */
    public ChequeElectronicoModel(Parcel in) {
        super(in);

        this.id = in.readString();
        this.CodigoEntidadBanco = in.readString();
        this.sucursalEntidadBanco = in.readString();
        this.numeroCheque = in.readString();
        this.fechaVencimiento = in.readString();
        this.fechaPago = in.readString();
        this.seleccionado = in.readByte() != 0;
        this.imagenCheque = in.createByteArray();
        this.imagenChequeString = in.readString();
        this.imagenChequePath = in.readString();
        // readDouble returns a primitive that is boxed into importe, so an unparcelled object
        // never has a null importe.
        this.importe = in.readDouble();
        this.descripcion = in.readString();
        this.concepto = in.readString();
        this.librador = in.readString();
        this.beneficiario = in.readString();
        this.enviado = in.readString();
        this.chequePropio = in.readByte() != 0;
        this.nroCuenta = in.readString();
        this.codigoPostal = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and typed arrays from a parcel.
     */
    public static final Parcelable.Creator<ChequeElectronicoModel> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new ChequeElectronicoModel(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ChequeElectronicoModel[size];
        }
    };
}
