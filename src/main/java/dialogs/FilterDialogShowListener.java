package dialogs;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * Listener que se ejecuta al mostrar el diálogo de filtro.
 * Conecta el botón "FILTRAR" con su listener personalizado.
 */
public final class FilterDialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Wires the FILTRAR button once the dialog is showing, since AlertDialog buttons exist only
     * after that.
     */
    public final DateFilterDialog dateFilter;
    public final AlertDialog dialog;
    public final boolean showDate;

    public FilterDialogShowListener(DateFilterDialog dateFilter, AlertDialog dialog, boolean showDate) {
        this.dateFilter = dateFilter;
        this.dialog = dialog;
        this.showDate = showDate;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button botonFiltrar = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the button's click listener removes AlertDialog's automatic dismiss for it.
        botonFiltrar.setOnClickListener(new ApplyFilterClickListener(this));
    }
}
