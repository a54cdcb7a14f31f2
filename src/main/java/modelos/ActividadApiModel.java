/*
 * Data model for an activity record read from JSON by Gson: SerializedName binds each field to a
 * JSON key, and final getters read the values. Because the class has a no-arg constructor, Gson
 * builds instances through it, so the field initializers stay as defaults when a key is missing.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActividadApiModel implements Serializable {

    /**
     * Gson calls this constructor, so the field initializers below run before JSON values
     * overwrite them.
     */
    public ActividadApiModel() {

    }

    public final String getNombre() {
        return nombre;
    }

    public final int getOperacion() {
        return this.operacion;
    }

    public final String getRemitir() {
        return this.remitir;
    }

    public final String getTitulo() {
        return this.titulo;
    }

    /**
     * Fields without an initializer stay null, or 0 for numbers, when their key is absent.
     */
    @SerializedName("identificador")
    String identificador;
    @SerializedName("cliente")
    String cliente;
    @SerializedName("empresa")
    String empresa;
    @SerializedName("nombre")
    String nombre;
    @SerializedName("estadoautoriza")
    String estadoautoriza;
    @SerializedName("estado")
    int estado;
    @SerializedName("titulo")
    String titulo;
    @SerializedName("fecha")
    String fecha;
    /**
     * importe, items and cantprod are doubles, while fecha and fechaentrega stay as raw strings
     * with no date parsing here.
     */
    @SerializedName("importe")
    double importe;
    @SerializedName("operacion")
    int operacion;
    @SerializedName("idweb")
    String idweb;
    @SerializedName("empresanombre")
    String empresanombre;
    /**
     * From here on, initializers supply defaults: empty strings, "0" for remitir and deta_remi,
     * "1" for moneda and 0 for the numbers.
     */
    @SerializedName("empresainterna")
    String empresainterna = "";
    @SerializedName("remitir")
    String remitir = "0";
    @SerializedName("deta_remi")
    String deta_remi = "0";
    @SerializedName("descrip")
    String descrip = "";
    /**
     * Gson still fills private fields, because it sets fields by reflection regardless of access.
     */
    @SerializedName("estadonom")
    private String estadonom = "";
    @SerializedName("colorback")
    private String colorback = "";
    @SerializedName("colorletra")
    private String colorletra = "";
    @SerializedName("moneda")
    String moneda = "1";
    @SerializedName("fechaentrega")
    String fechaentrega = "";
    @SerializedName("detalleentregas")
    int detalleentregas = 0;
    @SerializedName("items")
    double items = 0;
    @SerializedName("cobrar")
    String cobrar = "";
    @SerializedName("cantprod")
    double cantprod = 0;

    public final double getCantprod() {
        return this.cantprod;
    }

    public final String getCliente() {
        return this.cliente;
    }

    public final String getCobrar() {
        return this.cobrar;
    }

    public final String getColorback() {
        return this.colorback;
    }

    public final String getColorletra() {
        return this.colorletra;
    }

    public final String getDescrip() {
        return this.descrip;
    }

    /**
     * The getter name drops the underscore that the field and the JSON key deta_remi both use.
     */
    public final String getDetaRemi() {
        return this.deta_remi;
    }

    public final int getDetalleentregas() {
        return this.detalleentregas;
    }

    public final String getEmpresa() {
        return this.empresa;
    }

    public final String getEmpresainterna() {
        return this.empresainterna;
    }

    public final String getEmpresanombre() {
        return this.empresanombre;
    }

    public final int getEstado() {
        return this.estado;
    }

    public final String getEstadoautoriza() {
        return this.estadoautoriza;
    }

    public final String getEstadonom() {
        return this.estadonom;
    }

    public final String getFecha() {
        return this.fecha;
    }

    public final String getFechaentrega() {
        return this.fechaentrega;
    }

    public final String getIdweb() {
        return this.idweb;
    }

    public final double getImporte() {
        return this.importe;
    }

    public final double getItems() {
        return this.items;
    }

    public final String getMoneda() {
        return this.moneda;
    }
}
