/*
 * Dialog click handler that closes the dialog and then calls setAdjustResizeMode on the owning
 * quote wizard.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DismissAndResumeListener implements DialogInterface.OnClickListener {
    public final Wizard_presupuesto_3_det wizard;

    public DismissAndResumeListener(Wizard_presupuesto_3_det wizard_presupuesto_3_det) {
        this.wizard = wizard_presupuesto_3_det;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.wizard.setAdjustResizeMode();
    }
}
