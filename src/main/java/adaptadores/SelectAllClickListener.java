/*
 * Clicking a DespreautAdapter row's quantity field selects all of its text, then sets the
 * adapter's cambiado flag to false.
 */
package adaptadores;

import android.view.View;

public final class SelectAllClickListener implements View.OnClickListener {

    public final DespreautAdapter.DespreautViewHolder editText;
    public final DespreautAdapter owner;

    public SelectAllClickListener(DespreautAdapter despreautAdapter, DespreautAdapter.DespreautViewHolder holder) {
        this.owner = despreautAdapter;
        this.editText = holder;
    }

    @Override
    public void onClick(View view) {
        this.editText.etCantidad.selectAll();
        this.owner.cambiado = false;
    }
}
