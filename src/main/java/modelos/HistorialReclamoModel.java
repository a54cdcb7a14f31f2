package modelos;

import bb.b_2;

import java.io.Serializable;
import java.util.Date;

public class HistorialReclamoModel implements Serializable {

    @b_2("id")
    String id;
    @b_2("detalle")
    String detalle;
    @b_2("fecha")
    Date fecha;
    @b_2("email")
    String email;
    @b_2("urlMultimedia")
    String urlMultimedia;

    /**
     * id starts empty and is expected to be filled in later through setId.
     */
    public HistorialReclamoModel(String detalle, String urlMultimedia, String email, Date fecha){
        this.id = "";
        this.detalle = detalle;
        this.fecha = fecha;
        this.email = email;
        this.urlMultimedia = urlMultimedia;
    }

    /**
     * Leaves every field null, including fecha.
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
