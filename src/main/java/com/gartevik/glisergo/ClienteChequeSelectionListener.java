/*
 * Copies the chosen list entry into the cheque screen's branch input and clears that field's
 * error, since a picked value replaces whatever failed validation.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class ClienteChequeSelectionListener implements DialogInterface.OnClickListener {
    public final AlertDialog.Builder dialogBuilder;
    public final ClienteEreciboMediopagoCheque cliente;
    public final List items;
    public final List valores;

    public ClienteChequeSelectionListener(ClienteEreciboMediopagoCheque clienteEreciboMediopagoCheque, ArrayList items, ArrayList valores, AlertDialog.Builder dialogBuilder) {
        this.cliente = clienteEreciboMediopagoCheque;
        this.items = items;
        this.valores = valores;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.cliente.branchLayout.setError(null);
        // which indexes items, so items must hold CharSequence values in the order the dialog
        // lists them.
        this.cliente.branchInput.setText((CharSequence) this.items.get(which));
        // When valores has more than one entry, the builder's dialog is shown again after the
        // pick.
        if (this.valores.size() > 1) {
            this.dialogBuilder.show();
        }
    }
}
