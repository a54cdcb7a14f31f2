// Stand-in for the MercadoPago SDK's MercadoPagoError (com.mercadopago.android.px.model.exceptions,
// served by no public registry): what a cancelled checkout hands back.
package com.mercadopago.android.px.model.exceptions;

import java.io.Serializable;

public class MercadoPagoError implements Serializable {
    private final String message;
    private final boolean recoverable;

    public MercadoPagoError(String message, boolean recoverable) {
        this.message = message;
        this.recoverable = recoverable;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRecoverable() {
        return recoverable;
    }

    /** No payment is ever in process here. */
    public boolean isPaymentProcessing() {
        return false;
    }

    public boolean isInternalServerError() {
        return false;
    }

    public boolean isNoConnectivityError() {
        return false;
    }
}
