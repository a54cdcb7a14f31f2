/*
 * Sends the ClientesAdapter item at the clicked view's tag, which must be an Integer position, to
 * the adapter's listener with false and two empty strings.
 */
package adaptadores;

import android.view.View;

public final class PickingItemClickListener implements View.OnClickListener {
    public final ClientesAdapter holder;

    @Override
    public final void onClick(final View v) {
        holder.listener.onTareaSelected(holder.items.get((int)v.getTag()), false, "", "");
    }

    public PickingItemClickListener(ClientesAdapter holder) {
        this.holder = holder;
    }
}
