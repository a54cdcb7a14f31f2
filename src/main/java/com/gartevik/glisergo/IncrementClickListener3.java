/*
 * Click handler that adds a fixed increment, passed in as text, to the remision wizard's quantity
 * field and writes the sum back.
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.UiHelpers;

public final class IncrementClickListener3 implements View.OnClickListener {
    public final String increment;
    public final Wizard_order_3_det_remision wizard;

    public IncrementClickListener3(Wizard_order_3_det_remision wizard, String increment) {
        this.wizard = wizard;
        this.increment = increment;
    }

    @Override
    public final void onClick(View view) {
        Wizard_order_3_det_remision wizard = this.wizard;
        // An empty field is set to "0" first, so the parse below does not fail on "".
        if (UiHelpers.textEquals(wizard.quantityInput, ""))
            wizard.quantityInput.setText("0");

        // The text must parse as a number. The increment may be fractional, e.g. "3" plus "0.5"
        // writes "3.5".
        double quantity = Double.parseDouble(wizard.quantityInput.getText().toString());
        double increment = Double.parseDouble(this.increment);
        quantity += increment;
        // String.valueOf writes whole sums with ".0", for example "3.0".
        wizard.quantityInput.setText(String.valueOf(quantity));
    }
}
