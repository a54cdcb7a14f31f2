/*
 * Holds one record made of a type, an active flag, a numeric identifier, company and contact
 * details, cuit and dni numbers, a clave and an empresa_id, and moves it through Parcels.
 * parseList builds lists of these records by walking a Cursor alongside a parallel estados array.
 * Row i is skipped when estados[i] starts with '0'; otherwise column 1 is parsed as JSON and
 * copied into a new model. The Parcel constructor and writeToParcel share one order: two ints, one
 * byte, then ten strings.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import helper.HelperApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MedioCobroEModel implements Parcelable {

    /**
     * tipo and identificador are ints, while the JSON delivers them as text that parseList
     * converts with Integer.parseInt.
     */
    @SerializedName("tipo") private int tipo =0;
    /**
     * parseList does not read this flag, so parsed items keep false until setActivo is called.
     */
    @SerializedName("activo") private boolean activo = false;
    @SerializedName("identificador") private int identificador = 0;
    @SerializedName("nombreempresa") private String nombreempresa ="";
    @SerializedName("razon") private String razon ="";
    @SerializedName("nombre") private String nombre ="";
    @SerializedName("apellido") private String apellido ="";
    @SerializedName("mail") private String mail ="";
    @SerializedName("telefono") private String telefono ="";
    @SerializedName("cuit") private String cuit ="";
    @SerializedName("dni") private String dni ="";
    @SerializedName("clave") private String clave ="";
    @SerializedName("empresa_id") private String empresa_id ="";

    public MedioCobroEModel(){
    }

    /**
     * Reads tipo and identificador, then activo from a byte, then the ten strings, matching
     * writeToParcel. Reading activo before identificador would shift every later value.
     */
    public MedioCobroEModel(Parcel in) {
        tipo = in.readInt();
        identificador = in.readInt();
        activo = in.readByte() != 0;
        nombreempresa = in.readString();
        razon = in.readString();
        nombre = in.readString();
        apellido = in.readString();
        mail = in.readString();
        telefono = in.readString();
        cuit = in.readString();
        dni = in.readString();
        clave = in.readString();
        empresa_id = in.readString();
    }

    public static final Creator<MedioCobroEModel> CREATOR = new Creator<MedioCobroEModel>() {
        @Override
        public MedioCobroEModel createFromParcel(Parcel in) {
            return new MedioCobroEModel(in);
        }

        @Override
        public MedioCobroEModel[] newArray(int size) {
            return new MedioCobroEModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tipo);
        dest.writeInt(identificador);
        // Stores the flag as 1 or 0; the constructor treats any non-zero byte as true.
        dest.writeByte((byte) (activo ? 1 : 0));
        dest.writeString(nombreempresa);
        dest.writeString(razon);
        dest.writeString(nombre);
        dest.writeString(apellido);
        dest.writeString(mail);
        dest.writeString(telefono);
        dest.writeString(cuit);
        dest.writeString(dni);
        dest.writeString(clave);
        dest.writeString(empresa_id);
    }

    /**
     * estados needs an entry for every cursor row, and each entry must be non-empty, because
     * estados[i].charAt(0) is read for row i. A null cursor, or one with no rows, gives an empty
     * list.
     */
    public static ArrayList<MedioCobroEModel> parseList(Cursor mCursor, String[] estados){

        ArrayList<MedioCobroEModel> output = new ArrayList<>();

        if (mCursor != null){
            try {
                if (mCursor.moveToFirst()) {
                    // i counts every cursor row, skipped ones included, so it stays aligned with
                    // the cursor position.
                    int i = 0;
                    do {
                        // For example, with estados {"1", "0", "1"} and three rows, rows 0 and 2
                        // are parsed and row 1 is left out.
                        if(!String.valueOf(estados[i].charAt(0)).equals("0")) {
                            // Column 1 must hold a JSON object; column 0 is not read.
                            JSONObject json = new JSONObject(mCursor.getString(1));

                            // obtengo los valores
                            int tipo = Integer.parseInt(HelperApp.getJsonString("tipo", json));
                            // Like tipo above, identificador must be numeric text. A
                            // NumberFormatException from Integer.parseInt is not caught here and
                            // reaches the caller.
                            int indidentificador = Integer.parseInt(HelperApp.getJsonString("identificador", json));
                            String nombreempresa = HelperApp.getJsonString("nombreempresa", json);
                            String razon = HelperApp.getJsonString("razon", json);
                            String nombre = HelperApp.getJsonString("nombre", json);
                            String apellido = HelperApp.getJsonString("apellido", json);
                            String telefono = HelperApp.getJsonString("telefono", json);
                            String mail = HelperApp.getJsonString("mail", json);
                            String cuit = HelperApp.getJsonString("cuit", json);
                            String dni = HelperApp.getJsonString("dni", json);
                            String clave = HelperApp.getJsonString("clave", json);
                            String empresa_id = HelperApp.getJsonString("empresa_id", json);

                            // fin de obtener valores
                            MedioCobroEModel mce = new MedioCobroEModel();

                            mce.tipo = tipo;
                            mce.setIdentificador(indidentificador);
                            mce.nombreempresa = nombreempresa;
                            mce.razon = razon;
                            mce.nombre = nombre;
                            mce.apellido = apellido;
                            mce.telefono = telefono;
                            mce.mail = mail;
                            mce.cuit = cuit;
                            mce.dni = dni;
                            mce.clave = clave;
                            mce.empresa_id = empresa_id;

                            output.add(mce);
                        }
                        i++;
                    } while (mCursor.moveToNext());
                }
            } catch (JSONException ex) {
                // The catch sits outside the loop, so a JSON error on one row stops the whole
                // walk. Rows already added are still returned.
                Log.e("Clientes Error", "Error en parseo");
            }
        }

        return output;
    }

    //region Getter y Setter
    public int getIdentificador() {
        return identificador;
    }

    public void setIdentificador(int identificador) { this.identificador = identificador; }

    public String getApellido() {
        return apellido;
    }

    public String getCuit() {
        return cuit;
    }

    public String getDni() {
        return dni;
    }

    public String getMail() {
        return mail;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNombreempresa() {
        return nombreempresa;
    }

    public String getRazon() {
        return razon;
    }

    public String getTelefono() {
        return telefono;
    }



    public boolean isActivo() { return activo; }

    public int getTipo() { return tipo; }

    public void setTipo(int tipo) { this.tipo = tipo; }

    public void setActivo(boolean activo) { this.activo = activo; }

    public void setNombreempresa(String nombreempresa) { this.nombreempresa = nombreempresa; }

    public void setRazon(String razon) { this.razon = razon; }

    public void setNombre(String nombre) { this.nombre = nombre; }

    public void setApellido(String apellido) { this.apellido = apellido; }

    public void setMail(String mail) { this.mail = mail; }

    public void setTelefono(String telefono) { this.telefono = telefono; }

    public void setCuit(String cuit) { this.cuit = cuit; }

    public void setDni(String dni) { this.dni = dni; }

    /**
     * clave has a setter but no getter here, and empresa_id has neither; both still travel through
     * the Parcel.
     */
    public void setClave(String clave) { this.clave = clave; }

    //endregion
}
