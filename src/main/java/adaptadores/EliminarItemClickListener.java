/*
 * Removes the address row at the stored position from its adapter. When that row is the only one
 * left, it shows a long toast instead, so this button cannot empty the list.
 */
package adaptadores;

import android.view.View;
import android.widget.Toast;

public final class EliminarItemClickListener implements View.OnClickListener {
    public final DomicilioEntregaAdapter owner;
    public final int position;

    @Override
    public final void onClick(View v) {
        if (this.owner.getItemCount() > 1) {
            this.owner.removeItem(this.position);
        } else {
            Toast toast = Toast.makeText(owner.context, "No se puede eliminar el último item.", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public EliminarItemClickListener(DomicilioEntregaAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }
}
