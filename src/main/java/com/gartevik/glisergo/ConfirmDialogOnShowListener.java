/*
 * Wires the two buttons of the confirm/cancel dialog that PreviewResultReceiver builds. It keeps
 * the receiver, the dialog, the server comment and the broadcast intent so the button listeners
 * can read them.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public final class ConfirmDialogOnShowListener implements DialogInterface.OnShowListener {
    public final PreviewResultReceiver receiver;
    public final AlertDialog alertDialog;
    public final String comment;
    public final Intent intent;

    public ConfirmDialogOnShowListener(PreviewResultReceiver receiver, AlertDialog alertDialog, String comment, Intent intent) {
        this.receiver = receiver;
        this.alertDialog = alertDialog;
        this.comment = comment;
        this.intent = intent;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The buttons only exist once the dialog is shown, so they are fetched here. Replacing
        // their click listeners also stops the automatic dismiss, so each listener dismisses the
        // dialog itself.
        View btn1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE),
                btn2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn1.setOnClickListener(new ConfirmButtonClickListener(this));
        btn2.setOnClickListener(new CancelButtonClickListener(this));
    }
}
