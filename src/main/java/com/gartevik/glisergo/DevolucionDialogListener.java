/*
 * Dialog button handler that opens the barcode scanner on the Wizard_order_2_pro_p1_devolucion
 * screen given at construction, ignoring the button id.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DevolucionDialogListener implements DialogInterface.OnClickListener {

    public final Wizard_order_2_pro_p1_devolucion screen;

    public DevolucionDialogListener(Wizard_order_2_pro_p1_devolucion screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.screen.openBarcodeScanner();
    }
}
