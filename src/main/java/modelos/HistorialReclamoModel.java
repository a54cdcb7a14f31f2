/*
 * Serializable, Gson-mapped history entry holding an id, a detail text, a date, an email and a
 * media URL.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class HistorialReclamoModel implements Serializable {

    @SerializedName("id")
    String id;
    @SerializedName("detalle")
    String detalle;
    @SerializedName("fecha")
    Date fecha;
    @SerializedName("email")
    String email;
    @SerializedName("urlMultimedia")
    String urlMultimedia;

    /**
     * Starts id as an empty string; setId is the only member here that changes it afterwards.
     */
    public HistorialReclamoModel(String detalle, String urlMultimedia, String email, Date fecha){
        this.id = "";
        this.detalle = detalle;
        this.fecha = fecha;
        this.email = email;
        this.urlMultimedia = urlMultimedia;
    }

    /**
     * Leaves every field null, for deserializers that fill the fields directly.
     */
    public HistorialReclamoModel(){}

    public String getDetalle() {
        return detalle;
    }

    public Date getFecha() {
        return fecha;
    }

    public String getEmail() {
        return email;
    }

    public String getUrlMultimedia() {
        return urlMultimedia;
    }

    public void setId(String id) {
        this.id = id;
    }
}
