// Stand-in for the MercadoPago checkout SDK's tracking model DiscountInfo (com.mercadopago.android.px,
// served by no public registry): the discount applied, if any.
package com.mercadopago.android.px.tracking.internal.model;

public class DiscountInfo extends TrackingMapModel {
    public final String discount;
    public final String campaign;
    public final boolean available;

    public DiscountInfo(String discount, String campaign, boolean available) {
        this.discount = discount;
        this.campaign = campaign;
        this.available = available;
    }

    public static DiscountInfo with(Object discount, Object campaign, boolean available) {
        return new DiscountInfo(discount != null ? discount.toString() : null,
                campaign != null ? campaign.toString() : null, available);
    }
}
