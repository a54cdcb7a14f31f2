/*
 * Adds a step that may hold a decimal to the whole number in a quantity field, each time the
 * field's button is clicked. An empty field counts as 0, the step is parsed as a double, and the
 * sum is cut down to an int before it is written back, so "2.5" added to 3 gives 5.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

public final class AddDecimalClickListener implements View.OnClickListener {
    public final EditText quantityField;
    public final String step;

    public AddDecimalClickListener(final EditText quantityField, final String step) {
        this.quantityField = quantityField;
        this.step = step;
    }

    @Override
    public final void onClick(final View v) {
        final EditText quantityField = this.quantityField;
        final String step = this.step;

        if(UiHelpers.textEquals(quantityField, "")){
            quantityField.setText(String.valueOf(0));
        }

        // The field must hold an integer at this point; text such as "1.5" makes Integer.parseInt
        // throw.
        final int value = Integer.parseInt(quantityField.getText().toString());

        final int newValue = (int)(value + Double.parseDouble(step));

        quantityField.setText(String.valueOf(newValue));

    }
}
