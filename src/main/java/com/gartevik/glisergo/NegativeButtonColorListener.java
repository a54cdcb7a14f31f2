/*
 * Colours a dialog's neutral button red once the dialog is shown.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

public final class NegativeButtonColorListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public NegativeButtonColorListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // It is the neutral button that turns red; getButton only returns it after the dialog is
        // shown, hence the work in onShow.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
