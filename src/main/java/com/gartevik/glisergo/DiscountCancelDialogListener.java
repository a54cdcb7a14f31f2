/*
 * Handles the "No" button of the discount confirmation dialog by dismissing only that dialog and
 * resetting the wizard's soft input mode, so the price dialog stays open for edits.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DiscountCancelDialogListener implements DialogInterface.OnClickListener {
    public DiscountCancelDialogListener(final QuantityConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.confirmListener.quantityListener.wizard.resetSoftInputMode();
    }

    public final QuantityConfirmClickListener confirmListener;
}
