package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

/**
 * The positive button of the product wizard's discounts dialog, attached once the dialog is shown
 * so that it closes only when the discounts are applied.
 */
public final class DiscountConfirmClickListener implements View.OnClickListener {
    public DiscountConfirmClickListener(final Wizard_order_2_pro wizard, final AlertDialog dialog) {
        this.wizard = wizard;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        final Wizard_order_2_pro wizard = this.wizard;
        final String[] row = wizard.helperApp.getDiscountValues();

        // An all-empty selection (blank first value, zero in the other five) shows a long toast
        // and leaves the dialog open.
        if (row[0].equals("") && row[1].equals("0") && row[2].equals("0") && row[3].equals("0") && row[4].equals("0") && row[5].equals("0")) {
            Toast.makeText(wizard, wizard.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog is dismissed by hand only after the discounts are applied.
        wizard.applyDiscounts(-1, row[0], row[1], row[2], row[3], row[4], row[5]);
        this.dialog.dismiss();
    }

    public final Wizard_order_2_pro wizard;
    public final AlertDialog dialog;
}
