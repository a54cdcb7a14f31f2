/*
 * Returns the orientation constant of a RecyclerView whose layout manager is a LinearLayoutManager
 * or a subclass of it. Any other manager, or none at all, throws IllegalStateException.
 */
package stickyheader;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class StickyOrientationProvider implements ViewUtils {
    @Override
    public final int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            return orientation;
        }
        throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
    }
}
