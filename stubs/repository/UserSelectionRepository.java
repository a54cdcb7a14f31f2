// Stand-in for the MercadoPago checkout SDK's user selection repository (served by no public
// registry; named here as the app's shrunken code names it): what the payer has chosen so far.
package repository;

import com.mercadopago.android.px.model.Card;
import com.mercadopago.android.px.model.Issuer;
import com.mercadopago.android.px.model.PaymentMethod;

public interface UserSelectionRepository {
    Card getCard();

    PaymentMethod getPaymentMethod();

    Issuer getIssuer();
}
