package fenlavo;

import androidx.annotation.NonNull;

import com.mercadopago.android.px.internal.datasource.q_2;
import com.mercadopago.android.px.internal.viewmodel.PostPaymentAction;

/**
 * Only review-and-confirm recovery is handled; one-tap recovery and payment-method changes do
 * nothing. Recovery shows b() directly and does not hide loading or the confirm button.
 */
public final class PostPaymentActionController implements PostPaymentAction.ActionController {

    @NonNull
    public final FenlaVoPresenter presenter;

    public PostPaymentActionController(@NonNull final FenlaVoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void recoverFromOneTap() {
        // no-op
    }

    @Override
    public final void recoverFromFenlaVo(@NonNull final PostPaymentAction postPaymentAction) {
        final q_2 checkoutInteractor = (q_2) presenter.dataSource;
        presenter.getView().showPaymentRecovery(checkoutInteractor.b());
    }

    @Override
    public final void onChangePaymentMethod() {
        // no-op
    }
}
