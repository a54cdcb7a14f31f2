package com.gartevik.glisergo;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Colours a dialog button once shown, since buttons do not exist earlier.
 */
public final class RedNegativeButtonShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public RedNegativeButtonShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // -3 is the neutral button, and -65536 is opaque red (0xFFFF0000).
        this.dialog.getButton(-3).setTextColor(-65536);
    }
}
