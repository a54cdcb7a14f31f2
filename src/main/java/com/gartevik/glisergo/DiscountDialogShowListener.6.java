/*
 * Sets the discount dialog's positive button to DiscountConfirmClickListener once the dialog is
 * shown, because the button exists only after show.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class DiscountDialogShowListener implements DialogInterface.OnShowListener {
    public final ProductSelectionFragment fragment;
    public final AlertDialog dialog;

    public DiscountDialogShowListener(final ProductSelectionFragment fragment, final AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        // The button comes from the stored dialog field, not from the argument.
        final Button b = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new DiscountConfirmClickListener(this));
    }
}
