/*
 * Dialog button handler that, whichever button it is attached to, calls openBarcodeScanner on the
 * product list activity given at construction.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class BarcodeScannerDialogListener implements DialogInterface.OnClickListener {

    public final ProductListActivity host;

    public BarcodeScannerDialogListener(ProductListActivity activity) {
        host = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.openBarcodeScanner();
    }
}
