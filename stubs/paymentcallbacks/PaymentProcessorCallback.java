// Stand-in for the MercadoPago checkout SDK's payment processor callback (served by no public
// registry; named here as the app's shrunken code names it): told how a processed payment ended.
package paymentcallbacks;

import com.mercadopago.android.px.model.Card;
import com.mercadopago.android.px.model.Payment;
import com.mercadopago.android.px.model.PaymentRecovery;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;

public interface PaymentProcessorCallback {
    void onPaymentSuccess(Payment payment);

    void onPaymentRecovery(PaymentRecovery paymentRecovery);

    void onError(MercadoPagoError error);

    void onCardSelected(Card card);
}
