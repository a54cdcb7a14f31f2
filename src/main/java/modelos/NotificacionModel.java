package modelos;

import bb.b_2;

import java.io.Serializable;
import java.util.Date;

public class NotificacionModel  implements Serializable, Comparable {

    @b_2("id")
    public String id;

    @b_2("endPoint")
    public String endPoint;

    @b_2("idGliser")
    public String idGliser;

    @b_2("titulo")
    public String titulo;

    @b_2("descripcion")
    public String descripcion;

    @b_2("html")
    public String html;

    @b_2("imagen")
    public String imagen;

    @b_2("idGliserEnvio")
    public String idGliserEnvio;

    @b_2("fechaCreada")
    public Date fechaCreada;

    @b_2("email")
    public String email;

    @b_2("notificar")
    public boolean notificar;

    @b_2("fechaEnviar")
    public String fechaEnviar;

    /**
     * Orders by fechaCreada ascending, so a sort puts the oldest first. Both dates must be
     * non-null. Any argument that is not a NotificacionModel makes the cast throw
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        NotificacionModel item = (NotificacionModel) o;
        return this.fechaCreada.compareTo(item.fechaCreada);
    }

    public NotificacionModel(){}

    /**
     * fechaCreada is the last parameter, after fechaEnviar, unlike the field order.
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
