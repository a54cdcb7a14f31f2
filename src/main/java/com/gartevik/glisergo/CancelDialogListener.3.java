/*
 * Cancels the clicked dialog and then sets the wizard's dialogo window to keep the soft keyboard
 * always hidden, so the keyboard stays down on that window afterward.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.view.WindowManager;

public final class CancelDialogListener implements  DialogInterface.OnClickListener {
    public final Wizard_order_3_det_comodato wizard;

    public CancelDialogListener(Wizard_order_3_det_comodato wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        wizard.dialogo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
