/*
 * Carries one transfer both ways: Gson fills and writes the fields through their SerializedName
 * keys, and the Parcelable half lets the same object pass between Android components. The Parcel
 * constructor reads back exactly what writeToParcel wrote, field by field in the same order, after
 * GenericModel's own part, so the two methods must change together. Fields start as empty strings
 * and 0.0, so a new transfer, or one built from JSON that lacks a key, still holds values.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A bank transfer received as payment of a receipt: the account it went to (the "cuentasc" row
 * ukey), amount, date, concept, reference, control number and the photo of its voucher.
 */
public class TransferenciasModel extends GenericModel implements Parcelable {

    @SerializedName("id")
    private String id = "";

    @SerializedName("ukey")
    private String accountId = "";

    @SerializedName("importe")
    private Double importe = 0.0;

    @SerializedName("fecha")
    private String date = "";

    @SerializedName("concepto")
    private String concept = "";

    @SerializedName("referencia")
    private String reference = "";

    @SerializedName("nrocontrol")
    private String controlNumber = "";

    @SerializedName("foto")
    private String photoPath = "";

    // Whether the transfer is checked in the list of the receipt's transfers.
    private transient boolean selected;

    public TransferenciasModel() {
    }

    public TransferenciasModel(Parcel in) {
        // GenericModel's part comes first in the parcel, matching super.writeToParcel being the
        // first write below.
        super(in);
        id = in.readString();
        accountId = in.readString();
        // readValue pairs with writeValue, which records a type tag, so a null importe survives
        // the round trip where readDouble could not.
        importe = (Double) in.readValue(Double.class.getClassLoader());
        date = in.readString();
        concept = in.readString();
        reference = in.readString();
        controlNumber = in.readString();
        photoPath = in.readString();
        // selected is transient, so Gson skips it, but it still travels in the parcel as one byte:
        // 1 for true, 0 for false.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(id);
        parcel.writeString(accountId);
        parcel.writeValue(importe);
        parcel.writeString(date);
        parcel.writeString(concept);
        parcel.writeString(reference);
        parcel.writeString(controlNumber);
        parcel.writeString(photoPath);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Android uses CREATOR to rebuild transfers, and arrays of them, from a parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<TransferenciasModel> CREATOR = new Creator<TransferenciasModel>() {
        @Override
        public TransferenciasModel createFromParcel(Parcel in) {
            return new TransferenciasModel(in);
        }

        @Override
        public TransferenciasModel[] newArray(int size) {
            return new TransferenciasModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public Double getImporte() {
        return importe;
    }

    /**
     * Takes a primitive, so null cannot be set here; the value is boxed into the Double field.
     */
    public void setImporte(double importe) {
        this.importe = importe;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getControlNumber() {
        return controlNumber;
    }

    public void setControlNumber(String controlNumber) {
        this.controlNumber = controlNumber;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
