// Stand-in for the MercadoPago checkout SDK's payment listener (served by no public registry; named here as the
// app's shrunken code names it): told how a payment ended.
package paymentflow;

import com.mercadopago.android.px.model.Card;
import com.mercadopago.android.px.model.Payment;
import com.mercadopago.android.px.model.PaymentRecovery;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;

public interface PaymentListener {
    void onPaymentFinished(Payment payment);

    void onCardRequired(Card card);

    void onPaymentError(MercadoPagoError error);

    void onPaymentRecovery(PaymentRecovery paymentRecovery);
}
