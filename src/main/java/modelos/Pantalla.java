/*
 * Holds a Gson-mapped record of id, empresa, nombre, botones and anterior strings, with no
 * accessors.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pantalla  implements Serializable {

    @SerializedName("id")
    String id;
    @SerializedName("empresa")
    String empresa;
    @SerializedName("nombre")
    String nombre;
    @SerializedName("botones")
    String botones;
    @SerializedName("anterior")
    String anterior;
}
