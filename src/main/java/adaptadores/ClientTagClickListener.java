/*
 * Routes a click on a client row to the clients adapter's listener, passing the ClienteModel
 * stored as the clicked view's tag.
 */
package adaptadores;

import android.view.View;

import modelos.ClienteModel;

public final class ClientTagClickListener implements View.OnClickListener {
    public final ClientesAdapter adapter;

    public ClientTagClickListener(final ClientesAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View view) {
        final ClientesAdapter adapter = this.adapter;
        adapter.listener.onClienteCall((ClienteModel) view.getTag());
    }
}
