/*
 * On each click, raises the whole-number quantity in an EditText by a step, with no upper limit.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

// Comodato — increment button
public final class ComodatoIncrementClickListener implements View.OnClickListener {
    public final EditText text;
    public final String step;

    public ComodatoIncrementClickListener(EditText text, String step) {
        this.text = text;
        this.step = step;
    }

    @Override
    public void onClick(View v) {
        EditText text = this.text;
        // Empty text counts as 0 and an empty step means 1. So an empty field with step "" becomes
        // "1", and 4 with step "3" becomes "7".
        if (UiHelpers.textEquals(text, "")) {
            text.setText("0");
        }
        int i = Integer.parseInt(text.getText().toString());
        if (this.step.equals("")) {
            i++;
        } else {
            i += Integer.parseInt(this.step);
        }

        text.setText(String.valueOf(i));
    }
}
