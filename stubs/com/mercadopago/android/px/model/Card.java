// Stand-in for the MercadoPago checkout SDK's Card (com.mercadopago.android.px, served by no public
// registry): a saved card and its payment method.
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class Card implements Serializable {
    private final String id;
    private final PaymentMethod paymentMethod;

    public Card(String id, PaymentMethod paymentMethod) {
        this.id = id;
        this.paymentMethod = paymentMethod;
    }

    public String getId() {
        return id;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }
}
