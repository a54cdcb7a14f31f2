/*
 * Confirm-button handler: on click it records the presenter's confirm tracking event and then
 * restarts the payment flow.
 */
package reviewandconfirm;

import android.view.View;

import androidx.annotation.NonNull;

import com.mercadopago.android.px.internal.features.review_and_confirm.ReviewAndConfirmActivity;

public final class ConfirmClickListener implements View.OnClickListener {

    @NonNull public final ReviewAndConfirmActivity activity;

    public ConfirmClickListener(@NonNull final ReviewAndConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The cast throws ClassCastException if the activity holds another presenter type.
        final ReviewAndConfirmPresenter presenter = (ReviewAndConfirmPresenter) activity.presenter;
        presenter.trackingEvents.track();
        presenter.restartPaymentFlow();
    }
}
