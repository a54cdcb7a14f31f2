/*
 * Span lookup that gives every position one span, so the two-column grid of ProductPagerAdapter4
 * shows two items per row.
 */
package adaptadores;

import androidx.recyclerview.widget.GridLayoutManager;

public final class ProductSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    @Override
    public final int getSpanSize(int position) {
        return 1;
    }
}
