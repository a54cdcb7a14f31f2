/*
 * Click handler for a quantity button on Wizard_order_3_det_comodato that changes cantidadEdit by
 * a fixed step and never lets it go below 0.
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.UiHelpers;

public final class QuantityStepClickListener implements View.OnClickListener {
    public final Wizard_order_3_det_comodato activity;
    public final String step;

    public QuantityStepClickListener(Wizard_order_3_det_comodato activity, String step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public final void onClick(View v) {
        Wizard_order_3_det_comodato context = activity;
        if (UiHelpers.textEquals(context.cantidadEdit, "")) {
            // An empty field counts as 0 so parseInt below has a number to read.
            context.cantidadEdit.setText("0");
        }

        // An empty step adds one; otherwise the step is subtracted
        int value = Integer.parseInt(context.cantidadEdit.getText().toString());
        String multiplo = step;
        value = multiplo.equals("") ? value + 1 : value - Integer.parseInt(multiplo);

        // For text "5" and step "2" the result is 3; for "1" and step "2" it would be -1, so "0"
        // is written.
        if (value > 0) {
            context.cantidadEdit.setText(String.valueOf(value));
        } else {
            context.cantidadEdit.setText("0");
        }
    }
}
