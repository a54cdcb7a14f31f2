/*
 * Waits until the dialog is on screen before wiring its positive button, because getButton yields
 * null before then. The click handler reaches the wizard and the dialog through this object.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Installs a {@link DiscountConfirmClickListener} on the discount dialog's positive button
 * when the dialog is shown.
 */
public final class PresupuestoDiscountDialogShowListener implements android.content.DialogInterface.OnShowListener {

    public final Wizard_presupuesto_2_pro wizard;
    public final AlertDialog dialog;

    public PresupuestoDiscountDialogShowListener(Wizard_presupuesto_2_pro wizard, AlertDialog dialog) {
        this.wizard = wizard;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A listener set on the Button replaces the automatic dismiss, so the dialog stays open
        // until the confirm handler closes it.
        positiveButton.setOnClickListener(new PresupuestoDiscountConfirmClickListener(this));
    }
}
