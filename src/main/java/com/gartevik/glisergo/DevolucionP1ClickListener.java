/*
 * Dialog button handler that opens the returns wizard step's barcode scanner, whichever button
 * index was pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DevolucionP1ClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_devolucion wizard;

    public DevolucionP1ClickListener(Wizard_order_2_pro_p1_devolucion wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.wizard.openBarcodeScanner();
    }
}
