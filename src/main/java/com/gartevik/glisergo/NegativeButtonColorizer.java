package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.graphics.Color;

/**
 * Recolors the dialog's BUTTON_NEUTRAL button. This must run on show, after the dialog's
 * buttons exist.
 */
public final class NegativeButtonColorizer implements DialogInterface.OnShowListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public NegativeButtonColorizer(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
