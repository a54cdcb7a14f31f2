/*
 * Retry hook that restarts payment through the held presenter's restartPaymentFlow, without the
 * confirm tracking that ConfirmClickListener sends first.
 */
package reviewandconfirm;

import androidx.annotation.NonNull;

import paymentflow.RetryCallback;

public final class PresenterRetryCallback implements RetryCallback {

    @NonNull
    public final ReviewAndConfirmPresenter presenter;

    public PresenterRetryCallback(@NonNull final ReviewAndConfirmPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void retry() {
        presenter.restartPaymentFlow();
    }
}
