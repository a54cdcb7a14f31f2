/*
 * On a row click, finds the client whose identifier equals the identifier text shown in the row,
 * among the adapter's viewed clients. It then asks the adapter's listener to open a menu for that
 * client, saying whether the client's coordinates are missing.
 */
package adaptadores;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import java.util.ArrayList;

import modelos.ClienteModel;
import viewholders.ClienteViewHolder;

public final class ClienteSelectClickListener implements View.OnClickListener {
    public final ClientesAdapter presenter;
    public final ClienteViewHolder holder;

    public ClienteSelectClickListener(ClientesAdapter presenter, ClienteViewHolder holder) {
        this.presenter = presenter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        View itemView = this.holder.itemView;
        TextView textView = itemView.findViewById(R.id.identificador);
        String id = textView.getText().toString();
        // Only the first match is used, and clients without a name or identifier are skipped; if
        // none matches, nothing happens.
        for (ClienteModel cliente : (ArrayList<ClienteModel>) this.presenter.clientesVistos) {
            if (cliente.getName() != null && cliente.getIdentificador() != null && cliente.getIdentificador().equals(id)) {
                // A coordinate counts as missing when its text is empty, "null" or "0". Either
                // latitude or longitude being missing is enough, so "0" with "-58" gives true.
                boolean empty = cliente.getRws_lat().equals("")
                        || cliente.getRws_lng().equals("")
                        || cliente.getRws_lat().equals("null")
                        || cliente.getRws_lng().equals("null")
                        || cliente.getRws_lat().equals("0")
                        || cliente.getRws_lng().equals("0");
                this.presenter.listener.onMenuRequested(holder.itemView, empty, cliente);
                break;
            }
        }
    }
}
