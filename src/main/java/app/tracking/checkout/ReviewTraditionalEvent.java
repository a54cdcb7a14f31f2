/*
 * Tracks the traditional review screen. It keeps references to the repositories and builds its
 * data only when getData runs, so it reports their state at that moment. Any exception while
 * building gives an empty map.
 */
package app.tracking.checkout;

import com.mercadopago.android.px.tracking.internal.model.DiscountInfo;
import com.mercadopago.android.px.tracking.internal.model.ReviewAndConfirmData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import mappers.TrackingMapper;

import repository.CheckoutSettingsRepository;
import repository.DiscountRepository;
import repository.UserSelectionRepository;

import searchmappers.CustomItemMapper;

public final class ReviewTraditionalEvent extends TrackingEvent {
    public final Set<String> itemIds;
    public final UserSelectionRepository userSelection;
    public final CheckoutSettingsRepository settings;
    public final DiscountRepository discounts;

    public ReviewTraditionalEvent(Set<String> itemIds, UserSelectionRepository userSelection,
            CheckoutSettingsRepository settings, DiscountRepository discounts) {
        this.itemIds = itemIds;
        this.userSelection = userSelection;
        this.settings = settings;
        this.discounts = discounts;
    }

    @Override
    public final Map<String, Object> getData() {
        try {
            // Custom items come from the user selection, filtered by itemIds; items and total come
            // from the checkout preference, and the discount availability is negated from
            // isNotAvailableDiscount.
            return new ReviewAndConfirmData(new CustomItemMapper(this.itemIds, 1).fromUserSelection(this.userSelection), new TrackingMapper(1).map(this.settings.getCheckoutPreference().getItems()), this.settings.getCheckoutPreference().getTotalAmount(), DiscountInfo.with(this.discounts.getDiscount(), this.discounts.getCampaign(), !this.discounts.isNotAvailableDiscount())).toMap();
        } catch (Exception unused) {
            // E.g. a null checkout preference throws inside and the event sends no data at all
            // instead of failing.
            return new HashMap<>();
        }
    }

    @Override
    public final String getPath() {
        return "/px_checkout/review/traditional";
    }
}
