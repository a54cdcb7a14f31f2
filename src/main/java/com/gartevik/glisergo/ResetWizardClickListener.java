/*
 * Dialog button handler that asks the comodato order wizard to open its barcode scanner again,
 * without calling cancel on the dialog itself.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ResetWizardClickListener implements DialogInterface.OnClickListener {
    public ResetWizardClickListener(Wizard_order_2_pro_p1_comodato wizard) {
        this.wizard = wizard;
    }

    public final Wizard_order_2_pro_p1_comodato wizard;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.wizard.openBarcodeScanner();
    }
}
