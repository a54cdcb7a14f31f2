/*
 * Holds one entry of a most-bought products list, filled by Gson from JSON; only the description
 * and the integer link can be read back.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

public class ProductoMasComprado {

    @SerializedName("codigo")
    private String codigo;
    @SerializedName("detalle")
    private String detalle;
    @SerializedName("orden")
    private int orden ;
    @SerializedName("link")
    private int link ;

    public String getDetalle() {
        return detalle;
    }

    public int getLink() {
        return link;
    }

}
