/*
 * On long press, reads the identificador text shown on the card and takes the first client in the
 * adapter's items whose name is not null and whose identificador matches. It passes that client to
 * the adapter's listener with true. If nothing matches, the listener gets null, and the long press
 * is reported as handled in both cases.
 */
package adaptadores;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import java.util.Iterator;

import modelos.ClienteModel;
import viewholders.LocationCardHolder;

// Al mantener pulsada la tarjeta busca el cliente por su codigo y lo entrega al listener
public final class ClienteLongClickListener2 implements View.OnLongClickListener {
    public final ClientAdapter adapter;
    public final LocationCardHolder myviewHolder;

    public ClienteLongClickListener2(ClientAdapter adapter, LocationCardHolder myViewHolder, int myclient) {
        this.adapter = adapter;
        this.myviewHolder = myViewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        String identificador = ((TextView) this.myviewHolder.itemView.findViewById(R.id.identificador)).getText().toString();
        ClienteModel client = null;
        Iterator<ClienteModel> it = this.adapter.items.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ClienteModel next = it.next();
            if (next.getName() != null && next.getIdentificador() != null && next.getIdentificador().equals(identificador)) {
                client = next;
                break;
            }
        }
        this.adapter.listener.onClientSelected(client, true);
        return true;
    }
}
