/*
 * Tracks the select-method screen. The constructor maps the custom search items and then the
 * search groups into one list, keeping that order, and maps the preference items and total.
 * getData wraps the three in SelectMethodData and returns its map.
 */
package app.tracking.checkout;

import com.mercadopago.android.px.model.PaymentMethodSearch;
import com.mercadopago.android.px.preferences.CheckoutPreference;
import com.mercadopago.android.px.tracking.internal.model.ItemInfo;
import com.mercadopago.android.px.tracking.internal.model.SelectMethodData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mappers.TrackingMapper;

import searchmappers.CustomItemMapper;
import searchmappers.PaymentMethodSearchItemMapper;

public final class PaymentMethodSelectionEvent extends TrackingEvent {
    public final ArrayList searchItems;
    public final List<ItemInfo> items;
    public final BigDecimal totalAmount;

    public PaymentMethodSelectionEvent(PaymentMethodSearch paymentMethodSearch, Set<String> set, CheckoutPreference checkoutPreference) {
        // Custom items come first, so they lead the group items in the tracked list.
        this.searchItems = new ArrayList<>(new CustomItemMapper(set, 0).map(paymentMethodSearch.getCustomSearchItems()));
        this.searchItems.addAll(new PaymentMethodSearchItemMapper(1, paymentMethodSearch).map(paymentMethodSearch.getGroups()));
        this.items = new TrackingMapper(1).map(checkoutPreference.getItems());
        this.totalAmount = checkoutPreference.getTotalAmount();
    }

    @Override
    public final Map<String, Object> getData() {
        // A new map is built on each call from the fields stored at construction.
        return new SelectMethodData(this.searchItems, this.items, this.totalAmount).toMap();
    }

    @Override
    public final String getPath() {
        return "/px_checkout/payments/select_method";
    }
}
