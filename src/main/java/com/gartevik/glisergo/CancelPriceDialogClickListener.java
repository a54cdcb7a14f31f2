/*
 * Handles the "No" button of the price confirmation dialog. It cancels the wizard's price entry
 * dialog (confirmDialog) without applying any price, then calls the wizard's adjustSoftInput.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelPriceDialogClickListener implements DialogInterface.OnClickListener {
    public final PriceConfirmClickListener outer;

    public CancelPriceDialogClickListener(final PriceConfirmClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        this.outer.owner.priceWizard.confirmDialog.cancel();
        this.outer.owner.priceWizard.adjustSoftInput();
    }
}
