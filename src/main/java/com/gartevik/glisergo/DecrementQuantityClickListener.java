/*
 * Lowers the wizard's quantity field by a fixed step and never lets it go below zero.
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.UiHelpers;

public final class DecrementQuantityClickListener implements View.OnClickListener {
    public final Wizard_order_3_det_remision screen;
    public final String quantity;

    @Override
    public final void onClick(View v) {
        Wizard_order_3_det_remision self = screen;
        // An empty field is treated as 0, so parseInt below does not fail on "".
        if (UiHelpers.textEquals(self.quantityInput, "")) {
            self.quantityInput.setText("0");
        }
        int current = Integer.parseInt(self.quantityInput.getText().toString())
                - Integer.parseInt(quantity);

        // The result is clamped at zero: 3 minus a step of 5 gives -2, which is shown as "0".
        if (current > 0) {
            self.quantityInput.setText(String.valueOf(current));
        } else {
            self.quantityInput.setText("0");
        }
    }

    public DecrementQuantityClickListener(Wizard_order_3_det_remision screen, String quantity) {
        this.screen = screen;
        this.quantity = quantity;
    }
}
