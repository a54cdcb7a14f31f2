/*
 * Serializable model of an authorization notice with sixteen String fields, each bound to a JSON
 * key and each with a final getter. It can be built empty for Gson to fill, or filled completely
 * through the positional constructor.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AutorizacionModel implements Serializable {

    /**
     * Key casing varies: camel case for "autorizacionID" and "notificacionId", lowercase
     * elsewhere, and Gson matches keys exactly.
     */
    @SerializedName("autorizacionID")
    String autorizacionID;

    @SerializedName("title")
    String title;
    @SerializedName("subtitle")
    String subtitle;
    @SerializedName("empresa")
    String empresa;
    @SerializedName("estadoautoriza")
    String estadoautoriza;
    @SerializedName("notificar")
    String notificar;
    @SerializedName("numero")
    String numero;

    /**
     * Ids are held as strings, and nothing here checks that they are numeric.
     */
    @SerializedName("idpedido")
    String idpedido;
    @SerializedName("idusuario")
    String idusuario;
    @SerializedName("idcliente")
    String idcliente;
    @SerializedName("nombrecliente")
    String nombrecliente;
    @SerializedName("idvendedor")
    String idvendedor;
    @SerializedName("nombrevendedor")
    String nombrevendedor;

    @SerializedName("notificacionId")
    String notificacionId;
    @SerializedName("idinterno")
    String idinterno;

    @SerializedName("nombreempresa")
    String nombreempresa;


    /**
     * Arguments follow the field declaration order, which differs from the alphabetical order of
     * the getters; all are Strings, so a swapped pair compiles unnoticed.
     */
    public AutorizacionModel(String autorizacionID, String title, String subtitle, String empresa, String estadoautoriza, String notificar, String numero, String idpedido, String idusuario, String idcliente, String nombrecliente, String idvendedor, String nombrevendedor, String notificacionId, String idinterno, String nombreempresa) {
        this.autorizacionID = autorizacionID;
        this.title = title;
        this.subtitle = subtitle;
        this.empresa = empresa;
        this.estadoautoriza = estadoautoriza;
        this.notificar = notificar;
        this.numero = numero;
        this.idpedido = idpedido;
        this.idusuario = idusuario;
        this.idcliente = idcliente;
        this.nombrecliente = nombrecliente;
        this.idvendedor = idvendedor;
        this.nombrevendedor = nombrevendedor;
        this.notificacionId = notificacionId;
        this.idinterno = idinterno;
        this.nombreempresa = nombreempresa;
    }

    /**
     * Leaves every field null until Gson or package code fills it; the fields are package-private,
     * so classes in modelos can also set them directly.
     */
    public AutorizacionModel() {

    }

    public final String getAutorizacionID() {
        return this.autorizacionID;
    }

    public final String getEmpresa() {
        return this.empresa;
    }

    public final String getEstadoautoriza() {
        return this.estadoautoriza;
    }

    public final String getIdcliente() {
        return this.idcliente;
    }

    public final String getIdinterno() {
        return this.idinterno;
    }

    public final String getIdpedido() {
        return this.idpedido;
    }

    public final String getIdusuario() {
        return this.idusuario;
    }

    public final String getIdvendedor() {
        return this.idvendedor;
    }

    public final String getNombrecliente() {
        return this.nombrecliente;
    }

    public final String getNombreempresa() {
        return this.nombreempresa;
    }

    public final String getNombrevendedor() {
        return this.nombrevendedor;
    }

    public final String getNotificacionId() {
        return this.notificacionId;
    }

    public final String getNotificar() {
        return this.notificar;
    }

    public final String getNumero() {
        return this.numero;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getTitle() {
        return this.title;
    }
}
