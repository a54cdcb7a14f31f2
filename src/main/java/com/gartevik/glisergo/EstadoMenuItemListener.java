/*
 * Reacts to a choice in the state popup: the finalize item opens a confirmation dialog whose
 * Aceptar button runs FinalizarConfirmListener and whose Cancelar button only closes it.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.PopupMenu;

public final class EstadoMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final EstadoClickListener clickListener;

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        if(it.getItemId() == R.id.action_finalizar){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(clickListener.activity);
            alertDialog.setTitle("Se finalizará el reclamo");
            alertDialog.setPositiveButton("Aceptar", new FinalizarConfirmListener(this));
            alertDialog.setNegativeButton("Cancelar", new CancelarDialogListener());
            alertDialog.show();
        }
        // Every item counts as handled, including ones that do nothing here.
        return true;
    }

    public EstadoMenuItemListener(EstadoClickListener clickListener){
        this.clickListener = clickListener;
    }
}
