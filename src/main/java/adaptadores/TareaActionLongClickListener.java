/*
 * Long-click counterpart of TareaActionClickListener: it calls OrderAdapter.requestAuthorization
 * for the item at the captured position, with false as its last argument.
 */
package adaptadores;

import android.app.Activity;
import android.view.View;

import viewholders.DetailCardHolder;

public final class TareaActionLongClickListener implements View.OnLongClickListener {

    public final OrderAdapter adapter;
    public final DetailCardHolder holder;
    public final int position;

    public TareaActionLongClickListener(OrderAdapter adapter, DetailCardHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        OrderAdapter owner = this.adapter;
        DetailCardHolder holder = this.holder;

        OrderAdapter.requestAuthorization(owner, (Activity) holder.itemView.getContext(), owner.userId, (modelos.AutorizacionConsultaModel) owner.items.get(this.position), holder, false);
        // Returning false reports the long click as not consumed.
        return false;
    }
}
