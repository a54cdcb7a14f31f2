// Stand-in for the MercadoPago checkout SDK's tracking model ApiErrorData (com.mercadopago.android.px,
// served by no public registry): an error of the payments API.
package com.mercadopago.android.px.tracking.internal.model;

import com.mercadopago.android.px.model.exceptions.MercadoPagoError;

public class ApiErrorData extends TrackingMapModel {
    public final String message;
    public final boolean recoverable;

    public ApiErrorData(MercadoPagoError error) {
        this.message = error != null ? error.getMessage() : null;
        this.recoverable = error != null && error.isRecoverable();
    }
}
