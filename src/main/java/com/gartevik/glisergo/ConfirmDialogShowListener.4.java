/*
 * Holds the receiver, dialog, server comment and originating intent for a confirm/cancel dialog.
 * On show it attaches ConfirmClickListener to one button and CancelClickListener to the other.
 * Both handlers read their state back through this object's public fields.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public final class ConfirmDialogShowListener implements DialogInterface.OnShowListener {
    public final ComodatoResultReceiver receiver;
    public final AlertDialog dialog;
    public final String comment;
    public final Intent intent;
    public void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. The
        // buttons exist only once the dialog is shown.
        View b = dialog.getButton(-1);
        View c = dialog.getButton(-2);
        b.setOnClickListener(new ConfirmClickListener(this));
        c.setOnClickListener(new CancelClickListener(this));
    }

    public ConfirmDialogShowListener(ComodatoResultReceiver receiver, AlertDialog dialog, String comment, Intent intent) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.comment = comment;
        this.intent = intent;
    }
}
