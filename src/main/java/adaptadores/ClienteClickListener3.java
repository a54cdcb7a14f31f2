/*
 * Handles a click on a client row: it reads the row's identifier text and asks the adapter's
 * listener to delete the first client in clientesVistos whose identifier matches.
 */
package adaptadores;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;
import java.util.Iterator;

import modelos.ClienteModel;

import viewholders.ClienteViewHolder;

public final class ClienteClickListener3 implements View.OnClickListener {
    public final ClienteViewHolder holder;
    public final ClientesAdapter owner;

    public ClienteClickListener3(ClientesAdapter tareasListAdapter, ClienteViewHolder clienteViewHolder) {
        this.owner = tareasListAdapter;
        this.holder = clienteViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // The identifier is read from the row view at click time rather than stored, so it
        // reflects whatever the holder shows now.
        String identificador = ((TextView) this.holder.itemView.findViewById(R.id.identificador)).getText().toString();
        ClientesAdapter tareasListAdapter = this.owner;
        Iterator<ClienteModel> it = ((ArrayList<ClienteModel>) tareasListAdapter.clientesVistos).iterator();
        while (it.hasNext()) {
            ClienteModel next = it.next();
            // Clients with a null name or identifier are skipped. The loop returns after the first
            // match, and nothing happens when no client matches.
            if (next.getName() != null && next.getIdentificador() != null && next.getIdentificador().equals(identificador)) {
                tareasListAdapter.listener.onClienteDelete(next);
                return;
            }
        }
    }
}
