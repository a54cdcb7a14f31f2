/*
 * Key listener on the wizard's editText5 field that keeps the wizard's lineCount in step as text
 * is deleted.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

// On backspace, decrements lineCount and re-applies the length filter; resets lineCount when the text ends with '.'
public final class BackspaceLengthKeyListener implements View.OnKeyListener {
    public final Wizard_presupuesto_3_det wizard;

    public BackspaceLengthKeyListener(Wizard_presupuesto_3_det wizard) {
        this.wizard = wizard;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_DEL
                && !UiHelpers.isTextEmpty(this.wizard.editText5)) {
            this.wizard.lineCount--;
            EditText editText = this.wizard.editText5;
            // Replaces every filter on the field with one length filter whose limit is taken from
            // the field's max ems.
            InputFilter[] filters = new InputFilter[] {new InputFilter.LengthFilter(editText.getMaxEms())};
            editText.setFilters(filters);
            String obs = this.wizard.editText5.getText().toString();
            if (UiHelpers.charFromStringEnd(obs, 1) == '.') {
                this.wizard.lineCount = 1;
            }
        }
        // Returning false leaves the key event to the field, so the deletion itself still happens.
        return false;
    }
}
