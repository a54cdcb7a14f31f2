/*
 * Tracks payment method selection in one of two forms. The card constructor sets type 0, keeping
 * the card for a cvv path and a map of payment method and card ids. The search constructor sets
 * type 1 and builds the whole data map at once from the item's children, the preference items and
 * the total, with the item id as the path segment.
 */
package app.tracking.checkout;

import adaptadores.StringViewUtils;

import com.mercadopago.android.px.model.Card;
import com.mercadopago.android.px.model.PaymentMethodSearch;
import com.mercadopago.android.px.model.PaymentMethodSearchItem;
import com.mercadopago.android.px.preferences.CheckoutPreference;
import com.mercadopago.android.px.tracking.internal.model.SelectMethodData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mappers.TrackingMapper;

import searchmappers.PaymentMethodSearchItemMapper;

public final class CardSelectionEvent extends TrackingEvent {
    public final int type;
    public final String methodId;
    /**
     * Holds a Card for type 0 and a Map for type 1; getData casts by type.
     */
    public final Object payload;

    public CardSelectionEvent(Card card, String methodId) {
        this.type = 0;
        this.payload = card;
        this.methodId = methodId;
    }

    public CardSelectionEvent(PaymentMethodSearch search, PaymentMethodSearchItem item, CheckoutPreference checkoutPreference) {
        this.type = 1;
        // The item's id becomes the path segment; its children supply the listed options.
        this.methodId = item.getId();
        List<PaymentMethodSearchItem> children = item.getChildren();
        // The map is built once here, so later changes to the search or preference are not seen in
        // getData.
        this.payload = new SelectMethodData(new PaymentMethodSearchItemMapper(1, search).map(children), new TrackingMapper(1).map(
        checkoutPreference.getItems()), checkoutPreference.getTotalAmount()).toMap();
    }

    @Override
    public final Map getData() {
        Map hashMap;
        switch (this.type) {
            case 0:
                Card card = (Card) this.payload;
                // A missing card or a card with no payment method gives an empty map rather than
                // partial data.
                if (card == null || card.getPaymentMethod() == null) {
                    hashMap = new HashMap();
                } else {
                    hashMap = new HashMap();
                    hashMap.put("payment_method_id", card.getPaymentMethod().getId());
                    hashMap.put("card_id", card.getId());
                }
                return hashMap;
            default:
                // The stored map itself is returned, so entries that track adds go into it.
                return (Map) this.payload;
        }
    }

    @Override
    public final String getPath() {
        switch (this.type) {
            case 0:
                return StringViewUtils.concat3("/px_checkout/payments/select_method/", this.methodId, "/cvv");
            default:
                // Unlike the card form, this path has no trailing segment.
                return StringViewUtils.concat("/px_checkout/payments/select_method/", this.methodId);
        }
    }
}
