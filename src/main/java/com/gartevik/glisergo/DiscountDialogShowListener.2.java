/*
 * When the dialog is shown, replaces the click handler of its positive button (getButton(-1), the
 * value of DialogInterface.BUTTON_POSITIVE) with a DiscountConfirmClickListener, so a click no
 * longer dismisses the dialog by default.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class DiscountDialogShowListener implements DialogInterface.OnShowListener {
    public DiscountDialogShowListener(final Wizard_order_2_pro wizard, final AlertDialog dialog) {
        this.wizard = wizard;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        final Button button = this.dialog.getButton(-1);
        button.setOnClickListener(new DiscountConfirmClickListener(this));
    }

    public final Wizard_order_2_pro wizard;
    public final AlertDialog dialog;
}
