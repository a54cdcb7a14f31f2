// Stand-in for the MercadoPago checkout SDK's saved-item mapper (served by no public registry; named
// here as the app's shrunken code names it): saved cards and accounts as tracking models.
package searchmappers;

import com.mercadopago.android.px.model.Card;
import com.mercadopago.android.px.model.PaymentMethod;
import com.mercadopago.android.px.model.PaymentMethodSearchItem;
import com.mercadopago.android.px.tracking.internal.model.AvailableMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import repository.UserSelectionRepository;

public class CustomItemMapper {
    /** Ids of the cards that need no security code. */
    public final Set<String> cardsWithEsc;
    public final int kind;

    public CustomItemMapper(Set<String> cardsWithEsc, int kind) {
        this.cardsWithEsc = cardsWithEsc;
        this.kind = kind;
    }

    public List<AvailableMethod> map(List<PaymentMethodSearchItem> items) {
        List<AvailableMethod> result = new ArrayList<>();
        if (items != null) {
            for (PaymentMethodSearchItem item : items) {
                result.add(new AvailableMethod(item.getId(), "custom"));
            }
        }
        return result;
    }

    public AvailableMethod fromUserSelection(UserSelectionRepository userSelection) {
        PaymentMethod paymentMethod = userSelection.getPaymentMethod();
        Card card = userSelection.getCard();
        return new AvailableMethod(paymentMethod != null ? paymentMethod.getId() : null,
                card != null ? "card" : null);
    }
}
