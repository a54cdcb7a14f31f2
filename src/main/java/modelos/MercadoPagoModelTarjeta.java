/*
 * Carries one card payment entry: amount, payment status, account, public key, preference id,
 * payment id, a target device and two flags, seleccionado and point. Gson maps it from JSON, and
 * it passes between Android components as a Parcel. The parent GenericModel's data goes first in
 * the parcel, then this class's fields. The field order here differs from the QR entry's: pago
 * comes right after importe, and two flag bytes sit before the last two strings. writeToParcel and
 * the Parcel constructor must keep the same order.
 */
package modelos;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class MercadoPagoModelTarjeta extends GenericModel {

    @SerializedName("importe")
    Double importe;

    @SerializedName("publicKey")
    String publicKey;

    @SerializedName("cuenta")
    String cuenta;

    @SerializedName("preferenceId")
    String preferenceId;

    @SerializedName("payment_id")
    String payment_id="";

    @SerializedName("pago")
    String pago;

    @SerializedName("seleccionado")
    boolean seleccionado;

    /**
     * Has a getter but no setter, so it changes only through JSON mapping or the Parcel
     * constructor.
     */
    @SerializedName("dispositivo")
    String dispositivo = "";

    @SerializedName("point")
    boolean point;

    /**
     * point starts true here, unlike seleccionado, which keeps the Java default false. publicKey,
     * cuenta and preferenceId stay null until set.
     */
    public MercadoPagoModelTarjeta() {
        this.importe=0.0;
        this.pago="0";
        this.payment_id="";
        this.point=true;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getCuenta() {
        return cuenta;
    }

    public String getPreferenceId() {
        return preferenceId;
    }

    public Double getImporte() {
        return importe;
    }

    public String getPago() {
        return pago;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }

    /**
     * Primitive parameter, so this path never stores null into importe.
     */
    public void setImporte(double importe) {
        this.importe = importe;
    }

    public void setPago(String pago) {
        this.pago = pago;
    }

    public String getPaymentId() {
        return payment_id;
    }

    public void setPaymentId(String payment_id) {
        this.payment_id = payment_id;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }


    public String getDispositivo() {
        return dispositivo;
    }

    public boolean isPoint() {
        return point;
    }

    public void setPoint(boolean point) {
        this.point = point;
    }

    // Parcelling part
    public MercadoPagoModelTarjeta(Parcel in) {
        // Reads the parent's data first, as writeToParcel writes it first.
        super(in);
        // Reads in writeToParcel order: importe, pago, cuenta, publicKey, preferenceId, two flag
        // bytes, payment_id, dispositivo.
        this.importe = in.readDouble();
        this.pago = in.readString();
        this.cuenta= in.readString();
        this.publicKey= in.readString();
        this.preferenceId= in.readString();
        this.seleccionado = in.readByte() != 0;
        // The second flag byte is point; swapping this line with the one above would exchange the
        // two flags.
        this.point = in.readByte() != 0;
        this.payment_id = in.readString();
        this.dispositivo = in.readString();
    }

    public static final Creator<MercadoPagoModelTarjeta> CREATOR = new Creator<MercadoPagoModelTarjeta>() {
        @Override
        public MercadoPagoModelTarjeta createFromParcel(Parcel in) {
            return new MercadoPagoModelTarjeta(in);
        }

        @Override
        public MercadoPagoModelTarjeta[] newArray(int size) {
            return new MercadoPagoModelTarjeta[size];
        }
    };

    @Override
    public void writeToParcel(Parcel arg, int flags) {
        super.writeToParcel(arg, flags);
        // Unboxes importe, so a null amount cannot be parceled.
        arg.writeDouble(this.importe);
        arg.writeString(this.pago);
        arg.writeString(this.cuenta);
        arg.writeString(this.publicKey);
        arg.writeString(this.preferenceId);
        arg.writeByte((byte) (this.seleccionado ? 1 : 0));     // true is written as 1
        // Written after seleccionado, matching the read order in the Parcel constructor.
        arg.writeByte((byte) (this.point ? 1 : 0));     // true is written as 1
        arg.writeString(this.payment_id);
        arg.writeString(this.dispositivo);
    }

    public int describeContents() {
        return 0;
    }
}
