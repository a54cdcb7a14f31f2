/*
 * Tracks the installments step. The constructor keeps the payer costs and reads the card, payment
 * method and issuer from the user selection at that moment. getData merges payment method data,
 * card id and issuer id when each is present, then always adds the payer cost list.
 */
package app.tracking.checkout;

import com.mercadopago.android.px.model.Card;
import com.mercadopago.android.px.model.Issuer;
import com.mercadopago.android.px.model.PayerCost;
import com.mercadopago.android.px.model.PaymentMethod;
import com.mercadopago.android.px.tracking.internal.model.PayerCostInfoList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mappers.TrackingMapper;

import repository.UserSelectionRepository;

public final class InstallmentsEvent extends TrackingEvent {
    public final Card card;
    public final List<PayerCost> payerCosts;
    public final Issuer issuer;
    public final PaymentMethod paymentMethod;

    public InstallmentsEvent(List<PayerCost> list, UserSelectionRepository userSelection) {
        this.payerCosts = list;
        // Read once; later changes to the selection are not seen by this event.
        this.card = userSelection.getCard();
        this.paymentMethod = userSelection.getPaymentMethod();
        this.issuer = userSelection.getIssuer();
    }

    @Override
    public final Map<String, Object> getData() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Each missing part is left out of the map instead of sent as null.
        if (this.paymentMethod != null) {
            new TrackingMapper(2);
            hashMap.putAll(TrackingMapper.fromPaymentMethod(this.paymentMethod).toMap());
        }
        if (this.card != null) {
            hashMap.put("card_id", this.card.getId());
        }
        if (this.issuer != null) {
            hashMap.put("issuer_id", this.issuer.getId());
        }
        // Added last, so its keys overwrite any same-named keys put before.
        hashMap.putAll(new PayerCostInfoList(this.payerCosts).toMap());
        return hashMap;
    }

    @Override
    public final String getPath() {
        return "/px_checkout/payments/installments";
    }
}
