/*
 * Holds the receiver, a one-button message dialog and a closeAll flag. On show, it attaches a
 * MessageDialogClickListener to the positive button, which reads these fields back through this
 * object.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class MessageDialogShowListener implements DialogInterface.OnShowListener {

    public final ReturnResultReceiver receiver;
    public final AlertDialog dialog;
    public final boolean closeAll;

    public MessageDialogShowListener(ReturnResultReceiver receiver, AlertDialog dialog, boolean closeAll) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.closeAll = closeAll;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button is looked up here because it exists only once the dialog is shown, and a View
        // listener replaces the default dismiss-on-click.
        Button positiveButton = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new MessageDialogClickListener(this));
    }
}
