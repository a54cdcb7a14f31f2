/*
 * Dialog button handler that cancels the dialog, then asks the order wizard given at construction
 * to open its barcode scanner again.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelAndResetClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro wizard;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        wizard.openBarcodeScanner();
    }

    public CancelAndResetClickListener(Wizard_order_2_pro wizard) {
        this.wizard = wizard;
    }
}
