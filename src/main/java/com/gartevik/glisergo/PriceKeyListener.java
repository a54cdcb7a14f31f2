/*
 * Backspace handler for a price field of Wizard_presupuesto_2_pro that steps the wizard's sortMode
 * counter down and reopens the field's length limit.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class PriceKeyListener implements View.OnKeyListener {
    public final Wizard_presupuesto_2_pro wizard;
    public final EditText input;

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        EditText editText;
        // 67 is the backspace key code
        if (keyCode == 67) {
            editText = this.input;
            // An empty field changes nothing. Otherwise the decrement runs before the '.' check,
            // which can overwrite the counter with 1.
            if (!UiHelpers.isTextEmpty(editText)) {
                Wizard_presupuesto_2_pro wizard = this.wizard;
                wizard.sortMode--;
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editText.getMaxEms())});
                String strText = editText.getText().toString();
                if (UiHelpers.charFromStringEnd(strText, 1) == '.') {
                    wizard.sortMode = 1;
                }
            }
        }
        // Returning false leaves the key unconsumed, so the EditText still performs its own
        // deletion.
        return false;
    }

    public PriceKeyListener(Wizard_presupuesto_2_pro wizard_presupuesto_2_pro, EditText editText) {
        this.wizard = wizard_presupuesto_2_pro;
        this.input = editText;
    }
}
