/*
 * Click handler for an authorization card in OrderAdapter. It calls
 * OrderAdapter.requestAuthorization for the item at the position captured at construction, passing
 * the adapter's user id, the card's holder and true. The card's context must be an Activity for
 * the cast to work.
 */
package adaptadores;

import android.app.Activity;
import android.view.View;

import viewholders.DetailCardHolder;

public final class TareaActionClickListener implements View.OnClickListener {

    public final OrderAdapter adapter;
    public final DetailCardHolder holder;
    public final int position;

    public TareaActionClickListener(OrderAdapter adapter, DetailCardHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        OrderAdapter owner = this.adapter;
        DetailCardHolder holder = this.holder;

        OrderAdapter.requestAuthorization(owner, (Activity) holder.itemView.getContext(), owner.userId, (modelos.AutorizacionConsultaModel) owner.items.get(this.position), holder, true);
    }
}
