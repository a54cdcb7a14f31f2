/*
 * Any button of the dialog it is attached to reopens the barcode scanner of the stored
 * Wizard_order_2_pro_p1 screen; the button index is ignored.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Dialog click listener that calls openBarcodeScanner() on Wizard_order_2_pro_p1.
 */
public final class WizardP1ConfirmListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1 screen;

    public WizardP1ConfirmListener(Wizard_order_2_pro_p1 screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.screen.openBarcodeScanner();
    }
}
