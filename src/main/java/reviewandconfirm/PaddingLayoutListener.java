/*
 * On every global layout, copies the anchor view's height into the padded view's bottom padding
 * and leaves the other paddings as they are.
 */
package reviewandconfirm;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

public final class PaddingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    @NonNull public final View anchorView;
    @NonNull public final View paddedView;

    public PaddingLayoutListener(@NonNull final View anchorView, @NonNull final ViewGroup paddedView) {
        this.anchorView = anchorView;
        this.paddedView = paddedView;
    }

    @Override
    public final void onGlobalLayout() {
        final int height = anchorView.getHeight();
        // Only a changed height calls setPadding; for example, an anchor of 120 with padding 0
        // sets 120, and later passes at 120 do nothing.
        if (paddedView.getPaddingBottom() != height) {
            paddedView.setPadding(paddedView.getPaddingLeft(), paddedView.getPaddingTop(),
                paddedView.getPaddingRight(), height);
        }
    }
}
