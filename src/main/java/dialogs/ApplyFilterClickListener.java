/*
 * Handles the FILTRAR button of the date/time filter dialog. It reads the four text fields of the
 * DateFilterDialog held by the show listener and checks the time range only when both date texts
 * are identical. On success it hands the values to the fragment's filter listener and dismisses
 * the dialog. Since this replaces the button's default click handling, an invalid range leaves the
 * dialog open with error marks.
 */
package dialogs;

import android.view.View;

import java.util.ArrayList;

/**
 * Listener para el botón "FILTRAR" dentro del diálogo de fecha/hora.
 * Valida que el rango de horas sea correcto antes de devolver los datos.
 */
public final class ApplyFilterClickListener implements View.OnClickListener {
    /**
     * Gives access to the filter fragment's views, the AlertDialog to dismiss and the date flag
     * passed back to the listener.
     */
    public final FilterDialogShowListener showListener;

    public ApplyFilterClickListener(FilterDialogShowListener showListener) {
        this.showListener = showListener;
    }
    @Override
    public void onClick(View v) {
        // === Validación del rango de horas si el mismo día ===
        if (showListener.dateFilter.dateToView.getText().toString().equals(showListener.dateFilter.dateFromView.getText().toString())) {
            // Times are compared as HHmm integers. For example, "08:30" becomes 830 and "17:00"
            // becomes 1700, so that range passes.
            int horaDesde = Integer.parseInt(showListener.dateFilter.timeFromView.getText().toString().replace(":", ""));
            int horaHasta = Integer.parseInt(showListener.dateFilter.timeToView.getText().toString().replace(":", ""));
            // A start of 00:00 always passes, so 00:00 to 00:00 on one day is accepted. Equal
            // nonzero times such as 1200 and 1200 are rejected.
            if (horaDesde >= horaHasta && horaDesde != 0) {
                // Hora inválida
                showListener.dateFilter.timeToView.setError("");
                showListener.dateFilter.timeFromView.setError("");
            } else {
                // Hora válida
                showListener.dateFilter.timeToView.setError(null);
                // The listener relies on this order: date from, date to, time from, time to, all
                // as strings.
                ArrayList<Object> filtros = new ArrayList<>();
                filtros.add(showListener.dateFilter.dateFromView.getText().toString());
                filtros.add(showListener.dateFilter.dateToView.getText().toString());
                filtros.add(showListener.dateFilter.timeFromView.getText().toString());
                filtros.add(showListener.dateFilter.timeToView.getText().toString());
                showListener.dateFilter.listener.onFilterApplied(filtros, showListener.showDate);
                showListener.dialog.dismiss();
            }
        } else {
            // Diferentes días, no hay validación de hora
            showListener.dateFilter.timeToView.setError(null);
            ArrayList<Object> filtros = new ArrayList<>();
            filtros.add(showListener.dateFilter.dateFromView.getText().toString());
            filtros.add(showListener.dateFilter.dateToView.getText().toString());
            filtros.add(showListener.dateFilter.timeFromView.getText().toString());
            filtros.add(showListener.dateFilter.timeToView.getText().toString());
            showListener.dateFilter.listener.onFilterApplied(filtros, showListener.showDate);
            showListener.dialog.dismiss();
        }

    }
}
