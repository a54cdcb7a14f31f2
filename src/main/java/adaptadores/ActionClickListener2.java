/*
 * Click handler for a client row that passes the position, the holder's item view and the boolean
 * fixed when the listener was built to the adapter's clienteListener.onGeolocalizarCliente.
 */
package adaptadores;

import android.view.View;

import viewholders.ClientDetailHolder;

public final class ActionClickListener2 implements View.OnClickListener {
    public final ClienteListAdapter adapter;
    public final ClientDetailHolder holder;
    public final boolean flag;
    public final int position;

    public ActionClickListener2(ClienteListAdapter adapter, ClientDetailHolder holder, boolean flag, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.flag = flag;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.clienteListener.onGeolocalizarCliente(position, (holder.itemView), flag);
    }
}
