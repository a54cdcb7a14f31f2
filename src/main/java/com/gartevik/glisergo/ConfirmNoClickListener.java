/*
 * Handles No on the discount confirmation alert. Only that alert closes; the discount dialog stays
 * open with its edits, and the soft keyboard is adjusted.
 */
package com.gartevik.glisergo;

public final class ConfirmNoClickListener implements android.content.DialogInterface.OnClickListener {
    public final com.gartevik.glisergo.ApplyDiscountClickListener applyListener;

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
        applyListener.dialogListener.wizard.adjustSoftInput();
    }

    public ConfirmNoClickListener(ApplyDiscountClickListener applyDiscountClickListener) {
        applyListener = applyDiscountClickListener;
    }
}
