/*
 * Wires the two buttons of the confirm/cancel dialog that OrderResultReceiver shows for result
 * "4". Once the dialog is shown, Confirm resends the order and Cancel drops the pending copy. The
 * receiver, dialog, server comment and broadcast intent are kept here for both click handlers to
 * read.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public final class ButtonsDialogShowListener implements DialogInterface.OnShowListener {
    public final String comment;
    public final Intent intent;
    public final AlertDialog dialog;
    public final OrderResultReceiver receiver;

    public ButtonsDialogShowListener(OrderResultReceiver receiver, AlertDialog dialog, String comment, Intent intent) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.comment = comment;
        this.intent = intent;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog d = dialog;
        // The buttons exist only after the dialog is shown, so they are wired in onShow. Setting
        // View listeners replaces AlertDialog's default dismiss-on-click.
        View positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
        View negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setOnClickListener(new OrderConfirmClickListener(this));
        negativeButton.setOnClickListener(new ReprocessClickListener(this));
    }
}
