/*
 * Holds what the pending-confirmation dialog needs (receiver, dialog, comment and the original
 * broadcast intent) and, once the dialog is shown, wires its positive button to
 * ConfirmButtonListener and its negative button to CancelButtonListener, which read these fields
 * back.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

public final class PendingConfirmShowListener implements DialogInterface.OnShowListener {
    public final ResponseReceiver receiver;
    public final AlertDialog alertDialog;
    public final String comentario;
    public final Intent intent;

    public PendingConfirmShowListener(ResponseReceiver r, AlertDialog a, String comentario, Intent intent) {
        this.receiver = r;
        this.alertDialog = a;
        this.comentario = comentario;
        this.intent = intent;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog a = this.alertDialog;
        // The buttons exist only after show, and View listeners set on them replace the dialog's
        // automatic dismiss.
        Button b = a.getButton(DialogInterface.BUTTON_POSITIVE);
        Button b2 = a.getButton(DialogInterface.BUTTON_NEGATIVE);
        b.setOnClickListener(new ConfirmButtonListener(this));
        b2.setOnClickListener(new CancelButtonListener(this));
    }
}
