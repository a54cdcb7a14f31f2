package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * Dialog click listener that, when enabled, opens the barcode screen again (in scanner mode when
 * the action came from a scan).
 */
public final class PickingConfirmClickListener implements DialogInterface.OnClickListener {

    public final PickingProductos picking;
    public final boolean showDialog;
    public final boolean value;

    public PickingConfirmClickListener(PickingProductos picking, boolean showDialog, boolean value) {
        this.picking = picking;
        this.showDialog = showDialog;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface v, int which) {
        // When showDialog is false the click only closes the dialog, and the barcode screen is not
        // opened.
        if (showDialog) {
            picking.openBarcodeScanner(value);
        }
    }
}
