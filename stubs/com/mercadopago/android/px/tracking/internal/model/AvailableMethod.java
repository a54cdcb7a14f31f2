// Stand-in for the MercadoPago checkout SDK's tracking model AvailableMethod (com.mercadopago.android.px,
// served by no public registry): a payment method offered to the payer.
package com.mercadopago.android.px.tracking.internal.model;

public class AvailableMethod extends TrackingMapModel {
    public final String paymentMethodId;
    public final String paymentMethodType;

    public AvailableMethod(String paymentMethodId, String paymentMethodType) {
        this.paymentMethodId = paymentMethodId;
        this.paymentMethodType = paymentMethodType;
    }
}
