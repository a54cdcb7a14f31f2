package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Closing the "product not found" dialog of a scan reopens the return wizard's scanner.
 */
public final class DevolucionConfirmClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_devolucion wizard;

    public DevolucionConfirmClickListener(Wizard_order_2_pro_devolucion wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        wizard.openBarcodeScanner();
    }
}
