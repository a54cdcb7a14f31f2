/*
 * Saves the discount dialog's values to the order, and refuses when nothing was entered.
 */
package com.gartevik.glisergo;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

public final class DiscountsSaveClickListener implements android.view.View.OnClickListener {
    public final com.gartevik.glisergo.DiscountsDialogOnShowListener dialogListener;

    @Override
    public final void onClick(View view) {
        String[] values = Wizard_order_2_pro_p1.helper.getDiscountValues();

        // When all six values are still at their defaults ("" followed by five "0"), this counts
        // as no input: a toast is shown and the dialog stays open.
        if (values[0].equals("") && values[1].equals("0") && values[2].equals("0") &&
                values[3].equals("0") && values[4].equals("0") && values[5].equals("0")) {
            Toast.makeText(dialogListener.wizard, dialogListener.wizard.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
        } else {
            // Uses index -1 and puts the first value in the quantity position; the helper must
            // return at least six values.
            dialogListener.wizard.updateLineDiscounts(-1, values[0], values[1], values[2], values[3], values[4], values[5]);
            Dialog dlg = dialogListener.dialog;
            dlg.dismiss();
        }
    }

    public DiscountsSaveClickListener(DiscountsDialogOnShowListener discountsDialogOnShowListener) {
        dialogListener = discountsDialogOnShowListener;
    }
}
