// Stand-in for the MercadoPago checkout SDK's tracking model SelectMethodData (com.mercadopago.android.px,
// served by no public registry): the payment method selection screen.
package com.mercadopago.android.px.tracking.internal.model;

import java.math.BigDecimal;
import java.util.List;

public class SelectMethodData extends TrackingMapModel {
    public final List<?> availableMethods;
    public final List<ItemInfo> items;
    public final BigDecimal totalAmount;

    public SelectMethodData(List<?> availableMethods, List<ItemInfo> items, BigDecimal totalAmount) {
        this.availableMethods = availableMethods;
        this.items = items;
        this.totalAmount = totalAmount;
    }
}
