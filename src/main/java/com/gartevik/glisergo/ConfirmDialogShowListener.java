/*
 * Wires the receipt confirmation dialog's buttons once it is shown: positive goes to
 * ConfirmButtonClickListener and negative to CancelButtonClickListener. Each is given this
 * listener so it can reach the receiver's activity and the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public final class ConfirmDialogShowListener implements DialogInterface.OnShowListener {
    public final ReciboResultReceiver receiver;
    public final AlertDialog dialog;

    @Override
    public final void onShow(DialogInterface dialog) {
        AlertDialog d = this.dialog;
        // Setting our own listeners replaces the
        // default ones, so the dialog closes only when a handler dismisses it.
        View confirmButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        View cancelButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);

        confirmButton.setOnClickListener(new ConfirmButtonClickListener(this));
        cancelButton.setOnClickListener(new CancelButtonClickListener(this));
    }

    public ConfirmDialogShowListener(ReciboResultReceiver receiver, AlertDialog dialog) {
        this.receiver = receiver;
        this.dialog = dialog;
    }
}
