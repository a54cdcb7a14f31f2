package reviewandconfirm;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.mercadopago.android.px.internal.features.review_and_confirm.ReviewAndConfirmActivity;

/**
 * Calls the activity's onContentScrolled on every global layout, with the same views that
 * ScrollSyncListener passes. Layout passes and scrolling therefore go through one routine.
 */
public final class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    @NonNull public final ReviewAndConfirmActivity activity;
    @NonNull public final View contentView;
    @NonNull public final ViewGroup scrollContainer;

    public ContentLayoutListener(@NonNull final ReviewAndConfirmActivity activity,
        @NonNull final View contentView, @NonNull final ViewGroup scrollContainer) {
        this.activity = activity;
        this.contentView = contentView;
        this.scrollContainer = scrollContainer;
    }

    @Override
    public final void onGlobalLayout() {
        activity.onContentScrolled(contentView, scrollContainer);
    }
}
