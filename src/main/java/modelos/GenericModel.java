/*
 * Describes a generic named list entry (identifier, name, number, company and display fields) that
 * can pass through a Parcel or be built in bulk from a database Cursor. fromCursor walks the
 * cursor rows and, for most tables, parses column 1 as JSON. It picks the code and name keys
 * according to the table name and keeps only rows that end up with both a non-empty code and name.
 * writeToParcel and the Parcel constructor share a fixed order of nine strings, and image is not
 * part of it. LocalizationModel appends its own parcel data after this block.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericModel implements Parcelable {

    @SerializedName("image")
    protected int image = 0;

    @SerializedName("name")
    protected String name = "";

    @SerializedName("description")
    protected String description = "";

    @SerializedName("number")
    protected String number = "";

    @SerializedName("numberorigin")
    protected String numberorigin;

    @SerializedName("keyToFilter")
    protected String keyToFilter = "";

    @SerializedName("sourceImage")
    protected String sourceImage = "";

    @SerializedName("enable")
    protected String enable = "";

    @SerializedName("identificador")
    protected String identificador = "";

    /**
     * Defaults to "0", but fromCursor overwrites it with the JSON "empresa" value.
     */
    @SerializedName("empresa")
    protected String empresa="0";

    // The argument is not stored: image stays 0 and numberorigin stays unset.
    public GenericModel(int image){
    }

    /**
     * Unlike GenericModel(int), this sets numberorigin to an empty string, so every fromCursor
     * result starts with it empty.
     */
    public GenericModel(){
        numberorigin = "";
    }

    /**
     * Reads nine strings in exactly the order writeToParcel writes them. image is not parceled, so
     * it stays 0 on the copy.
     */
    public GenericModel(Parcel in) {
        sourceImage = in.readString();
        enable = in.readString();
        name = in.readString();
        description = in.readString();
        number = in.readString();
        numberorigin = in.readString();
        identificador = in.readString();
        keyToFilter = in.readString();
        empresa = in.readString();
    }

    public static final Creator<GenericModel> CREATOR = new Creator<GenericModel>() {
        @Override
        public GenericModel createFromParcel(Parcel in) {
            return new GenericModel(in);
        }

        @Override
        public GenericModel[] newArray(int size) {
            return new GenericModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any field added here must be read at the matching position in the Parcel constructor.
        // LocalizationModel's data follows this block in the same Parcel.
        parcel.writeString(this.sourceImage);
        parcel.writeString(this.enable);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeString(this.number);
        parcel.writeString(this.numberorigin);
        parcel.writeString(this.identificador);
        parcel.writeString(this.keyToFilter);
        parcel.writeString(this.empresa);
    }

    //region Setter y Getter

    public int getImage() {
        return image;
    }

    public String getKeyToFilter() {
        return keyToFilter;
    }

    public void setKeyToFilter(String keyToFilter) {
        this.keyToFilter = keyToFilter;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberorigin() {
        return numberorigin;
    }

    public void setNumberorigin(String numberorigin) {
        this.numberorigin = numberorigin;
    }

    public String getSourceImage() {
        return sourceImage;
    }

    public void setSourceImage(String sourceImage) {
        this.sourceImage = sourceImage;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getIdentificador() {
        return identificador;
    }

    /**
     * Strips everything from the first underscore to the end, so "A12_3_x" gives "A12" and an
     * identifier with no underscore comes back unchanged. The Pattern is only turned back into the
     * same regex text for replaceAll.
     */
    public String getIdentificadorBase() {
        Pattern pt = Pattern.compile("_.*");
        return identificador.replaceAll(pt.toString(), "");
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    //endregion

    //region Métodos estáticos

    public static ArrayList<GenericModel> fromCursor(Cursor mCursor, String tabla){
        // Builds one GenericModel per usable row. Column 0 holds the row key and column 1 the JSON
        // text, except for "empresasinternas", where column 2 holds the name. identificador gets
        // the code, name gets the name and number gets the description, which only "address" sets.
        // An empty cursor, or one that cannot move to its first row, gives an empty list.
        ArrayList<GenericModel> model = new ArrayList<>();

        if (mCursor.getCount() > 0)
        {
            if (mCursor.moveToFirst()) {
                do {
                    // The try sits inside the loop, so a row whose column 1 is not valid JSON is
                    // printed and skipped while later rows are still read.
                    try {
                        GenericModel clienteModel = new GenericModel();
                        JSONObject json = null;

                        // Rows of "empresasinternas" carry no JSON, so json stays null for them
                        // and HelperApp.getJsonString is given null when reading empresa.
                        if(!tabla.equals("empresasinternas"))
                            json = new JSONObject(mCursor.getString(1));

                        String nombre = "";
                        String descripcion = "";
                        String codigo = "";
                        // Read before the switch, so every table, including "empresas", takes
                        // empresa from the parsed JSON.
                        String empresa = HelperApp.getJsonString("empresa", json);

                        switch(tabla)
                        {
                            // Address rows put the client into number through descripcion. The
                            // name is the street plus the locality: domicilio "Av 1" with
                            // localidad "Centro" gives "Av 1 - Centro", and an empty localidad
                            // gives just "Av 1".
                            case "address":

                                descripcion = HelperApp.getJsonString("cliente", json);

                                codigo = HelperApp.getJsonString("codigo", json);

                                // only a row whose key matches the JSON code gets an address
                                if(mCursor.getString(0).equals(codigo)) {
                                    String localidad = HelperApp.getJsonString("localidad", json);
                                    nombre = HelperApp.getJsonString("domicilio", json) + (localidad.equals("") ? "" : " - " + localidad);
                                }

                                // If the key did not match, nombre is still empty here, so the row
                                // is dropped further down even though descripcion was set.
                                break;

                            // Condition rows take their code from "id_rws" rather than "codigo".
                            case "condition":

                                codigo = HelperApp.getJsonString("id_rws", json);
                                nombre = HelperApp.getJsonString("nombre", json);

                                break;

                            // CentroCosto rows read the name from "detalle".
                            case "CentroCosto":

                                codigo = HelperApp.getJsonString("codigo", json);

                                nombre = HelperApp.getJsonString("detalle", json);

                                break;

                            case "empresas":

                                // The code is the raw column 0 value, not a JSON key.
                                codigo = mCursor.getString(0);

                                // For "empresas" the name comes from HelperApp.getJsonValue applied to the
                                // raw column 1 text, not from the parsed json.
                                nombre = HelperApp.getJsonValue("nombre", mCursor.getString(1));

                                break;
                            case "empresasinternas":

                                // Both values come straight from columns 0 and 2, with no JSON
                                // involved.
                                codigo = mCursor.getString(0);

                                nombre = mCursor.getString(2);

                                break;
                            // Any other table name uses the "codigo" and "nombre" keys.
                            default:

                                codigo = HelperApp.getJsonString("codigo", json);

                                nombre = HelperApp.getJsonString("nombre", json);

                                break;
                        }

                        clienteModel.identificador = codigo;
                        clienteModel.name = nombre;
                        clienteModel.number = descripcion;
                        clienteModel.empresa=empresa;

                        // A row whose code or name came out empty is silently left out of the
                        // result.
                        if(!codigo.isEmpty() && !nombre.isEmpty())
                            model.add(clienteModel);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (mCursor.moveToNext());
            }
        }
        return model;
    }

    //endregion
}
