// Stand-in for the MercadoPago checkout SDK's tracking model AvailableBanks (com.mercadopago.android.px,
// served by no public registry): the banks offered for a card.
package com.mercadopago.android.px.tracking.internal.model;

import java.util.List;

public class AvailableBanks extends TrackingMapModel {
    public final int count;

    public AvailableBanks(List<?> issuers) {
        this.count = issuers != null ? issuers.size() : 0;
    }
}
