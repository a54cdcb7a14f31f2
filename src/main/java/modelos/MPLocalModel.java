package modelos;

import bb.b_2;

import java.io.Serializable;

/**
 * Store record. idmercadopago and empresa have no getters and can only be read from within this
 * package.
 */
public class MPLocalModel implements Serializable {

    @b_2("id")
    String id;

    @b_2("idmercadopago")
    String idmercadopago;

    @b_2("empresa")
    String empresa;

    @b_2("local")
    String local;

    @b_2("store_id")
    String store_id;

    public MPLocalModel(String id, String idmercadopago, String empresa, String local, String store_id) {
        this.id = id;
        this.idmercadopago = idmercadopago;
        this.empresa = empresa;
        this.local = local;
        this.store_id = store_id;
    }

    /**
     * Leaves every field null.
     */
    public MPLocalModel() {
    }

    public String getLocal() {
        return local;
    }

    public String getStoreId() {
        return store_id;
    }

    public String getId() {
        return id;
    }
}
