// Stand-in for the MercadoPago checkout SDK's BusinessPayment (model) (com.mercadopago.android.px, served by no public
// registry): a payment whose result screen the business draws.
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class BusinessPayment implements IPayment, Serializable {
    private final String paymentStatus;
    private final String title;

    public BusinessPayment(String paymentStatus, String title) {
        this.paymentStatus = paymentStatus;
        this.title = title;
    }

    @Override
    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getTitle() {
        return title;
    }
}
