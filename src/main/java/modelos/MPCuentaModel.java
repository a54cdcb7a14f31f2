/*
 * Serializable account record of eight Gson-mapped strings. It covers the accesstoken, publickey,
 * client_id and client_secret credential fields together with an id, empresa, nombre and
 * descripcion.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MPCuentaModel implements Serializable {

    @SerializedName("id")
    String id;

    @SerializedName("accesstoken")
    String accesstoken;

    @SerializedName("publickey")
    String publickey;

    @SerializedName("empresa")
    String empresa;

    @SerializedName("nombre")
    String nombre;

    @SerializedName("client_id")
    String client_id;

    @SerializedName("client_secret")
    String client_secret;

    @SerializedName("descripcion")
    String descripcion;

    /**
     * The arguments follow the field order. client_id and client_secret are adjacent strings, so
     * swapping them still compiles but mixes the two values up.
     */
    public MPCuentaModel(String id, String accesstoken, String publickey, String empresa, String nombre, String client_id, String client_secret, String descripcion) {
        this.id = id;
        this.accesstoken = accesstoken;
        this.publickey = publickey;
        this.empresa = empresa;
        this.nombre = nombre;
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.descripcion = descripcion;
    }

    /**
     * Leaves every field null for deserialization.
     */
    public MPCuentaModel() {
    }

    public String getPublickey() {
        return publickey;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Returns client_secret; the getter is camel-cased while the Gson key keeps the underscore.
     */
    public String getClientSecret() {
        return client_secret;
    }

    public String getClientId() {
        return client_id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    /**
     * empresa has no getter in this class.
     */
    public String getId() {
        return id;
    }
}
