/*
 * Passes the tapped view's tag, which must be a ClienteModel, to the ClientesAdapter's listener
 * through onClienteEmail.
 */
package adaptadores;

import android.view.View;

import modelos.ClienteModel;

public final class ClientSelectListener implements View.OnClickListener {

    public final ClientesAdapter adapter;

    @Override
    public final void onClick(View view) {
        this.adapter.listener.onClienteEmail((ClienteModel) view.getTag());
    }

    public ClientSelectListener(ClientesAdapter clientesAdapter) {
        this.adapter = clientesAdapter;
    }
}
