// Stand-in for the MercadoPago checkout SDK's PaymentMethod (com.mercadopago.android.px, served by no public
// registry): a payment method by id.
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class PaymentMethod implements Serializable {
    private final String id;

    public PaymentMethod(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
