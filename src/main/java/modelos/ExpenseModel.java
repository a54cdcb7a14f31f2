/*
 * Describes one expense: identifiers, supplier, an attached image, comment, cost centre, amount
 * and tax breakdown kept as strings, dates, payment method, state and the related UsuarioModel. It
 * extends GenericModel, so its parcel starts with the base-class data written by super and then
 * holds this class's fields in a fixed order that the Parcel constructor repeats exactly. Gson
 * maps fields by their annotated keys; usuario has no annotation, so it maps under its field name.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

	public class ExpenseModel extends GenericModel {

    @SerializedName("id")
    public String id ="";
    @SerializedName("idinterno")
    public String idinterno ="";
    @SerializedName("nroGasto")
	public String nroGasto ="";
    /**
     * proveedor defaults to "0" rather than ""; id, idinterno and nroGasto start empty, and the
     * remaining fields start null.
     */
    @SerializedName("proveedor")
	public String proveedor ="0";

    @SerializedName("imageGasto")
    public byte[] imageGasto;
    @SerializedName("comment")
    public String comment;

    @SerializedName("centroGastos")
	public String centroGastos;
    /**
     * Amounts and tax values are strings, so this class does no rounding or number parsing; a
     * value like "1234.50" is stored and parceled exactly as given.
     */
    @SerializedName("monto")
	public String monto;
    @SerializedName("date")
    public String date;



    @SerializedName("tipoComprobante")
    public String tipoComprobante;
    @SerializedName("nroComprobante")
    public String nroComprobante;
    @SerializedName("importeNetoSinIva")
    public String importeNetoSinIva;
    @SerializedName("alicuotaDelIva")
    public String alicuotaDelIva;
    @SerializedName("importeDelIva")
    public String importeDelIva;
    @SerializedName("importeNoGravado")
    public String importeNoGravado;
    @SerializedName("fechaGasto")
    public String fechaGasto;


    public UsuarioModel usuario;

    @SerializedName("formaPago")
    public String formaPago;

    @SerializedName("state")
    public String state;




    /**
     * id, idinterno, nroGasto and proveedor are written near the end, after usuario and formaPago,
     * not in declaration order; the Parcel constructor must keep that position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeByteArray(imageGasto);
        parcel.writeString(comment);
        parcel.writeString(centroGastos);

        parcel.writeString(monto);
        parcel.writeString(date);

        parcel.writeString(tipoComprobante);
        parcel.writeString(nroComprobante);
        parcel.writeString(importeNetoSinIva);
        parcel.writeString(alicuotaDelIva);
        parcel.writeString(importeDelIva);
        parcel.writeString(importeNoGravado);
        parcel.writeString(fechaGasto);



        // The nested UsuarioModel may be null; writeParcelable records that, and readParcelable
        // then returns null.
        parcel.writeParcelable(usuario,i);

        parcel.writeString(formaPago );
        parcel.writeString(id);
        parcel.writeString(idinterno);
        parcel.writeString(nroGasto);
        parcel.writeString(proveedor);

        parcel.writeString(state);

    }

    public static final Parcelable.Creator<ExpenseModel> CREATOR =
            new Parcelable.Creator<ExpenseModel>() {
                public ExpenseModel createFromParcel(Parcel in) {
                    return new ExpenseModel(in);
                }

                public ExpenseModel[] newArray(int size) {
                    return new ExpenseModel[size];
                }
            };

    /**
     * super(parcel) must run first to consume the GenericModel fields before imageGasto is read.
     */
    public ExpenseModel(Parcel parcel) {
        super(parcel);


        // createByteArray returns null when a null array was written, so imageGasto may come back
        // null.
        imageGasto=parcel.createByteArray();
        comment=parcel.readString();

        centroGastos = parcel.readString();
        monto = parcel.readString();
        date = parcel.readString();

        tipoComprobante = parcel.readString();
        nroComprobante = parcel.readString();
        importeNetoSinIva = parcel.readString();
        alicuotaDelIva = parcel.readString();
        importeDelIva = parcel.readString();
        importeNoGravado = parcel.readString();
        fechaGasto = parcel.readString();

        usuario = parcel.readParcelable(UsuarioModel.class.getClassLoader());

        formaPago= parcel.readString();

        id= parcel.readString();
        idinterno= parcel.readString();
        nroGasto= parcel.readString();
        proveedor= parcel.readString();

        state= parcel.readString();

    }

    /**
     * Leaves the field defaults in place, so proveedor is "0" for an instance built this way or by
     * Gson.
     */
    public ExpenseModel() {
    }

    public int describeContents() {
        return 0;
    }



    /**
     * Only a few fields have accessors; the rest are public and used directly.
     */
    public String getCentroGastos() {
        return centroGastos;
    }

    public String getFechaGasto() {
        return fechaGasto;
    }

    public String getMonto() {
        return monto;
    }

    public String getNroGasto() {
        return nroGasto;
    }

    public UsuarioModel getUsuario() {
        return usuario;
    }

    public void setId(String id) {
        this.id = id;
    }
}
