/*
 * On a delete key press in a non-empty autocomplete field, decrements the activity's indexF
 * decimal counter and resets the field's filters. If charFromStringEnd(text, 1) is '.', it sets
 * the counter to 1 instead.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import adaptadores.UiHelpers;

public final class AutoCompleteKeyListener implements View.OnKeyListener {
    public final Wizard_order_3_det activity;
    public final AutoCompleteTextView input;

    public AutoCompleteKeyListener(Wizard_order_3_det activity, AutoCompleteTextView input) {
        this.activity = activity;
        this.input = input;
    }

    /*
                Codigo para controlar los decimales ingresados
                 */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!input.getText().toString().isEmpty()) {
                Wizard_order_3_det t = activity;
                AutoCompleteTextView input = this.input;

                // The listener runs before the field handles the key, so the text checked below
                // still holds the character being deleted.
                --t.indexF;
                InputFilter[] FilterArray = new InputFilter[1];
                // Replaces every filter on the field with one LengthFilter capped at getMaxEms().
                // Any other filter set earlier is dropped.
                FilterArray[0] = new InputFilter.LengthFilter(input.getMaxEms());

                input.setFilters(FilterArray);
                if (UiHelpers.charFromStringEnd(input.getText().toString(), 1) == '.') {
                    t.indexF = 1;
                }
            }
        }
        // Returning false leaves the event unconsumed, so the field still performs the deletion.
        return false;
    }
}
