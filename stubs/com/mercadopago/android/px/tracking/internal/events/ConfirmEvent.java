// Stand-in for the MercadoPago checkout SDK's confirm tracking event (com.mercadopago.android.px, served by no public
// registry): sent when the payer confirms the payment.
package com.mercadopago.android.px.tracking.internal.events;

import com.mercadopago.android.px.tracking.internal.model.ConfirmData;

import java.util.Map;

public class ConfirmEvent {
    public final ConfirmData data;

    public ConfirmEvent(ConfirmData data) {
        this.data = data;
    }

    public String getPath() {
        return "/px_checkout/review/confirm";
    }

    public Map<String, Object> getData() {
        return data.toMap();
    }

    /** Builds the event's data; tracking is sent nowhere in this build. */
    public void track() {
        getPath();
        getData();
    }

    public enum ReviewType {
        ONE_TAP,
        TRADITIONAL
    }
}
