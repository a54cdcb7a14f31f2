/*
 * Carries a contact record, with string fields that default to empty and an int tipo, for Gson
 * mapping and for passing between Android components as a Parcelable. A Parcel is read by
 * position, so writeToParcel and the Parcel constructor (which CREATOR calls) must list the fields
 * in the same order.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContactoModel implements Parcelable{
    @SerializedName("id")
    public String id="";
    @SerializedName("nombre")
    public String nombre="";
    @SerializedName("empresa")
    public String empresa="";
    @SerializedName("usuario")
    public String usuario="";
    @SerializedName("cliente")
    public String cliente="";
    @SerializedName("valor")
    public String valor="";
    @SerializedName("observacion")
    public String observacion="";
    @SerializedName("fecha")
    public String fecha="";
    @SerializedName("tipo")
    public int tipo=0;
    @SerializedName("mail")
    public String mail="";

    public int describeContents() {
        return 0;
    }

    public ContactoModel() {}

    /**
     * The order is id, nombre, empresa, usuario, cliente, valor, observacion, fecha, tipo, mail; a
     * new field goes at the same position in both methods.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(nombre);
        out.writeString(empresa);
        out.writeString(usuario);
        out.writeString(cliente);
        out.writeString(valor);
        out.writeString(observacion);
        out.writeString(fecha);
        out.writeInt(tipo);
        out.writeString(mail);
    }

    public static final Parcelable.Creator<ContactoModel> CREATOR
            = new Parcelable.Creator<ContactoModel>() {
        public ContactoModel createFromParcel(Parcel in) {
            return new ContactoModel(in);
        }

        public ContactoModel[] newArray(int size) {
            return new ContactoModel[size];
        }
    };

    /**
     * A null string written to the parcel comes back as null, not as the empty default.
     */
    public ContactoModel(Parcel in) {
        id = in.readString();
        nombre = in.readString();
        empresa =in.readString();
        usuario = in.readString();
        cliente = in.readString();
        valor = in.readString();
        observacion = in.readString();
        fecha = in.readString();
        tipo = in.readInt();
        mail = in.readString();
    }
}
