package adaptadores;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;

import modelos.ClienteModel;

import viewholders.ClienteViewHolder;

/**
 * Opens WhatsApp with the client (the listener's onClienteEdit), located the same way as for
 * selection: its identificador must equal the row's identificador text.
 */
public final class ClienteSelectListener implements View.OnClickListener {

    public final ClientesAdapter owner;
    public final ClienteViewHolder holder;

    public ClienteSelectListener(ClientesAdapter owner, ClienteViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        String identificacion = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
        // Entries with a null name or identificador are skipped. Only the first match is used, and
        // nothing happens when no entry matches.
        for (ClienteModel clienteVisto : (ArrayList<ClienteModel>) owner.clientesVistos ) {

            if (clienteVisto.getName() != null && clienteVisto.getIdentificador() != null)
                if (clienteVisto.getIdentificador().equals(identificacion)) {

                    owner.listener.onClienteEdit(clienteVisto);
                    break;
                }

        }
    }
}
