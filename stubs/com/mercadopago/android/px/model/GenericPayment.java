// Stand-in for the MercadoPago checkout SDK's GenericPayment (model) (com.mercadopago.android.px, served by no public
// registry): a payment made by a payment processor plugin.
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class GenericPayment implements IPayment, Serializable {
    private final String paymentStatus;

    public GenericPayment(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    @Override
    public String getPaymentStatus() {
        return paymentStatus;
    }
}
