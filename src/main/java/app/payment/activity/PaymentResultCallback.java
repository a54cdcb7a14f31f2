/*
 * Turns payment processor outcomes into the activity's result and closes it. A payment sets code
 * 200 with extra_payment, a recovery sets 500 with extra_recovery, and both then call finish.
 * Errors go to ErrorUtil, and card selection does nothing.
 */
package app.payment.activity;

import android.content.Intent;

import com.mercadopago.android.px.internal.features.plugins.PaymentProcessorActivity;
import com.mercadopago.android.px.model.Card;
import com.mercadopago.android.px.model.Payment;
import com.mercadopago.android.px.model.PaymentRecovery;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;

import errorhandling.ErrorUtil;

import paymentcallbacks.PaymentProcessorCallback;

public final class PaymentResultCallback implements PaymentProcessorCallback {
  public final PaymentProcessorActivity activity;

  public PaymentResultCallback(PaymentProcessorActivity paymentProcessorActivity) {
    this.activity = paymentProcessorActivity;
  }

  @Override
  public void onPaymentSuccess(Payment payment) {
    Intent intent = new Intent();
    intent.putExtra("extra_payment", payment);
    // The result must be set before finish so the caller receives the payment.
    this.activity.setResult(200, intent);
    this.activity.finish();
  }

  @Override
  public void onPaymentRecovery(PaymentRecovery paymentRecovery) {
    Intent intent = new Intent();
    intent.putExtra("extra_recovery", paymentRecovery);
    this.activity.setResult(500, intent);
    this.activity.finish();
  }

  @Override
  public void onError(MercadoPagoError mercadoPagoError) {
    // The activity is not finished here; what happens next is left to the error handler.
    ErrorUtil.handleError(this.activity, mercadoPagoError);
  }

  @Override
  public void onCardSelected(Card card) {
  }
}
