/*
 * Text watcher that limits an EditText of Wizard_presupuesto_2_pro to two decimals, counting with
 * the wizard's sortMode field. A '.' at the end resets the count to 0 and removes all filters.
 * Each later change while the text holds a '.' increments the count, and at 2 a length filter
 * freezes the current length.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public final class PresupuestoDecimalWatcher implements TextWatcher {

    public final EditText editText;
    public final Wizard_presupuesto_2_pro wizard;

    public PresupuestoDecimalWatcher(Wizard_presupuesto_2_pro wizard_presupuesto_2_pro, EditText editText) {
        this.wizard = wizard_presupuesto_2_pro;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            String string = this.editText.getText().toString();
            if (UiHelpers.charFromEditableEnd(editable, 1, string) == '.') {
                this.wizard.sortMode = 0;
                this.editText.setFilters(new InputFilter[0]);
            }
            // For example, "5." sets 0 then 1, "5.2" makes 2, and "5.25" locks the length at 4 and
            // makes 3. A negative sortMode skips counting until a '.' is typed.
            if (this.wizard.sortMode >= 0 && string.contains(".")) {
                if (this.wizard.sortMode == 2) {
                    this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                }
                this.wizard.sortMode++;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
