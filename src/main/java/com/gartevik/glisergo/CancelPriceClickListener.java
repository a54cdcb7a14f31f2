/*
 * "No" button of the price confirmation dialog: it cancels the fragment's active dialog without
 * touching any product and resets the soft input modes. It reaches the fragment through
 * confirm.owner.owner, so it only works with the fragment form of ConfirmPriceClickListener.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelPriceClickListener implements DialogInterface.OnClickListener {
    public final ConfirmPriceClickListener confirm;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ProductSelectionFragment productSelectionFragment = this.confirm.owner.owner;
        // cancel() rather than dismiss(), so any OnCancelListener set on the dialog runs as well.
        productSelectionFragment.activeDialog.cancel();
        productSelectionFragment.setSoftInputModes();
    }

    public CancelPriceClickListener(ConfirmPriceClickListener confirmPriceClickListener) {
        this.confirm = confirmPriceClickListener;
    }
}
