package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * Buttons are only reachable through getButton once the dialog is shown, so the wiring happens in
 * onShow.
 */
public final class DialogShowListener3 implements DialogInterface.OnShowListener {

    public final int type;
    public final AlertDialog dialog;

    public DialogShowListener3(AlertDialog alertDialog, final int n) {
        this.type = n;
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        int n = this.type;
        final AlertDialog alertDialog = this.dialog;
        switch (n) {
        case 0:
            // Replacing the positive button's listener bypasses the dialog's automatic
            // dismiss. The type is forwarded as 0 or 1.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DismissDialogClickListener(alertDialog, 0));
            break;
        case 1:
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DismissDialogClickListener(alertDialog, 1));
            break;
        default:
            // All other types only recolor the neutral button.
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
            break;
        }
    }
}
