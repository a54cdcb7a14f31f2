/*
 * Records how many spans a footer row takes: the grid's span count for a GridLayoutManager, read
 * once at construction, and 1 for any other layout manager.
 */
package helper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import paging.LoadingSpanLookup;

public final class SpanCountProvider implements LoadingSpanLookup {

    public final int spanCount;

    public SpanCountProvider(RecyclerView.LayoutManager rllayoutManager) {
        if  (rllayoutManager instanceof GridLayoutManager) {
            this.spanCount = ((GridLayoutManager) rllayoutManager).getSpanCount();
        } else {
            this.spanCount = 1;
        }
    }
}
