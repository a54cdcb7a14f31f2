/*
 * On each click, adds a decimal step to the number in an EditText, with no upper limit.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

// Decimal increment button
public final class ComodatoIncrementDecimalClickListener implements View.OnClickListener {
    public final String value;
    public final EditText text;

    public ComodatoIncrementDecimalClickListener(EditText text, String value) {
        this.text = text;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        EditText text = this.text;
        if (UiHelpers.textEquals(text, "")) {
            text.setText("0");
        }
        // The sum is written with Double.toString, so 0 plus 0.5 shows "0.5" and 1 plus 1 shows
        // "2.0". An empty field is first treated as 0.
        double quantity = Double.parseDouble(text.getText().toString());
        quantity += Double.parseDouble(value);
        text.setText(String.valueOf(quantity));
    }
}
