package app.tracking.checkout;

import com.mercadopago.android.px.internal.datasource.r_2;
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

/**
 * Dependencies are kept and read only when getData runs, so the data reflects their state at that
 * moment.
 */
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
            // Any failure while building, such as a null value or a repository of another type,
            // yields empty data instead of an exception.
            return new ReviewAndConfirmData(new CustomItemMapper(this.itemIds, 1).fromUserSelection(this.userSelection), new TrackingMapper(1).map(((r_2) this.settings).d().getItems()), ((r_2) this.settings).d().getTotalAmount(), DiscountInfo.with(((com.mercadopago.android.px.internal.datasource.c_2) this.discounts).K0(), ((com.mercadopago.android.px.internal.datasource.c_2) this.discounts).J0(), !((com.mercadopago.android.px.internal.datasource.c_2) this.discounts).N0())).toMap();
        } catch (Exception unused) {
            return new HashMap<>();
        }
    }

    @Override
    public final String getPath() {
        return "/px_checkout/review/traditional";
    }
}
