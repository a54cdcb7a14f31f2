/*
 * On each click, lowers the whole-number quantity in an EditText by a fixed step, never showing
 * less than zero.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

// Comodato — decrement button
public final class ComodatoDecrementClickListener implements View.OnClickListener {
    public final String step;
    public final EditText text;

    public ComodatoDecrementClickListener(EditText text, String step) {
        this.text = text;
        this.step = step;
    }

    @Override
    public void onClick(View v) {
        EditText tv = this.text;
        // An empty field counts as 0 so that parseInt has a number.
        if (UiHelpers.textEquals(tv, "")) {
            tv.setText("0");
        }

        int val = Integer.parseInt(tv.getText().toString());
        // An empty step means 1. For example, 5 with step "2" becomes 3, while 1 with step "2"
        // reaches -1 and is shown as 0.
        if (this.step.equals("")) {
            val -= 1;
        } else {
            val -= Integer.parseInt(this.step);
        }

        if (val > 0) {
            tv.setText(String.valueOf(val));
        } else {
            tv.setText("0");
        }
    }
}
