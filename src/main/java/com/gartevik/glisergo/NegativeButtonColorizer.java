package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.graphics.Color;

/**
 * Recolors whatever c returns for BUTTON_NEUTRAL. This must run on show, after the dialog's
 * buttons exist.
 */
public final class NegativeButtonColorizer implements DialogInterface.OnShowListener {
    public final androidx.appcompat.app.c_2 dialog;

    public NegativeButtonColorizer(androidx.appcompat.app.c_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        this.dialog.c(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
