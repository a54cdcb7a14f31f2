/*
 * Declares the operations a checkout screen must provide beyond BaseView: showing and hiding
 * loading, presenting payment-method, CVV, installment and review steps, and reporting results,
 * errors and recovery options. The interface holds no state and fixes no call order, so
 * implementations decide both.
 */
package app.checkout;

import mvp.BaseView;
import com.mercadopago.android.px.internal.view.ElementDescriptorView;
import com.mercadopago.android.px.internal.view.SummaryView;
import com.mercadopago.android.px.model.Card;
import com.mercadopago.android.px.model.IPayment;
import com.mercadopago.android.px.model.PaymentRecovery;
import com.mercadopago.android.px.model.Site;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;
import item.ItemDetail;

import java.util.List;

public interface CheckoutView extends BaseView {

    void showLoading();

    void hideLoading();

    void showInitialState();

    void updateSelection(int screenId, int optionSelected);

    void showPaymentResult(IPayment payment);

    /**
     * Both lists are raw types, so the compiler does not check their element types and callers
     * must agree on what each list holds.
     */
    void showPaymentMethods(List customOptions, Site site, List cardList);

    void showCvvRequest(Card card);

    /**
     * The request code travels with the installment list, so the implementation can tell which
     * request the choice answers.
     */
    void showPayerCosts(int requestCode, List payerCosts);

    void cancel();

    void showError(MercadoPagoError error);

    void showPaymentError(MercadoPagoError error);

    void showSuccess();

    void showItemDetail(ItemDetail item);

    void onBackPressed();

    void showReview();

    void onElementSelected(ElementDescriptorView.a_2 selected);

    void onSummaryItemClick(SummaryView.c_2 summaryItem);

    void showEscForPayment();

    void showRecoveryOptions();

    void showPaymentRecovery(PaymentRecovery paymentRecovery);

    void clearPaymentFlow();

    void hideSummary();
}
