/*
 * On each click, subtracts a decimal step from the number in an EditText, clamping the result at
 * zero.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

// Decimal decrement button
public final class ComodatoDecrementDecimalClickListener implements View.OnClickListener {
    public final EditText text;
    public final String value;

    public ComodatoDecrementDecimalClickListener(EditText text, String value) {
        this.text = text;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        EditText text = this.text;
        if (UiHelpers.textEquals(text, "")) {
            text.setText("0");
        }
        // There is no empty-step default here, so the step text must parse. An empty field is
        // first treated as 0.
        double quantity = Double.parseDouble(text.getText().toString());
        quantity -= Double.parseDouble(value);

        // A result of zero or below is written as "0", not "0.0"; 2 minus 0.5 shows "1.5".
        if (quantity > 0) {
            text.setText(String.valueOf(quantity));
        } else {
            text.setText("0");
        }
    }
}
