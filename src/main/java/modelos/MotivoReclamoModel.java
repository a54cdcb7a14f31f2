/*
 * Holds a complaint reason from JSON, with id, motivo and a Gson-parsed fecha; only id has a
 * setter and only motivo a getter.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class MotivoReclamoModel implements Serializable {

    @SerializedName("id")
    String id;
    @SerializedName("motivo")
    String motivo;
    @SerializedName("fecha")
    Date fecha;

    public  void setId(String id) {
        this.id = id;
    }

    public String getMotivo() {
        return motivo;
    }
}
