/*
 * Holds a complaint report: its title, text, device info, contact details, reason, date, up to
 * three images, endpoint, user id, status and coordinates. It is Serializable so it can be passed
 * whole through Java serialization, and Gson can map it through the SerializedName keys. Apart
 * from the full constructor, only the id and the status can be changed after creation.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing
 * fields makes older serialized copies unreadable.
 */
public class ReclamoModel implements Serializable {

    @SerializedName("titulo")
    String titulo;
    @SerializedName("reclamo")
    String reclamo;
    @SerializedName("infocel")
    String infocel;
    @SerializedName("nombre")
    String nombre;
    @SerializedName("empresa")
    String empresa;
    @SerializedName("telefono")
    String telefono;
    @SerializedName("motivo")
    String motivo;
    /**
     * The date is stored as java.util.Date, which is mutable; getFecha returns the stored object
     * itself.
     */
    @SerializedName("fecha")
    Date fecha;
    @SerializedName("imagen1")
    String imagen1;
    @SerializedName("id")
    String id;
    @SerializedName("imagen2")
    String imagen2;
    @SerializedName("imagen3")
    String imagen3;
    @SerializedName("endPoint")
    String endPoint;
    @SerializedName("email")
    String email;
    @SerializedName("idUsuario")
    String idUsuario;
    @SerializedName("estado")
    String estado;
    @SerializedName("coordenadas")
    String coordenadas;



    /**
     * The parameter order differs from the field order: id comes first, empresa follows imagen3,
     * and fecha is last. Since sixteen parameters are Strings, swapping two arguments still
     * compiles and silently puts values into the wrong fields.
     */
    public ReclamoModel(String id, String titulo, String reclamo, String infocel, String nombre, String telefono, String imagen1, String imagen2, String imagen3, String empresa, String endPoint, String email, String idUsuario, String motivo, String estado, String coordenadas, Date fecha) {
        this.id = id;
        this.titulo = titulo;
        this.reclamo = reclamo;
        this.infocel = infocel;
        this.nombre = nombre;
        this.empresa = empresa;
        this.telefono = telefono;
        this.motivo = motivo;
        this.fecha = fecha;
        this.imagen1 = imagen1;
        this.imagen2 = imagen2;
        this.imagen3 = imagen3;
        this.endPoint = endPoint;
        this.email = email;
        this.idUsuario = idUsuario;
        this.estado = estado;
        this.coordenadas = coordenadas;
    }

    /**
     * Used when the object is built empty, as by Gson; every field then stays null until assigned.
     */
    public ReclamoModel() {
    }

    public String getCoordenadas() {
        return coordenadas;
    }

    public String getEmail() {
        return email;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Date getFecha() {
        return fecha;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public String getImagen1() {
        return imagen1;
    }

    public String getId() {
        return id;
    }

    public String getImagen2() {
        return imagen2;
    }

    public String getImagen3() {
        return imagen3;
    }

    public String getInfocel() {
        return infocel;
    }

    public String getMotivo() {
        return motivo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getReclamo() {
        return reclamo;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setId(String id) {
        this.id = id;
    }
}
