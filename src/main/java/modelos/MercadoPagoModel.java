/*
 * Holds one Gson-mapped record with id, empresa, nombre and accesstoken strings, and no accessors
 * or constructors.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MercadoPagoModel implements Serializable {
    @SerializedName("id")
    String id;
    @SerializedName("empresa")
    String empresa;
    @SerializedName("nombre")
    String nombre;
    @SerializedName("accesstoken")
    String accesstoken;
}
