/*
 * Carries the receiver, dialog and finishActivity flag for ComodatoResultReceiver's information
 * dialog. On show it replaces the positive button's handler with InfoDialogOkListener, which reads
 * these fields to choose between dismissing and finishAffinity.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class InfoDialogShowListener implements DialogInterface.OnShowListener {
    public final ComodatoResultReceiver receiver;
    public final AlertDialog dialog;
    public final boolean finishActivity;
    public void onShow(DialogInterface dialogInterface) {
        // This wiring happens on show because getButton returns a button only after the dialog has
        // been shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new InfoDialogOkListener(this));
    }

    public InfoDialogShowListener(ComodatoResultReceiver receiver, AlertDialog dialog, boolean finishActivity) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.finishActivity = finishActivity;
    }
}
