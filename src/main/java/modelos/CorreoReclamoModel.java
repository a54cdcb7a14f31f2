/*
 * Holds an id, a Date and an email string, Gson-mapped and Serializable, with package-level
 * fields.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CorreoReclamoModel implements Serializable {
    @SerializedName("id")
    String id;
    @SerializedName("fecha")
    Date fecha;
    @SerializedName("email")
    String email;
}
