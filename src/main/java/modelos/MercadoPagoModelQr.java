/*
 * Carries one QR payment entry: the QR, local and account it belongs to, their display names, the
 * amount, the payment status and a selection flag. Gson fills it from JSON, and it travels between
 * Android components as a Parcel. writeToParcel writes the parent GenericModel's data first, then
 * this class's fields in a fixed order. The Parcel constructor reads them back in exactly that
 * order, so adding, removing or reordering a field means changing both methods the same way.
 */
package modelos;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class MercadoPagoModelQr extends GenericModel {

    @SerializedName("idqr")
    String idqr;

    @SerializedName("qr")
    String qr;

    @SerializedName("local")
    String local;

    @SerializedName("cuenta")
    String cuenta;

    @SerializedName("nombreCuenta")
    String nombreCuenta;

    @SerializedName("nombreLocal")
    String nombreLocal;

    @SerializedName("nombreQr")
    String nombreQr;

    @SerializedName("importe")
    Double importe;

    /**
     * Starts as "0", and the no-argument constructor sets it again; payment_id likewise starts
     * empty.
     */
    @SerializedName("pago")
    String pago="0";

    @SerializedName("seleccionado")
    boolean seleccionado;

    @SerializedName("payment_id")
    String payment_id="";

    /**
     * Seeds importe, pago, payment_id and idqr so that a fresh entry has none of them null. qr,
     * local, cuenta and the three names stay null until set.
     */
    public MercadoPagoModelQr() {
        this.importe=0.0;
        this.pago="0";
        this.payment_id="";
        this.idqr="";
    }

    public String getQr() {
        return qr;
    }

    public String getLocal() {
        return local;
    }

    public String getCuenta() {
        return cuenta;
    }

    public Double getImporte() {
        return importe;
    }

    public String getPago() {
        return pago;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    /**
     * Takes a primitive, so this setter can never store null, though a Gson-filled importe may
     * still be null.
     */
    public void setImporte(double importe) {
        this.importe = importe;
    }

    public void setPago(String pago) {
        this.pago = pago;
    }

    public String getNombreLocal() {
        return nombreLocal;
    }

    public String getNombreCuenta() {
        return nombreCuenta;
    }

    public void setNombreLocal(String nombreLocal) {
        this.nombreLocal = nombreLocal;
    }

    public void setNombreCuenta(String nombreCuenta) {
        this.nombreCuenta = nombreCuenta;
    }

    public String getNombreQr() {
        return nombreQr;
    }

    public void setNombreQr(String nombreQr) {
        this.nombreQr = nombreQr;
    }

    public String getPaymentId() {
        return payment_id;
    }

    public void setPaymentId(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getIdqr() {
        return idqr;
    }

    public void setIdqr(String idqr) {
        this.idqr = idqr;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    // Parcelling part
    public MercadoPagoModelQr(Parcel in) {
        // Must run first because writeToParcel writes the parent's fields before this class's.
        super(in);
        this.importe = in.readDouble();
        this.cuenta = in.readString();
        this.nombreCuenta = in.readString();
        this.local = in.readString();
        this.nombreLocal = in.readString();
        this.qr = in.readString();
        this.nombreQr = in.readString();
        this.pago = in.readString();
        // Any nonzero byte reads back as true, matching the 1/0 written for seleccionado.
        this.seleccionado = in.readByte() != 0;
        this.payment_id = in.readString();
        this.idqr = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an entry and newArray to size arrays of them; each
     * delegates to the Parcel constructor or plain array allocation.
     */
    public static final Creator<MercadoPagoModelQr> CREATOR = new Creator<MercadoPagoModelQr>() {
        @Override
        public MercadoPagoModelQr createFromParcel(Parcel in) {
            return new MercadoPagoModelQr(in);
        }

        @Override
        public MercadoPagoModelQr[] newArray(int size) {
            return new MercadoPagoModelQr[size];
        }
    };

    @Override
    public void writeToParcel(Parcel arg, int flags) {
        super.writeToParcel(arg, flags);
        // writeDouble unboxes importe, so it must be non-null when the entry is parceled.
        arg.writeDouble(this.importe);
        arg.writeString(this.cuenta);
        arg.writeString(this.nombreCuenta);
        arg.writeString(this.local);
        arg.writeString(this.nombreLocal);
        arg.writeString(this.qr);
        arg.writeString(this.nombreQr);
        arg.writeString(this.pago);
        arg.writeByte((byte) (this.seleccionado ? 1 : 0));     // true is written as 1
        arg.writeString(this.payment_id);
        arg.writeString(this.idqr);
    }

    /**
     * Returns 0, meaning the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
