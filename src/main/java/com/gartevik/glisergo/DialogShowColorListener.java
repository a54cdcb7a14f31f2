/*
 * Colours a dialog's neutral button red when the dialog appears; it runs on show because the
 * buttons cannot be reached before then.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

public final class DialogShowColorListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public DialogShowColorListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
    }
}
