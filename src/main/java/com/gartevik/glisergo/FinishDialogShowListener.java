/*
 * Once the informational result dialog is visible, attaches FinishClickListener to its positive
 * button, passing along the receiver and the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class FinishDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    /**
     * True when the broadcast's "res" was "9". In that case the "open" session flag was already
     * cleared, and the button closes the activities instead of the dialog.
     */
    public final boolean finishActivity;
    public final OrderResultReceiver receiver;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new FinishClickListener(this));
    }

    public FinishDialogShowListener(OrderResultReceiver receiver, AlertDialog dialog, boolean finishActivity) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.finishActivity = finishActivity;
    }
}
