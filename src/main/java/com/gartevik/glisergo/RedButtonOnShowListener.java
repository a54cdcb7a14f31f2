/*
 * Colours the dialog's neutral button text red when the dialog is shown. It is done in onShow
 * because getButton returns the buttons only after showing.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

/**
 * OnShowListener that tints the neutral button red.
 */
public final class RedButtonOnShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public RedButtonOnShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
