package adaptadores;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;

import modelos.ClienteModel;

import viewholders.ClienteViewHolder;

/**
 * Opens the delivery addresses (onClienteMap) of the client whose identificador equals the text
 * shown in the row's identificador view.
 */
public final class ClienteClickListener2 implements View.OnClickListener {

    public final ClientesAdapter owner;
    public final ClienteViewHolder holder;

    public ClienteClickListener2(ClientesAdapter owner, ClienteViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        String identificacion = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
        // Entries with a null name or identificador are skipped. The first match wins, and nothing is
        // reported when no entry matches.
        for (ClienteModel clienteVisto : (ArrayList<ClienteModel>) owner.clientesVistos ) {

            if (clienteVisto.getName() != null && clienteVisto.getIdentificador() != null)
                if (clienteVisto.getIdentificador().equals(identificacion)) {

                    owner.listener.onClienteMap(clienteVisto);
                    break;
                }

        }
    }
}
