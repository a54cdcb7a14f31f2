/*
 * Click handler for a task card in ClientesAdapter. The clicked view's tag holds the position, and
 * its TareasModel goes to the adapter's TareasActionListener with true and the card's current
 * title and name text.
 */
package adaptadores;

import android.view.View;

import modelos.TareasModel;

import viewholders.ClienteViewHolder;

public final class TareaClickListener implements View.OnClickListener {

    public final ClientesAdapter owner;
    public final ClienteViewHolder holder;

    public TareaClickListener(ClientesAdapter owner, ClienteViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ClienteViewHolder holder = this.holder;

        ClientesAdapter owner = this.owner;
        ClientesAdapter.TareasActionListener listener = owner.listener;
        // The tag must be an Integer; a missing tag fails when unboxed.
        TareasModel item = owner.items.get((Integer) v.getTag());
        listener.onTareaSelected(item, true, holder.tituloText.getText().toString(), holder.nombreText.getText().toString());
    }
}
