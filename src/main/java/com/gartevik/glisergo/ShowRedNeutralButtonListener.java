package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * OnShowListener that sets the text color of an AlertDialog's neutral button
 * to red when the dialog is shown.
 */
public final class ShowRedNeutralButtonListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public ShowRedNeutralButtonListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * AlertDialog.getButton only returns the button once the dialog is shown, so the color is set
     * here rather than at build time.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
