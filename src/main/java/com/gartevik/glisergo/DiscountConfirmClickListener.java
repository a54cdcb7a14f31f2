package com.gartevik.glisergo;

import android.view.View;
import android.widget.Toast;

public final class DiscountConfirmClickListener implements View.OnClickListener {
    public DiscountConfirmClickListener(final DiscountDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public final void onClick(View v) {
        final Wizard_order_2_pro wizard = this.showListener.wizard;
        final String[] row = wizard.helperApp.getSelectedRow();

        // An all-empty selection (blank first value, zero in the other five) shows a long toast
        // and leaves the dialog open.
        if (row[0].equals("") && row[1].equals("0") && row[2].equals("0") && row[3].equals("0") && row[4].equals("0") && row[5].equals("0")) {
            Toast.makeText(this.showListener.wizard, this.showListener.wizard.getString(R.string.dialog_descuentos_toast), 1).show();
            return;
        }

        // The dialog is dismissed by hand only after the discounts are applied.
        this.showListener.wizard.applyDiscounts(-1, row[0], row[1], row[2], row[3], row[4], row[5]);
        this.showListener.dialog.dismiss();
    }

    public final DiscountDialogShowListener showListener;
}
