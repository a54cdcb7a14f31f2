/*
 * Serializable QR record holding id, empresa, idlocal, img, name, external_id and idmp strings,
 * mapped by Gson names.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MPQrModel implements Serializable {

    @SerializedName("id")
    String id;

    @SerializedName("empresa")
    String empresa;

    @SerializedName("idlocal")
    String idlocal;

    @SerializedName("img")
    String img;

    @SerializedName("name")
    String name;

    @SerializedName("external_id")
    String external_id;

    @SerializedName("idmp")
    String idmp;

    /**
     * Seven string parameters in field order, so a swapped pair still compiles.
     */
    public MPQrModel(String id, String empresa, String idlocal, String img, String name, String external_id, String idmp) {
        this.id = id;
        this.empresa = empresa;
        this.idlocal = idlocal;
        this.img = img;
        this.name = name;
        this.external_id = external_id;
        this.idmp = idmp;
    }

    public MPQrModel() {
    }

    /**
     * Only img, name and id have getters here; the other four fields are reached only through this
     * constructor or deserialization.
     */
    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
