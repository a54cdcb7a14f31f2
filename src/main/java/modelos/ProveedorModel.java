/*
 * Builds supplier records from rows in a database cursor, where column 1 of each row holds a JSON
 * object, and also lets them be parceled, sorted and filtered. listFromCursor turns every row into
 * a model and keeps only those with both a code and a name; fromCursor reads just the first row
 * into one model. The identifier, name and image fields set here, along with the description and
 * number used for filtering, belong to GenericModel. Parceling runs through GenericModel first and
 * then through the fields declared here, in the same order in both directions.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProveedorModel extends GenericModel implements Comparable {

    @SerializedName("mail")
    private String mail = "";
    @SerializedName("address")
    private String address = "";
    @SerializedName("location")
    private String location = "";
    @SerializedName("province")
    private String province = "";
    @SerializedName("country")
    private String country = "";
    @SerializedName("telephone")
    private String telephone = "";
    @SerializedName("cuit")
    private String cuit = "";
    @SerializedName("codigoPostal")
    private String codigoPostal = "";
    /**
     * Unlike the other fields, vendedor has no empty-string default, so a model built by
     * fromCursor or the no-argument constructor keeps it null.
     */
    @SerializedName("vendedor")
    private String vendedor;

    public static final Creator<ProveedorModel> CREATOR = new Creator<ProveedorModel>() {
        @Override
        public ProveedorModel createFromParcel(Parcel in) {
            return new ProveedorModel(in);
        }

        @Override
        public ProveedorModel[] newArray(int size) {
            return new ProveedorModel[size];
        }
    };

    /**
     * Passes 0 to the GenericModel constructor.
     */
    public ProveedorModel() {
        super(0);
    }

    /**
     * super(in) must run first because the base class wrote its own fields first. Here vendedor
     * comes before cuit and codigoPostal, which differs from the declaration order but matches
     * writeToParcel.
     */
    public ProveedorModel(Parcel in) {
        super(in);
        this.mail = in.readString();
        this.address = in.readString();
        this.location = in.readString();
        this.province = in.readString();
        this.country = in.readString();
        this.telephone = in.readString();
        this.vendedor = in.readString();
        this.cuit = in.readString();
        this.codigoPostal = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mail);
        dest.writeString(address);
        dest.writeString(location);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(telephone);
        dest.writeString(vendedor);
        dest.writeString(cuit);
        dest.writeString(codigoPostal);
    }

    @Override
    public int describeContents() { return 0; }

    public String getVendedor() {
        return vendedor;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public String getProvince() {
        return province;
    }


    /**
     * Returns an empty list for a null or empty cursor. Closing the cursor is left to the caller.
     */
    public static ArrayList<ProveedorModel> listFromCursor(Cursor c) {
        ArrayList<ProveedorModel> list = new ArrayList<>();
        if (c != null) {
            // The try block encloses the whole loop, so a row whose text is not valid JSON stops
            // the scan there; rows built before it are still returned and later rows are skipped.
            try {
                if (c.moveToFirst()) {
                    do {
                        // Only column index 1 is read; that column must contain a JSON object as
                        // text.
                        JSONObject json = new JSONObject(c.getString(1));

                        String codigo= HelperApp.getJsonString("codigo",json);
                        String nombre= HelperApp.getJsonString("nombre",json);
                        // The JSON keys differ from the field names: e_mail goes to mail,
                        // domicilio to address, localidad to location, pais to country and
                        // c_postal to codigoPostal.
                        String mail= HelperApp.getJsonString("e_mail",json);
                        String domicilio= HelperApp.getJsonString("domicilio",json);
                        String localidad= HelperApp.getJsonString("localidad",json);
                        String provincia= HelperApp.getJsonString("provincia",json);
                        String pais= HelperApp.getJsonString("pais",json);
                        String telefono= HelperApp.getJsonString("telefono",json);
                        String vendedor= HelperApp.getJsonString("vendedor",json);
                        String cuit= HelperApp.getJsonString("cuit",json);
                        String cPostal= HelperApp.getJsonString("c_postal",json);

                        ProveedorModel clienteModel = new ProveedorModel();
                        clienteModel.identificador = codigo;
                        clienteModel.name = nombre;
                        clienteModel.mail = mail;
                        clienteModel.address = domicilio;
                        clienteModel.province = provincia;
                        clienteModel.location = localidad;
                        clienteModel.country = pais;
                        clienteModel.telephone = telefono;
                        clienteModel.vendedor = vendedor;
                        clienteModel.cuit = cuit;
                        clienteModel.codigoPostal = cPostal;
                        clienteModel.image = R.mipmap.personann;
                        // A row is dropped unless both codigo and nombre are non-empty. For
                        // example, a row with codigo "17" and an empty nombre is parsed but never
                        // added.
                        if(!codigo.isEmpty() && !nombre.isEmpty())
                            list.add(clienteModel);
                    } while (c.moveToNext());
                }
            } catch (JSONException ex) {
                Log.e("Clientes Error", "Error en parseo");
            }
        }
        return list;
    }

    /**
     * Always returns an object, never null. If the cursor is null or has no rows, or the first
     * row's JSON fails to parse, the fields keep their defaults. Only the first row is read.
     */
    public static ProveedorModel fromCursor(Cursor c) {
        ProveedorModel clienteModel = new ProveedorModel();
        if (c != null) {
            try {
                if (c.moveToFirst()) {

                    JSONObject json = new JSONObject(c.getString(1));

                    // This reads fewer keys than listFromCursor: vendedor, cuit and c_postal are
                    // not read, so they keep their defaults.
                    String telefono= HelperApp.getJsonString("telefono",json);
                    String pais= HelperApp.getJsonString("pais",json);
                    String domicilio= HelperApp.getJsonString("domicilio",json);
                    String localidad= HelperApp.getJsonString("localidad",json);
                    String nombre= HelperApp.getJsonString("nombre",json);
                    String codigo= HelperApp.getJsonString("codigo",json);
                    String mail= HelperApp.getJsonString("e_mail",json);
                    String provincia= HelperApp.getJsonString("provincia",json);

                    clienteModel.identificador = codigo;
                    clienteModel.telephone = telefono;
                    clienteModel.country = pais;
                    clienteModel.address = domicilio;
                    clienteModel.location = localidad;
                    clienteModel.name = nombre;
                    clienteModel.mail = mail;
                    clienteModel.province = provincia;
                    // This icon differs from the one listFromCursor assigns.
                    clienteModel.image = R.mipmap.icono_cliente;
                }
            } catch (JSONException ex) {
                Log.e("Clientes Error", "Error en parseo");
            }
        }
        return clienteModel;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the name as it stands; if name is null, the NonNull annotation is not enforced
        // at runtime.
        return name;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Orders by name with String.compareTo, which is case-sensitive, so "Zeta" sorts before
        // "alfa". Passing an object that is not a ProveedorModel throws ClassCastException, and a
        // null name on this side throws NullPointerException.
        return name.compareTo(((ProveedorModel)o).name);
    }

    @Override
    public String getKeyToFilter(){
        // Builds one searchable string from seven values joined by "|". For example, name "Acme",
        // location "Rosario" and address "Mitre 10" start the result with "Acme|Rosario|Mitre
        // 10|". A null element appears as the text null because TextUtils.join appends each
        // element through StringBuilder.
        List<String> keyList = new ArrayList<>();
        keyList.add(name);
        keyList.add(location);
        keyList.add(address);
        keyList.add(identificador);
        keyList.add(description);
        keyList.add(country);
        keyList.add(number);
        return TextUtils.join("|", keyList);
    }

}
