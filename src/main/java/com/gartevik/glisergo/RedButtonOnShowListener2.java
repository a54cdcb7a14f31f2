/*
 * Colours the dialog's neutral button text red. This is done in the show listener because
 * AlertDialog.getButton returns the button only once the dialog has been created.
 */
package com.gartevik.glisergo;

import android.graphics.Color;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class RedButtonOnShowListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public RedButtonOnShowListener2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
