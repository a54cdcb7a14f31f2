/*
 * When the dialog is shown, colors its neutral button red; getButton returns the button only after
 * show, so the change is made here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public final class RedNegativeButtonShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog alertDialog;

    public RedNegativeButtonShowListener(AlertDialog a) {
        this.alertDialog = a;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog a = this.alertDialog;
        // -3 is DialogInterface.BUTTON_NEUTRAL and -65536 is opaque red, 0xFFFF0000.
        Button neutralButton = a.getButton(-3);
        neutralButton.setTextColor(-65536);
    }
}
