package adaptadores;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import modelos.ClienteModel;
import viewholders.ClientDetailHolder;

/**
 * A client row's info icon (ClienteListAdapter builds it with kind 0): finds the client whose
 * identificador equals the text shown in the row and opens its information through the list's
 * onClienteDetail. No match opens nothing.
 */
public final class CancelClickListener4 implements View.OnClickListener {
    public final int kind;
    public final ClienteListAdapter adapter;
    public final ClientDetailHolder holder;

    public CancelClickListener4(int kind, ClienteListAdapter adapter, ClientDetailHolder holder) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        String id = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
        for (ClienteModel cliente : adapter.items) {
            if (cliente.getName() != null && id.equals(cliente.getIdentificador())) {
                adapter.clienteListener.onClienteDetail(cliente);
                return;
            }
        }
    }
}
