/*
 * Colors the dialog's neutral button text red when the dialog is shown. Doing this in onShow
 * ensures the button exists, since getButton has nothing to return before the dialog is built.
 */
package com.gartevik.glisergo;

import android.graphics.Color;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class NegativeButtonRedColorListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public NegativeButtonRedColorListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
