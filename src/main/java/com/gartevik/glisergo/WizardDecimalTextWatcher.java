package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import adaptadores.UiHelpers;

// Limita la cantidad de decimales que se pueden escribir tras el punto.
public final class WizardDecimalTextWatcher implements TextWatcher {

    public final Wizard_order_2_pro wizard;
    public final EditText text;

    public WizardDecimalTextWatcher(Wizard_order_2_pro wizard, EditText text) {
        this.wizard = wizard;
        this.text = text;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            String texto2 = text.getText().toString();
            char onchar = UiHelpers.charFromEditableEnd(s, 1, texto2);
            // A '.' as the checked character resets the decimal counter to 0 and lifts an earlier
            // length lock (the field has no filter of its own).
            if (onchar == '.') {
                wizard.currentPage2 = 0;
                text.setFilters(new InputFilter[0]);
            }

            if (wizard.currentPage2 >= 0) {
                if (texto2.contains(".")) {
                    // For "12.", "12.5", "12.55" the counter goes 1, 2, 3. At "12.55" the counter
                    // is 2, so the length is capped at 5.
                    if (wizard.currentPage2 == 2) {
                        text.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(s.length())});
                    }
                    wizard.currentPage2 = wizard.currentPage2 + 1;
                }
            }
        }
    }
}
