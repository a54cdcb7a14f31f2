// Stand-in for the MercadoPago checkout SDK's IdentificationType (com.mercadopago.android.px, served
// by no public registry): a kind of identity document (DNI, CUIT, ...).
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class IdentificationType implements Serializable {
    private String id;

    public String getId() {
        return id;
    }
}
