/*
 * Grid span lookup that makes the loading footer of a FooterLoadingAdapter fill a whole row and
 * passes every other position to the lookup it replaced.
 */
package helper;

import androidx.recyclerview.widget.GridLayoutManager;

import paging.LoadingSpanLookup;

public final class HeaderAwareSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final GridLayoutManager.SpanSizeLookup delegate;
    public final LoadingSpanLookup spanProvider;
    public final FooterLoadingAdapter footerAdapter;

    public HeaderAwareSpanSizeLookup(GridLayoutManager.SpanSizeLookup delegate, LoadingSpanLookup spanProvider, FooterLoadingAdapter footerAdapter) {
        this.delegate = delegate;
        this.spanProvider = spanProvider;
        this.footerAdapter = footerAdapter;
    }

    @Override
    public int getSpanSize(int position) {
        if (footerAdapter.isFooterPosition(position)) {
            // The span provider must be a SpanCountProvider, or this cast throws
            // ClassCastException. Its spanCount equals the grid's span count, so in a 3-column
            // grid the footer takes 3 spans and fills the row.
            return ((SpanCountProvider) spanProvider).spanCount;
        }
        return delegate.getSpanSize(position);
    }
}
