/*
 * Click listener that keeps the adapter, card holder, position and value given at bind time and
 * passes them to OrderListAdapter.showOptionsDialog on each click. Because the position is fixed
 * at construction, it reflects the row's position when the listener was created.
 */
package adaptadores;

import android.view.View;

import viewholders.AuthorizationCardHolder;

public final class RowClickListener implements View.OnClickListener {
    public final OrderListAdapter owner;
    public final AuthorizationCardHolder holder;
    public final int position;
    public final String value;

    public RowClickListener(OrderListAdapter orderListAdapter, AuthorizationCardHolder authorizationCardHolder, int position, String value) {
        this.owner = orderListAdapter;
        this.holder = authorizationCardHolder;
        this.position = position;
        this.value = value;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        OrderListAdapter.showOptionsDialog(this.owner, this.holder, this.position, this.value);
    }
}
