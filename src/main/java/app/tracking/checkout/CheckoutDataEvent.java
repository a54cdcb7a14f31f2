/*
 * Tracks checkout steps by type. Type 0 carries a discount repository and reports its discount,
 * type 1 carries a one-tap data map, and any other type reports terms and conditions with empty
 * data. The list constructor always makes type 1 and builds the map at once.
 */
package app.tracking.checkout;

import com.mercadopago.android.px.preferences.CheckoutPreference;
import com.mercadopago.android.px.tracking.internal.model.DiscountInfo;
import com.mercadopago.android.px.tracking.internal.model.OneTapData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import repository.DiscountRepository;

public final class CheckoutDataEvent extends TrackingEvent {
    public final int type;
    public final Object payload;

    /**
     * The payload must match the type: a DiscountRepository for 0, a Map for 1, or getData throws
     * a ClassCastException.
     */
    public CheckoutDataEvent(int i, Object payload) {
        this.type = i;
        this.payload = payload;
    }

    public CheckoutDataEvent(List list, CheckoutPreference checkoutPreference, DiscountRepository discountRepository) {
        this.type = 1;
        // The data is built here, so it reflects the list and repositories at construction.
        this.payload = OneTapData.createFrom(list, checkoutPreference, discountRepository).toMap();
    }

    @Override
    public final String getPath() {
        switch (this.type) {
            case 0:
                return "/px_checkout/payments/applied_discount";
            case 1:
                return "/px_checkout/review/one_tap";
            default:
                return "/px_checkout/payments/terms_and_conditions";
        }
    }

    @Override
    public final Map getData() {
        switch (this.type) {
            case 0:
                {
                    HashMap hashMap = new HashMap<>();
                    DiscountRepository discounts = (DiscountRepository) this.payload;
                    // The availability flag is the negation of isNotAvailableDiscount, so an
                    // unavailable discount is sent as false.
                    hashMap.put("discount", DiscountInfo.with(discounts.getDiscount(), discounts.getCampaign(), !discounts.isNotAvailableDiscount()).toMap());
                    return hashMap;
                }
            case 1:
                return (Map) this.payload;
            default:
                // Types other than 0 and 1 send a fresh empty map.
                return new HashMap<>();
        }
    }
}
