/*
 * Stores one favourite entry: id, action, parent and position, company id, colour, two titles and
 * an access flag. It uses Java Serializable rather than Parcelable, and Gson maps its fields from
 * the annotated keys.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FavoritoModel implements Serializable {

    /**
     * acceso is not set by either constructor and has no accessor, so it stays false unless Gson
     * or deserialization sets it.
     */
    @SerializedName("acceso")
    boolean acceso;
    @SerializedName("id")
    String id;
    @SerializedName("accion")
    String accion;
    @SerializedName("posicion")
    String posicion;
    @SerializedName("idEmpresa")
    String idEmpresa;
    @SerializedName("padre")
    String padre;
    @SerializedName("titulo")
    String titulo;
    @SerializedName("color")
    String color;
    @SerializedName("tit_c")
    String tit_c;


    /**
     * Parameter order differs from field order: padre comes before posicion, and color before
     * titulo, so arguments must be passed in this signature's order.
     */
    public FavoritoModel(String id, String accion, String padre, String posicion, String idEmpresa,
                         String color, String titulo, String tit_c) {
        this.id = id;
        this.accion = accion;
        this.posicion = posicion;
        this.idEmpresa = idEmpresa;
        this.padre = padre;
        this.color = color;
        this.titulo = titulo;
        this.tit_c = tit_c;
    }

    /**
     * Leaves every String field null and acceso false, for Gson to fill.
     */
    public FavoritoModel() {

    }


    public String getAccion() {
        return accion;
    }

    public String getColor() {
        return color;
    }

    public String getIdEmpresa() {
        return idEmpresa;
    }

    public String getPadre() {
        return padre;
    }

    public String getPosicion() {
        return posicion;
    }

    public String getTitC() {
        return tit_c;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getId() {
        return id;
    }
}
