package reviewandconfirm;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.mercadopago.android.px.internal.features.review_and_confirm.ReviewAndConfirmActivity;

/**
 * Scroll counterpart of ContentLayoutListener. It calls onContentScrolled with the same views on
 * every scroll change, which can fire many times during one fling.
 */
public final class ScrollSyncListener implements ViewTreeObserver.OnScrollChangedListener {

    @NonNull
    public final ReviewAndConfirmActivity activity;
    @NonNull
    public final View contentView;
    @NonNull
    public final ViewGroup scrollContainer;

    public ScrollSyncListener(@NonNull final ReviewAndConfirmActivity activity,
        @NonNull final View contentView, @NonNull final ViewGroup scrollContainer) {
        this.activity = activity;
        this.contentView = contentView;
        this.scrollContainer = scrollContainer;
    }

    @Override
    public final void onScrollChanged() {
        activity.onContentScrolled(contentView, scrollContainer);
    }
}
