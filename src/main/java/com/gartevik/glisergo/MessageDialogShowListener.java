/*
 * Attaches a FinishOrDismissClickListener to the positive button of a receipt result message once
 * the dialog is shown. finishApp, set by ReciboResultReceiver for a closed session, makes that
 * button close the activities instead of the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class MessageDialogShowListener implements DialogInterface.OnShowListener {
    public final ReciboResultReceiver receiver;
    public final AlertDialog dialog;
    public final boolean finishApp;

    @Override
    public final void onShow(DialogInterface dialog) {
        // The positive button is the only one given a handler.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new FinishOrDismissClickListener(this));
    }

    public MessageDialogShowListener(ReciboResultReceiver receiver, AlertDialog dialog, boolean finishApp) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.finishApp = finishApp;
    }
}
