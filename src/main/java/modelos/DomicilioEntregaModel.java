/*
 * Carries one address record for a client as text fields (street, locality, province, country,
 * postal code, coordinates, carrier details and a code). Gson fills these fields from JSON, and
 * Android moves instances between components as a Parcel. filterByCliente rebuilds instances from
 * JSON text in the second column of a database cursor and keeps those whose cliente matches. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, after the
 * GenericModel part that each side handles through super first. compareTo lets lists be sorted
 * alphabetically by the domicilio text.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;

import java.util.ArrayList;

public class DomicilioEntregaModel extends GenericModel implements Comparable {

    /**
     * Every field starts as an empty string, so a JSON object that omits a key leaves that field
     * as "" rather than null when Gson builds the object through the no-argument constructor.
     */
    @SerializedName("domicilio")
    private String domicilio="";
    @SerializedName("localidad")
    private String localidad="";
    @SerializedName("provincia")
    private String provincia="";
    @SerializedName("pais")
    private String pais="";
    @SerializedName("c_postal")
    private String c_postal="";
    @SerializedName("cliente")
    private String cliente="";
    @SerializedName("rws_lat")
    private String rws_lat="";
    @SerializedName("rws_lng")
    private String rws_lng="";
    @SerializedName("codigo")
    private String codigo="";


    @SerializedName("flete")
    private String flete="";
    @SerializedName("telefono_transporte")
    private String telefono_transporte="";
    @SerializedName("direccion_transporte")
    private String direccion_transporte="";

    public DomicilioEntregaModel() {
        super(0);
    }

    /**
     * Walks every row of the cursor, parses column 1 as a JSON DomicilioEntregaModel and keeps
     * rows whose cliente equals the argument exactly, since String.equals is case-sensitive. The
     * result keeps cursor order, and an empty cursor gives an empty list. Any exception, such as
     * malformed JSON, is printed and ends the walk, so rows matched before it are still returned.
     * The cursor is not closed here, so the caller keeps ownership of it.
     */
    public static ArrayList<DomicilioEntregaModel> filterByCliente(Cursor cursor, String cliente) {
        ArrayList<DomicilioEntregaModel> aL_model=new ArrayList<DomicilioEntregaModel>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    String gravatModel = cursor.getString(1);

                    // A new Gson instance is built for each row.
                    DomicilioEntregaModel model = new Gson().fromJson(gravatModel, DomicilioEntregaModel.class);
                    // The comparison is called on the parsed value, so a null cliente argument
                    // never matches and is simply filtered out.
                    if (model.cliente.equals(cliente)) {
                        aL_model.add(model);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return aL_model;
    }
    /**
     * The cast throws ClassCastException when the argument is not a DomicilioEntregaModel.
     * Ordering is plain String.compareTo on domicilio, which compares UTF-16 code units, so
     * "Zapala" sorts before "avenida" because uppercase letters come first.
     */
    @Override
    public int compareTo(Object comparestu) {
        String compareage=((DomicilioEntregaModel)comparestu).domicilio;

        return this.domicilio.compareTo(compareage);


    }




    /**
     * Base-class data goes first via super, then the twelve strings of this class. codigo is
     * written between cliente and rws_lat, and the Parcel constructor repeats that position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(domicilio);
        parcel.writeString(localidad);
        parcel.writeString(provincia);
        parcel.writeString(pais);
        parcel.writeString(c_postal);
        parcel.writeString(cliente);
        parcel.writeString(codigo);
        parcel.writeString(rws_lat);
        parcel.writeString(rws_lng);

        parcel.writeString(flete);
        parcel.writeString(telefono_transporte);
        parcel.writeString(direccion_transporte);


    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel;
     * newArray lets typed arrays be unparceled.
     */
    public static final Parcelable.Creator<DomicilioEntregaModel> CREATOR =
            new Parcelable.Creator<DomicilioEntregaModel>() {
                public DomicilioEntregaModel createFromParcel(Parcel in) {
                    return new DomicilioEntregaModel(in);
                }

                public DomicilioEntregaModel[] newArray(int size) {
                    return new DomicilioEntregaModel[size];
                }
            };

    /**
     * super(parcel) must run first so the GenericModel fields are consumed before this class's
     * strings. Reading in any other order would shift every value into the wrong field.
     */
    public DomicilioEntregaModel(Parcel parcel) {

        super(parcel);
        domicilio = parcel.readString();
        localidad = parcel.readString();
        provincia = parcel.readString();
        pais = parcel.readString();
        c_postal = parcel.readString();
        cliente = parcel.readString();
        codigo = parcel.readString();

        rws_lat = parcel.readString();
        rws_lng = parcel.readString();

        flete = parcel.readString();
        telefono_transporte = parcel.readString();
        direccion_transporte = parcel.readString();

    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * codigo has a getter but no setter, and cliente has neither, so outside the class cliente is
     * set only by Gson or by unparceling.
     */
    public String getCPostal() {
        return c_postal;
    }

    public String getCodigo() {
        return codigo;
    }
    public String getDireccionTransporte() {
        return direccion_transporte;
    }

    public String getDomicilio() {
        return domicilio;
    }
    public String getFlete() {
        return flete;
    }

    public String getLocalidad() {
        return localidad;
    }

    public String getPais() {
        return pais;
    }

    public String getProvincia() {
        return provincia;
    }
    public String getRwsLat() {
        return rws_lat;
    }
    public String getRwsLng() {
        return rws_lng;
    }


    public String getTelefonoTransporte() {
        return telefono_transporte;
    }

    public void setCPostal(String c_postal) {
        this.c_postal = c_postal;
    }

    public void setDireccionTransporte(String direccion_transporte) {
        this.direccion_transporte = direccion_transporte;
    }
    public void setDomicilio(String domicilio) {
        this.domicilio = domicilio;
    }

    public void setFlete(String flete) {
        this.flete = flete;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }
    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public void setRwsLat(String rws_lat) {
        this.rws_lat = rws_lat;
    }

    public void setRwsLng(String rws_lng) {
        this.rws_lng = rws_lng;
    }
    public void setTelefonoTransporte(String telefono_transporte) {
        this.telefono_transporte = telefono_transporte;
    }

}
