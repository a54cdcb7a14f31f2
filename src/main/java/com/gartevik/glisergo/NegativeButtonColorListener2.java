/*
 * Once the dialog is shown, colors the text of its neutral button red.
 */
package com.gartevik.glisergo;

import android.graphics.Color;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class NegativeButtonColorListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public NegativeButtonColorListener2(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button exists only once the dialog is
        // shown.
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
