/*
 * Attaches a FinishOrDismissClickListener to the result dialog's positive button once the dialog
 * is showing. The finishActivity flag is true when the server result was "9", and it decides
 * whether that click ends the whole task or only closes the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class ResultDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final PresupuestoResultReceiver receiver;
    public final boolean finishActivity;

    public ResultDialogShowListener(PresupuestoResultReceiver receiver, AlertDialog dialog, boolean b) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.finishActivity = b;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button okBtn = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okBtn.setOnClickListener(new FinishOrDismissClickListener(this));
    }
}
