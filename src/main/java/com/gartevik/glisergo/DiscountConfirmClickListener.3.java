/*
 * Click handler that applies the discount values from the static helper as a whole, refusing when
 * none were entered.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.Toast;

public final class DiscountConfirmClickListener implements View.OnClickListener {
    public final DiscountDialogShowListener owner;

    public DiscountConfirmClickListener(DiscountDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        String[] des = Wizard_presupuesto_2_pro_p1.helper.getDiscountValues();
        // An empty first entry and "0" in entries one to five count as no discount, so only a
        // toast is shown and the dialog stays open.
        if (des[0].equals("") && des[1].equals("0") && des[2].equals("0") && des[3].equals("0") && des[4].equals("0") && des[5].equals("0")) {
            Toast.makeText(owner.wizard, owner.wizard.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
        } else {
            // Index -1 marks a global apply, and the dialog is dismissed only on this path.
            owner.wizard.applyDiscounts(-1, des[0], des[1], des[2], des[3], des[4], des[5]);
            owner.dialog.dismiss();
        }
    }
}
