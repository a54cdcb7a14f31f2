// Stand-in for the MercadoPago checkout SDK's tracking model ConfirmData (com.mercadopago.android.px, served by no public
// registry): the payment confirmed on review.
package com.mercadopago.android.px.tracking.internal.model;

import com.mercadopago.android.px.tracking.internal.events.ConfirmEvent;

public class ConfirmData extends TrackingMapModel {
    public final ConfirmEvent.ReviewType reviewType;
    public final AvailableMethod paymentMethod;

    public ConfirmData(ConfirmEvent.ReviewType reviewType, AvailableMethod paymentMethod) {
        this.reviewType = reviewType;
        this.paymentMethod = paymentMethod;
    }
}
