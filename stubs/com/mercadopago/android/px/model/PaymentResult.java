// Stand-in for the MercadoPago checkout SDK's PaymentResult (model) (com.mercadopago.android.px, served by no public
// registry): the outcome of a checkout, shown on the result screen.
package com.mercadopago.android.px.model;

import java.io.Serializable;

/**
 * Holds only the payment data, status and status detail; the SDK's PaymentResult and its builder
 * also carry other values, such as the payment id.
 */
public class PaymentResult implements Serializable {
    private final Object paymentData;
    private final String paymentStatus;
    private final String paymentStatusDetail;

    private PaymentResult(Builder builder) {
        paymentData = builder.paymentData;
        paymentStatus = builder.paymentStatus;
        paymentStatusDetail = builder.paymentStatusDetail;
    }

    public Object getPaymentData() {
        return paymentData;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPaymentStatusDetail() {
        return paymentStatusDetail;
    }

    public static class Builder {
        private Object paymentData;
        private String paymentStatus;
        private String paymentStatusDetail;

        public Builder setPaymentData(Object paymentData) {
            this.paymentData = paymentData;
            return this;
        }

        public Builder setPaymentStatus(String paymentStatus) {
            this.paymentStatus = paymentStatus;
            return this;
        }

        public Builder setPaymentStatusDetail(String paymentStatusDetail) {
            this.paymentStatusDetail = paymentStatusDetail;
            return this;
        }

        public PaymentResult build() {
            return new PaymentResult(this);
        }
    }
}
