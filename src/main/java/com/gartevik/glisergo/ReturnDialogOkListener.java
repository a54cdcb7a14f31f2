/*
 * Dismisses the dialog and hides the keyboard on Wizard_order_2_pro_p1_devolucion. It reopens the
 * barcode scanner only when that screen's barcodeScanned flag is set.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ReturnDialogOkListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_devolucion wiz;

    public ReturnDialogOkListener(Wizard_order_2_pro_p1_devolucion wiz) {
        this.wiz = wiz;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        wiz.hideKeyboard();
        boolean value = wiz.barcodeScanned;
        if (value) {
            wiz.openBarcodeScanner();
        }
    }
}
