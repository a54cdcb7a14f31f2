/*
 * Dialog button listener for Wizard_presupuesto_3_det that cancels the dialog and then has the
 * wizard switch to adjust-resize mode through setAdjustResizeMode.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class Presupuesto3CancelListener implements DialogInterface.OnClickListener {
    public final Wizard_presupuesto_3_det wizard;

    public Presupuesto3CancelListener(Wizard_presupuesto_3_det activity) {
        this.wizard = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        this.wizard.setAdjustResizeMode();
    }
}
