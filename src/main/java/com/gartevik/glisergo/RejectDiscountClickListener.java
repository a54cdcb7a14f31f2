/*
 * Negative button of the changed-discount confirmation: it closes only that confirmation, so the
 * product dialog stays open, then calls adjustSoftInputMode.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class RejectDiscountClickListener implements DialogInterface.OnClickListener {
    public final SaveDiscountClickListener owner;

    public RejectDiscountClickListener(SaveDiscountClickListener saveDiscountClickListener) {
        this.owner = saveDiscountClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.owner.activity.adjustSoftInputMode();
    }
}
