/*
 * Focus listener for a DespreautAdapter row: when its view gains focus, it moves focus to that
 * row's quantity field and selects the text there, so typing replaces the value.
 */
package adaptadores;

import android.view.View;

public final class FocusSelectListener implements View.OnFocusChangeListener {

    public final DespreautAdapter.DespreautViewHolder holder;

    public FocusSelectListener(DespreautAdapter.DespreautViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            holder.etCantidad.requestFocus();
            holder.etCantidad.selectAll();
        }
    }
}
