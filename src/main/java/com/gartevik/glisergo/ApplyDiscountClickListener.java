package com.gartevik.glisergo;

import android.view.View;
import android.widget.Toast;

public final class ApplyDiscountClickListener implements View.OnClickListener {
    public final DiscountDialogShowListener owner;

    public ApplyDiscountClickListener(DiscountDialogShowListener discountDialogShowListener) {
        this.owner = discountDialogShowListener;
    }

    @Override
    public final void onClick(View view) {
        String[] discounts = this.owner.helper.getDiscounts();
        // An empty first entry with every discount "0" means there is nothing to apply, so a long
        // toast is shown instead.
        if (discounts[0].equals("") && discounts[1].equals("0") && discounts[2].equals("0") && discounts[3].equals("0") && discounts[4].equals("0") && discounts[5].equals("0")) {
            CargaRapidaActivity cargaRapidaActivity = this.owner.activity;
            Toast.makeText(cargaRapidaActivity, cargaRapidaActivity.getString(R.string.dialog_descuentos_toast), 1).show();
        } else {
            // Index -1 is passed to applyProductDiscounts, and the dialog closes only on this
            // path.
            this.owner.activity.applyProductDiscounts(-1, discounts[0], discounts[1], discounts[2], discounts[3], discounts[4], discounts[5]);
            this.owner.dialog.dismiss();
        }
    }
}
