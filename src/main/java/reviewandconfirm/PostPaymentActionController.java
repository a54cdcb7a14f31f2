package reviewandconfirm;

import androidx.annotation.NonNull;

import com.mercadopago.android.px.internal.datasource.CheckoutInteractor;
import com.mercadopago.android.px.internal.viewmodel.PostPaymentAction;

/**
 * Only review-and-confirm recovery is handled; one-tap recovery and payment-method changes do
 * nothing. Recovery hands createPaymentRecovery() to the presenter, which hides loading and the
 * confirm button before showing it.
 */
public final class PostPaymentActionController implements PostPaymentAction.ActionController {

    @NonNull
    public final ReviewAndConfirmPresenter presenter;

    public PostPaymentActionController(@NonNull final ReviewAndConfirmPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void recoverFromOneTap() {
        // no-op
    }

    @Override
    public final void recoverFromReviewAndConfirm(@NonNull final PostPaymentAction postPaymentAction) {
        final CheckoutInteractor checkoutInteractor = (CheckoutInteractor) presenter.dataSource;
        presenter.onPaymentRecovery(checkoutInteractor.createPaymentRecovery());
    }

    @Override
    public final void onChangePaymentMethod() {
        // no-op
    }
}
