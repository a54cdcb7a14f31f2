/*
 * Long-click handler for an order-list card. It opens the adapter's options dialog for the holder,
 * position and item code fixed when the listener was created.
 */
package adaptadores;

import android.view.View;

import viewholders.AuthorizationCardHolder;

public final class LongClickListener implements View.OnLongClickListener {

    public final OrderListAdapter adapter;
    public final AuthorizationCardHolder holder;
    public final int position;
    public final String itemCode;

    public LongClickListener(OrderListAdapter orderListAdapter, AuthorizationCardHolder authorizationCardHolder, int position, String itemCode) {
        this.adapter = orderListAdapter;
        this.holder = authorizationCardHolder;
        this.position = position;
        this.itemCode = itemCode;
    }

    @Override
    public final boolean onLongClick(View view) {
        OrderListAdapter.showOptionsDialog(this.adapter, this.holder, this.position, this.itemCode);
        // Returning true consumes the long press, so Android does not also deliver a click for the
        // same touch.
        return true;
    }
}
