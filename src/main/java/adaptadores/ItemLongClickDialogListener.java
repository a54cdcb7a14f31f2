/*
 * On long press, shows a message dialog with the resumen of the client whose index is the Integer
 * stored in the view's tag.
 */
package adaptadores;

import android.app.Dialog;
import android.view.View;

import helper.HelperApp;

public final class ItemLongClickDialogListener implements View.OnLongClickListener {
    public final ClientesAdapter adapter;

    @Override
    public final boolean onLongClick(View view) {
        ClientesAdapter clientesAdapter = this.adapter;
        Dialog dialog = HelperApp.createMessageDialog(clientesAdapter.context, clientesAdapter.items.get((Integer) view.getTag()).getResumen(), "ok", "");
        // createMessageDialog may return null, and in that case nothing is shown.
        if (dialog != null) {
            dialog.show();
        }
        // Returning true consumes the long press.
        return true;
    }

    public ItemLongClickDialogListener(ClientesAdapter clientesAdapter) {
        this.adapter = clientesAdapter;
    }
}
