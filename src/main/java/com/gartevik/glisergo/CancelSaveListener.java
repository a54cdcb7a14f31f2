/*
 * Handles the negative button of the discount confirmation. It does not call updateProductLine, so
 * the new discounts are dropped.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelSaveListener implements DialogInterface.OnClickListener {
    public final SaveButtonClickListener clickListener;

    public CancelSaveListener(final SaveButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        final SaveButtonClickListener clickListener = this.clickListener;
        // activeDialog is the quantity and discount edit dialog, so "No" closes that dialog as
        // well as the confirmation. Input modes are then restored, and the scanner reopens if the
        // fragment was scanning.
        clickListener.showListener.fragment.activeDialog.dismiss();
        clickListener.showListener.fragment.setSoftInputModes();
        if (clickListener.showListener.fragment.barcodeScanning) {
            clickListener.showListener.fragment.openBarcodeScanner();
        }

    }
}
