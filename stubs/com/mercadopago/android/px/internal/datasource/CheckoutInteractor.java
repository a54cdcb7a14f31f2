// Stand-in for the MercadoPago checkout SDK's checkout interactor, the payment service behind the
// review screen (com.mercadopago.android.px, served by no public registry): no checkout runs in
// this build, so a payment started here is always an unpaid (rejected) one.
package com.mercadopago.android.px.internal.datasource;

import com.mercadopago.android.px.model.IPayment;
import com.mercadopago.android.px.model.Payment;
import com.mercadopago.android.px.model.PaymentRecovery;
import com.mercadopago.android.px.model.PaymentResult;

import java.lang.ref.WeakReference;

import paymentflow.PaymentListener;

import repository.DataSource;

public class CheckoutInteractor implements DataSource {
    public final ListenerHolder listenerHolder = new ListenerHolder();
    /** The last payment made, or null before the first. */
    public IPayment payment;

    public Object getPaymentData() {
        return payment;
    }

    public PaymentResult createPaymentResult(IPayment payment) {
        return new PaymentResult.Builder().setPaymentData(payment)
                .setPaymentStatus(payment.getPaymentStatus()).build();
    }

    public PaymentRecovery createPaymentRecovery() {
        return new PaymentRecovery(payment != null ? payment.getPaymentStatus() : null);
    }

    /** Makes an unpaid payment and tells the listener. */
    public void startPayment() {
        payment = new UnpaidPayment();
        listenerHolder.notifyListener();
    }

    private static final class UnpaidPayment extends Payment implements IPayment {
    }

    /** Holds the screen's listener weakly, so a closed screen isn't kept alive. */
    public final class ListenerHolder {
        public WeakReference<PaymentListener> listener;

        public void detach(PaymentListener paymentListener) {
            if (listener != null && listener.get() == paymentListener) {
                listener = null;
            }
        }

        public void notifyListener() {
            PaymentListener paymentListener = listener != null ? listener.get() : null;
            if (paymentListener != null && payment instanceof Payment) {
                paymentListener.onPaymentFinished((Payment) payment);
            }
        }
    }
}
