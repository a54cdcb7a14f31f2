/*
 * Contract the review-and-confirm screen implements, so that a presenter can move it through
 * loading, content, a payment in progress and an outcome. The outcome is a result, a recovery, a
 * business payment or an error. It adds only display operations to BaseView and declares no state.
 */
package reviewandconfirm;

import com.mercadopago.android.px.internal.viewmodel.BusinessPaymentModel;
import com.mercadopago.android.px.model.Card;
import com.mercadopago.android.px.model.PaymentRecovery;
import com.mercadopago.android.px.model.PaymentResult;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;

import mvp.BaseView;
import paymentmethod.PaymentMethodInfo;
import paymentmodel.PaymentModel;

/**
 * Screen operations called by ReviewAndConfirmPresenter. Before showing a card, a recovery or an
 * error, the presenter calls hideLoading and hideConfirmButton.
 */
public interface ReviewAndConfirmView extends BaseView {

    /**
     * Three error entry points (fatal, internal server, plain) take the same MercadoPagoError, so
     * the kind of failure is carried by which method is called.
     */
    void showFatalError(MercadoPagoError error);

    void showCard(Card card);

    void showInternalServerError(MercadoPagoError error);

    void showLoading();

    void showContent();

    void showReviewContent();

    void hideLoading();

    void showPaymentModel(PaymentModel paymentModel);

    void showPaymentInProgress();

    void showPaymentRecovery(PaymentRecovery paymentRecovery);

    void showPaymentResult(PaymentResult paymentResult);

    void showError(MercadoPagoError error);

    /**
     * The callback travels with the selected method, so the screen can hand actions on that method
     * back to whoever supplied it.
     */
    void showPaymentMethod(PaymentMethodInfo selectedPaymentMethod,
        PaymentMethodInfo.Callback paymentMethodCallback);

    void hideConfirmButton();

    void showBusinessPayment(BusinessPaymentModel businessPaymentModel);
}
