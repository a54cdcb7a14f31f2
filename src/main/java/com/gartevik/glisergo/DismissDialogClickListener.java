/*
 * Click handler that dismisses the given AlertDialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    /**
     * Both branches of onClick do the same dismiss, so any value of kind gives the same result.
     */
    public final int kind;

    public DismissDialogClickListener(AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
