/*
 * Installs DiscountConfirmClickListener on the positive button of the discount dialog once that
 * dialog is shown.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DiscountDialogShowListener implements DialogInterface.OnShowListener {
    public final Wizard_presupuesto_2_pro_p1 wizard;
    public final AlertDialog dialog;

    public DiscountDialogShowListener(Wizard_presupuesto_2_pro_p1 wizard, AlertDialog dialog) {
        this.wizard = wizard;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The button exists only after show, and replacing its listener here stops the automatic
        // dismiss, so the confirm handler decides when to close.
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new DiscountConfirmClickListener(this));
    }
}
