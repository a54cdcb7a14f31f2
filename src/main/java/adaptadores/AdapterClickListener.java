/*
 * Product rows share this click handler: it unpacks the clicked view's tag and passes its parts to
 * the adapter's showProductInfo.
 */
package adaptadores;

import android.view.View;

import java.util.ArrayList;

import viewholders.ProductDetailHolder;

public final class AdapterClickListener implements View.OnClickListener {

    public final ProductListAdapter2 adapter;

    public AdapterClickListener(ProductListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be an ArrayList holding an Integer at 0, a ProductDetailHolder at 1 and a
        // Boolean at 2; any other shape throws when cast.
        final ArrayList tag = (ArrayList) view.getTag();
        final ProductDetailHolder holder = (ProductDetailHolder) tag.get(1);
        final int ITEMS = (Integer) tag.get(0);
        final boolean isNew = (boolean) tag.get(2);
        adapter.showProductInfo(holder, ITEMS, isNew);
    }
}
