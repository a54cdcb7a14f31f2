// Stand-in for the MercadoPago checkout SDK's tracking model PayerCostInfoList (com.mercadopago.android.px,
// served by no public registry): the installments options shown.
package com.mercadopago.android.px.tracking.internal.model;

import com.mercadopago.android.px.model.PayerCost;

import java.util.ArrayList;
import java.util.List;

public class PayerCostInfoList extends TrackingMapModel {
    public final List<Integer> availableInstallments = new ArrayList<>();

    public PayerCostInfoList(List<PayerCost> payerCosts) {
        if (payerCosts != null) {
            for (PayerCost payerCost : payerCosts) {
                availableInstallments.add(payerCost.getInstallments());
            }
        }
    }
}
