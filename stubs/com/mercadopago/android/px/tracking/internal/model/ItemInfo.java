// Stand-in for the MercadoPago checkout SDK's tracking model ItemInfo (com.mercadopago.android.px,
// served by no public registry): one item being paid for.
package com.mercadopago.android.px.tracking.internal.model;

public class ItemInfo extends TrackingMapModel {
    public final String item;

    public ItemInfo(String item) {
        this.item = item;
    }
}
