/*
 * Key listener that undoes DiscountTextWatcher2's decimal counting when delete is pressed, moving
 * the shared lastQuantityIndex back and lifting the length lock. It returns false for every key,
 * so the field still handles the key itself.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import adaptadores.UiHelpers;

public final class FieldKeyListener implements View.OnKeyListener {
    public final Wizard_order_3_det wizard;
    public final AutoCompleteTextView input;

    public FieldKeyListener(Wizard_order_3_det wizard, AutoCompleteTextView input) {
        this.wizard = wizard;
        this.input = input;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            AutoCompleteTextView input = this.input;
            if(!input.getText().toString().isEmpty()) {
                Wizard_order_3_det wizard = this.wizard;
                wizard.lastQuantityIndex--;
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(input.getMaxEms());
                input.setFilters(filterArray);

                // The text here is read before the field applies the deletion. If
                // charFromStringEnd reports a dot, the counter is set to 1 instead of the
                // decremented value.
                String currentString = input.getText().toString();
                char c = UiHelpers.charFromStringEnd(currentString, 1);
                if (c == '.')
                    wizard.lastQuantityIndex = 1;
            }
        }
        return false;
    }
}
