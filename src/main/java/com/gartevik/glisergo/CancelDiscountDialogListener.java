/*
 * Negative-button handler of the discount confirmation dialog: closes that dialog, then readjusts
 * the soft input mode through the owner chain's activity.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelDiscountDialogListener implements DialogInterface.OnClickListener {
    public final SaveDiscountClickListener owner;

    public CancelDiscountDialogListener(SaveDiscountClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.owner.activity.adjustSoftInputMode();
    }
}
