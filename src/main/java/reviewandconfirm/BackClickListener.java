/*
 * Click handler that routes a view click to the review activity's onBackPressed, so the button
 * follows the same back handling as the system back key.
 */
package reviewandconfirm;

import android.view.View;

import androidx.annotation.NonNull;

import com.mercadopago.android.px.internal.features.review_and_confirm.ReviewAndConfirmActivity;

public final class BackClickListener implements View.OnClickListener {

    @NonNull public final ReviewAndConfirmActivity activity;

    public BackClickListener(@NonNull final ReviewAndConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.onBackPressed();
    }
}
