/*
 * Adds a fixed amount, parsed from text on each click, to the integer in quantityInput. An empty
 * field is first set to "0". Non-integer text in either value throws NumberFormatException.
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.UiHelpers;

public final class IncrementClickListener2 implements View.OnClickListener {
    public final String amount;
    public final Wizard_order_3_det_remision wizard;

    @Override
    public final void onClick(View v) {
        int currentValue;
        Wizard_order_3_det_remision wizard = this.wizard;
        // With amount "5", an empty field becomes 0 and then 5, and a field at 3 becomes 8.
        if (UiHelpers.textEquals(wizard.quantityInput, "")) {
            wizard.quantityInput.setText("0");
        }
        currentValue = Integer.parseInt(wizard.quantityInput.getText().toString());
        int newValue = currentValue + Integer.parseInt(this.amount);
        wizard.quantityInput.setText(String.valueOf(newValue));
    }

    public IncrementClickListener2(Wizard_order_3_det_remision wizard, String amount) {
        this.wizard = wizard;
        this.amount = amount;
    }
}
