// Stand-in for the MercadoPago checkout SDK's PaymentRecovery (model) (com.mercadopago.android.px, served by no public
// registry): what to ask the payer to recover a failed card payment.
package com.mercadopago.android.px.model;

import java.io.Serializable;

public class PaymentRecovery implements Serializable {
    private final String statusDetail;

    public PaymentRecovery(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public String getStatusDetail() {
        return statusDetail;
    }
}
