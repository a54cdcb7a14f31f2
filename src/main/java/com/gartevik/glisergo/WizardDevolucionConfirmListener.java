package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Closing the quantity-limit dialog of a scan reopens the return wizard's scanner.
 */
public final class WizardDevolucionConfirmListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_devolucion screen;

    public WizardDevolucionConfirmListener(Wizard_order_2_pro_devolucion screen) {
        this.screen = screen;
    }

    /**
     * Ignores the button index; any button wired to this listener calls confirm().
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.screen.openBarcodeScanner();
    }
}
