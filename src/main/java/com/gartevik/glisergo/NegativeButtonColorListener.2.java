/*
 * On show, turns the AlertDialog's neutral button text red.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class NegativeButtonColorListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public NegativeButtonColorListener(final AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        // -3 is DialogInterface.BUTTON_NEUTRAL and -65536 is opaque red (0xFFFF0000); the button
        // exists only once shown.
        this.dialog.getButton(-3).setTextColor(-65536);
    }
}
