/*
 * Dialog button handler that cancels the dialog first and then calls resetSoftInput on the order
 * detail activity.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelResetListener implements DialogInterface.OnClickListener {
    public final Wizard_order_3_det activity;

    public CancelResetListener(Wizard_order_3_det activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.resetSoftInput();
    }
}
