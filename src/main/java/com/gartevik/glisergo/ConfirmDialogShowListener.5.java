/*
 * Holds the receiver, dialog, comment and intent for a two-button confirm dialog. Once the dialog
 * is shown, it attaches the confirm and cancel click listeners, which read these fields back
 * through this object.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

public final class ConfirmDialogShowListener implements DialogInterface.OnShowListener {

    public final ReturnResultReceiver receiver;
    public final AlertDialog dialog;
    public final String comment;
    public final Intent intent;

    public ConfirmDialogShowListener(ReturnResultReceiver receiver, AlertDialog dialog, String comment,
                              Intent intent) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.comment = comment;
        this.intent = intent;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The buttons are fetched on show because AlertDialog.getButton returns null until the
        // dialog has been created.
        Button positive = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negative = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // View listeners replace the dialog's default dismiss-on-click, so each listener closes
        // the dialog itself.
        positive.setOnClickListener(new ConfirmClickListener(this));
        negative.setOnClickListener(new CancelClickListener(this));
    }
}
