/*
 * Serializable snapshot of an order authorization query, filled either by Gson through the
 * SerializedName keys or by the all-arguments constructor, and read through final getters. Every
 * field is a String, including amounts and dates, so callers parse them themselves.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AutorizacionConsultaModel implements Serializable {

    /**
     * Gson matches keys case-sensitively, so "idPedido" and "estadoPedido" must keep that casing
     * while the other keys are lowercase.
     */
    @SerializedName("idPedido")
    String idPedido;
    @SerializedName("estadoPedido")
    String estadoPedido;
    @SerializedName("estadoautoriza")
    String estadoautoriza;
    @SerializedName("estadodetalle")
    String estadodetalle;
    @SerializedName("user")
    String user;
    @SerializedName("empresanombre")
    String empresanombre;
    @SerializedName("empresainterna")
    String empresainterna;

    @SerializedName("fecha")
    String fecha;
    /**
     * Kept as text, so its number format is whatever the source sends.
     */
    @SerializedName("importe")
    String importe;

    @SerializedName("cliente")
    String cliente;
    @SerializedName("clientenombre")
    String clientenombre;
    @SerializedName("numero")
    String numero;
    @SerializedName("editar")
    String editar;

    @SerializedName("moneda")
    String moneda;

    @SerializedName("remitir")
    private String remitir;

    /**
     * Bound to the key "data_remi", which differs from the "deta_remi" key that ActividadApiModel
     * uses.
     */
    @SerializedName("data_remi")
    private String data_remi;

    /**
     * Sixteen String parameters assigned by position; since they share one type, passing two in
     * the wrong order compiles and silently swaps the fields.
     */
    public AutorizacionConsultaModel(String idPedido, String estadoPedido, String estadoautoriza, String estadodetalle, String user, String empresanombre, String empresainterna, String fecha, String importe, String cliente, String clientenombre, String numero, String editar, String moneda, String remitir, String data_remi) {
        this.idPedido = idPedido;
        this.estadoPedido = estadoPedido;
        this.estadoautoriza = estadoautoriza;
        this.estadodetalle = estadodetalle;
        this.user = user;
        this.empresanombre = empresanombre;
        this.empresainterna = empresainterna;
        this.fecha = fecha;
        this.importe = importe;
        this.cliente = cliente;
        this.clientenombre = clientenombre;
        this.numero = numero;
        this.editar = editar;
        this.moneda = moneda;
        this.remitir = remitir;
        this.data_remi = data_remi;
    }

    public final String getCliente() {
        return this.cliente;
    }

    public final String getClientenombre() {
        return this.clientenombre;
    }

    public final String getEditar() {
        return this.editar;
    }

    public final String getEmpresainterna() {
        return this.empresainterna;
    }

    public final String getEmpresanombre() {
        return this.empresanombre;
    }

    public final String getEstadoPedido() {
        return this.estadoPedido;
    }

    public final String getEstadoautoriza() {
        return this.estadoautoriza;
    }

    public final String getEstadodetalle() {
        return this.estadodetalle;
    }

    public final String getFecha() {
        return this.fecha;
    }

    public final String getIdPedido() {
        return this.idPedido;
    }

    public final String getImporte() {
        return this.importe;
    }

    public final String getMoneda() {
        return this.moneda;
    }

    public final String getNumero() {
        return this.numero;
    }
}
