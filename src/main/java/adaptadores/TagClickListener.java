/*
 * Forwards a click to ProductListAdapter2.showProductInfo, unpacking three values from the clicked
 * view's tag.
 */
package adaptadores;

import android.view.View;

import java.util.ArrayList;

import viewholders.ProductDetailHolder;

/**
 * Opens product details from a tagged view through the owning ProductListAdapter2.
 */
public final class TagClickListener implements View.OnClickListener{

    public final ProductListAdapter2 adapter;

    public TagClickListener(ProductListAdapter2 adapter){

        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a list holding an Integer at index 0, a ProductDetailHolder at 1 and a
        // Boolean at 2.
        ArrayList<Object> list = (ArrayList<Object>) v.getTag();
        adapter.showProductInfo((ProductDetailHolder) list.get(1), (Integer) list.get(0), (Boolean) list.get(2));
    }
}
