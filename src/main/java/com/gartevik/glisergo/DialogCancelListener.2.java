/*
 * Cancels the dialog whose button was pressed, then calls the remision activity's resetSoftInput.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final Wizard_order_3_det_remision activity;

    public DialogCancelListener(Wizard_order_3_det_remision activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.resetSoftInput();
    }
}
