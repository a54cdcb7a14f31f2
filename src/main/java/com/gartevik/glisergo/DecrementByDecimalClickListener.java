/*
 * Takes a step that may hold a decimal away from the whole number in a quantity field, each time
 * its button is clicked. An empty field counts as 0, the difference is cut to an int, and any
 * result of zero or less is written as 0, so quantity never goes negative. For example, 5 minus
 * "1.5" gives 3, and 2 minus "2.5" gives 0.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

public final class DecrementByDecimalClickListener implements View.OnClickListener {
    public final EditText quantityField;
    public final String step;

    public DecrementByDecimalClickListener(final EditText quantityField, final String step) {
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

        // Like the increment listener, this needs an integer in the field, or parseInt throws.
        final int value = Integer.parseInt(quantityField.getText().toString());

        final int newValue = (int)(value - Double.parseDouble(step));

        if (newValue > 0) {
            quantityField.setText(String.valueOf(newValue));
        } else {
            quantityField.setText(String.valueOf(0));
        }
    }
}
