/*
 * Hooks InfoButtonClickListener onto the information dialog's positive button once the dialog is
 * shown. The finishApp flag kept here decides whether that tap ends the app or only closes the
 * dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public final class InfoDialogOnShowListener implements DialogInterface.OnShowListener {
    public final PreviewResultReceiver receiver;
    public final AlertDialog alertDialog;
    public final boolean finishApp;

    public InfoDialogOnShowListener(PreviewResultReceiver receiver, AlertDialog alertDialog, boolean finishApp) {
        this.receiver = receiver;
        this.alertDialog = alertDialog;
        this.finishApp = finishApp;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The button can only be fetched after show. Replacing its listener removes the automatic
        // dismiss, which InfoButtonClickListener then does itself when the app is not being
        // closed.
        View btn1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn1.setOnClickListener(new InfoButtonClickListener(this));
    }
}
