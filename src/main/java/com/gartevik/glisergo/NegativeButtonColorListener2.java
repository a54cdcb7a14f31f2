package com.gartevik.glisergo;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class NegativeButtonColorListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public NegativeButtonColorListener2(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // -3 is BUTTON_NEUTRAL and -65536 is opaque red. The button exists only once the dialog is
        // shown.
        this.dialog.getButton(-3).setTextColor(-65536);
    }
}
