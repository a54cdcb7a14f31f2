/*
 * Serializable record that ties a local to a store through an id, an idmercadopago value, an
 * empresa and a store_id, all as Gson-mapped strings.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MPLocalModel implements Serializable {

    @SerializedName("id")
    String id;

    @SerializedName("idmercadopago")
    String idmercadopago;

    @SerializedName("empresa")
    String empresa;

    @SerializedName("local")
    String local;

    @SerializedName("store_id")
    String store_id;

    /**
     * Five string arguments in field order, so the compiler cannot catch a swapped pair.
     */
    public MPLocalModel(String id, String idmercadopago, String empresa, String local, String store_id) {
        this.id = id;
        this.idmercadopago = idmercadopago;
        this.empresa = empresa;
        this.local = local;
        this.store_id = store_id;
    }

    public MPLocalModel() {
    }

    public String getLocal() {
        return local;
    }

    /**
     * Exposes store_id under a camel-case name; empresa and idmercadopago have no getters here.
     */
    public String getStoreId() {
        return store_id;
    }

    public String getId() {
        return id;
    }
}
