/*
 * Holds one notification record that Gson maps from JSON, with text, HTML, image, recipient and
 * send fields. compareTo orders records by creation date, oldest first. The full constructor sets
 * every field, and the empty one leaves them at Java defaults.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class NotificacionModel  implements Serializable, Comparable {

    @SerializedName("id")
    public String id;

    @SerializedName("endPoint")
    public String endPoint;

    @SerializedName("idGliser")
    public String idGliser;

    @SerializedName("titulo")
    public String titulo;

    @SerializedName("descripcion")
    public String descripcion;

    @SerializedName("html")
    public String html;

    @SerializedName("imagen")
    public String imagen;

    @SerializedName("idGliserEnvio")
    public String idGliserEnvio;

    @SerializedName("fechaCreada")
    public Date fechaCreada;

    @SerializedName("email")
    public String email;

    @SerializedName("notificar")
    public boolean notificar;

    @SerializedName("fechaEnviar")
    public String fechaEnviar;

    /**
     * Casts the argument, so comparing with anything other than a NotificacionModel throws
     * ClassCastException. Both fechaCreada values must be non-null, since Date.compareTo
     * dereferences them.
     */
    @Override
    public int compareTo(Object o) {
        NotificacionModel item = (NotificacionModel) o;
        return this.fechaCreada.compareTo(item.fechaCreada);
    }

    public NotificacionModel(){}

    /**
     * The argument order differs from the field order: email, notificar and fechaEnviar come
     * before fechaCreada, which is last.
     */
    public NotificacionModel(String id, String endPoint, String idGliser, String titulo, String descripcion, String html, String imagen, String idGliserEnvio, String email,  boolean  notificar, String fechaEnviar,Date fechaCreada) {
        this.id = id;
        this.endPoint = endPoint;
        this.idGliser = idGliser;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.html = html;
        this.imagen = imagen;
        this.idGliserEnvio = idGliserEnvio;
        this.fechaCreada=fechaCreada;
        this.email=email;
        this.notificar=notificar;
        this.fechaEnviar=fechaEnviar;
    }
}
