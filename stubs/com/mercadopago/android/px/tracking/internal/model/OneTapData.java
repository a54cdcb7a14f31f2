// Stand-in for the MercadoPago checkout SDK's tracking model OneTapData (com.mercadopago.android.px,
// served by no public registry): the one tap screen.
package com.mercadopago.android.px.tracking.internal.model;

import com.mercadopago.android.px.preferences.CheckoutPreference;

import java.math.BigDecimal;
import java.util.List;

import repository.DiscountRepository;

public class OneTapData extends TrackingMapModel {
    public final int availableMethods;
    public final BigDecimal totalAmount;
    public final DiscountInfo discount;

    public OneTapData(int availableMethods, BigDecimal totalAmount, DiscountInfo discount) {
        this.availableMethods = availableMethods;
        this.totalAmount = totalAmount;
        this.discount = discount;
    }

    public static OneTapData createFrom(List<?> expressMetadata, CheckoutPreference checkoutPreference,
            DiscountRepository discountRepository) {
        return new OneTapData(expressMetadata != null ? expressMetadata.size() : 0,
                checkoutPreference.getTotalAmount(),
                DiscountInfo.with(discountRepository.getDiscount(), discountRepository.getCampaign(),
                        !discountRepository.isNotAvailableDiscount()));
    }
}
