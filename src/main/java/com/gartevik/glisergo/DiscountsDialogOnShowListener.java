/*
 * Once the discounts dialog is shown, replaces its positive button's click handler with
 * DiscountsSaveClickListener. That listener validates the input before dismissing, and the stored
 * dialog is the one it closes.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class DiscountsDialogOnShowListener implements DialogInterface.OnShowListener {

    public final Wizard_order_2_pro_p1 wizard;
    public final AlertDialog dialog;
    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final DiscountsSaveClickListener saveClickListener = new DiscountsSaveClickListener(this);
        button.setOnClickListener(saveClickListener);
    }

    public DiscountsDialogOnShowListener(Wizard_order_2_pro_p1 wizard, AlertDialog alertDialog) {
        this.wizard = wizard;
        dialog = alertDialog;
    }
}
