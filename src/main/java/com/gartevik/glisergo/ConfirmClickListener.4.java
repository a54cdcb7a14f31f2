package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Click listener that forwards the dialog confirmation to the wizard.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Wizard_presupuesto_2_pro_p1 owner;

    public ConfirmClickListener(Wizard_presupuesto_2_pro_p1 owner) {
        this.owner = owner;
    }

    /**
     * The pressed button is not checked; every click goes to the owner's confirmAction.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.confirmAction();
    }
}
