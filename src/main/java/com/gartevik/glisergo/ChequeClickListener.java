/*
 * Routes three buttons of the cheque entry screen. Action 0 opens the issue-date picker, action 1
 * empties the CUIT field and clears its error, and any other action handles moving on from the
 * screen.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;

import adaptadores.DialogActionListener;
import helper.HelperApp;

public final class ChequeClickListener implements View.OnClickListener {
    public final int action;
    public final ClienteEreciboMediopagoCheque cheque;

    public ChequeClickListener(ClienteEreciboMediopagoCheque cheque, int action) {
        this.action = action;
        this.cheque = cheque;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                cheque.showDateDialog("edit_dia_emi", -390);
                break;
            case 1:
                cheque.cuitInput.setText("");
                cheque.cuitLayout.setError(null);
                break;
            default:
                // A scanned cheque is saved only when checkDuplicateCheque returns 0. Any other
                // result asks whether to leave the cheque entry instead, and accepting runs
                // DialogClickDispatcher action 0.
                if (cheque.scanned) {
                    if (cheque.checkDuplicateCheque() == 0) {
                        // The scanned flag is cleared before saveCheque runs.
                        cheque.scanned = false;
                        cheque.saveCheque();
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(cheque);
                        alert.setCustomTitle(HelperApp.createDialogTitle(cheque, "Atención", false, false));
                        alert.setMessage("Desea salir de la carga del cheque?");
                        alert.setPositiveButton("Aceptar", new DialogClickDispatcher(0, cheque));
                        alert.setNegativeButton("Cancelar", new DialogActionListener(4));
                        alert.show();
                    }
                } else {
                    // With no scanned cheque the screen moves on without a check or a dialog.
                    cheque.navigateToNextScreen();
                }
        }
    }
}
