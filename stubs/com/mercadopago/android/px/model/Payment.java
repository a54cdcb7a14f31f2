// Stand-in for the MercadoPago SDK's Payment (com.mercadopago.android.px.model, served by no public
// registry): the result of a card payment. No checkout runs in this build, so no payment is ever
// made; a Payment built without a status is an unpaid ("rejected") one.
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class Payment implements Serializable {
    private final Long id;
    private final String paymentStatus;

    public Payment() {
        this(null, "rejected");
    }

    public Payment(Long id, String paymentStatus) {
        this.id = id;
        this.paymentStatus = paymentStatus;
    }

    public Long getId() {
        return id;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }
}
