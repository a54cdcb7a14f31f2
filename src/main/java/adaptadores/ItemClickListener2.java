/*
 * Click handler for one product row: on click it gives the item at its captured position in the
 * adapter's items to the listener's selectProduct.
 */
package adaptadores;

import android.view.View;

public final class ItemClickListener2 implements View.OnClickListener {
    public final ProductAdapter3 adapter;
    public final int position;

    public ItemClickListener2(final ProductAdapter3 adapter, final int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        final ProductAdapter3 adapter = this.adapter;
        adapter.listener.selectProduct(adapter.items.get(position));
    }
}
