/*
 * On click, requests authorization for the AutorizacionConsultaModel at the stored position. It
 * passes the adapter, the hosting activity, the adapter's user id and the row holder to
 * OrderAdapter.requestAuthorization, with the last flag set to false.
 */
package adaptadores;

import android.app.Activity;
import android.view.View;

import viewholders.DetailCardHolder;

public final class ComprobanteClickListener2 implements View.OnClickListener {
    public final OrderAdapter adapter;
    public final DetailCardHolder holder;
    public final int position;

    @Override
    public final void onClick(View view) {
        OrderAdapter self = this.adapter;
        // The row's context is cast to Activity, so the holder must belong to a view hosted by an
        // activity.
        Activity context = (Activity) this.holder.itemView.getContext();
        OrderAdapter.requestAuthorization(self, context, this.adapter.userId, (modelos.AutorizacionConsultaModel) this.adapter.items.get(this.position), this.holder, false);
    }

    public ComprobanteClickListener2(OrderAdapter adapter, DetailCardHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }
}
