package fenlavo;

import androidx.annotation.NonNull;

import paymentflow.RetryCallback;

/**
 * Retry restarts the whole payment flow on the presenter, which this callback holds strongly.
 */
public final class PresenterRetryCallback implements RetryCallback {

    @NonNull
    public final FenlaVoPresenter presenter;

    public PresenterRetryCallback(@NonNull final FenlaVoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void retry() {
        presenter.restartPaymentFlow();
    }
}
