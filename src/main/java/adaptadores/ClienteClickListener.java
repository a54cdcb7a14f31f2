/*
 * Sends a clicked client row to the adapter listener's onClienteDetails, passing the ClienteModel
 * stored in the view's tag; any other tag type fails the cast.
 */
package adaptadores;

import android.view.View;

import modelos.ClienteModel;

public final class ClienteClickListener implements View.OnClickListener {
    public final ClientesAdapter adapter;

    @Override
    public final void onClick(View view) {
        ClientesAdapter clientesAdapter = this.adapter;
        clientesAdapter.listener.onClienteDetails((ClienteModel) view.getTag());
    }

    public ClienteClickListener(ClientesAdapter clientesAdapter) {
        this.adapter = clientesAdapter;
    }
}
