// Stand-in for the MercadoPago checkout SDK's tracking model ReviewAndConfirmData (com.mercadopago.android.px,
// served by no public registry): the review and confirm screen.
package com.mercadopago.android.px.tracking.internal.model;

import java.math.BigDecimal;
import java.util.List;

public class ReviewAndConfirmData extends TrackingMapModel {
    public final AvailableMethod paymentMethod;
    public final List<ItemInfo> items;
    public final BigDecimal totalAmount;
    public final DiscountInfo discount;

    public ReviewAndConfirmData(AvailableMethod paymentMethod, List<ItemInfo> items, BigDecimal totalAmount, DiscountInfo discount) {
        this.paymentMethod = paymentMethod;
        this.items = items;
        this.totalAmount = totalAmount;
        this.discount = discount;
    }
}
