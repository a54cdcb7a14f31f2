/*
 * Text watcher that stops an EditText of Wizard_presupuesto_2_pro_p1 after two decimals, using the
 * wizard's editingIndex as a counter. A '.' at the end resets the counter to 0. Every later change
 * with a '.' present increments it, and at 2 a length filter fixes the current length, e.g. "7.50"
 * gives LengthFilter(4).
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public final class PresupuestoP1DecimalWatcher implements TextWatcher {

    public final EditText editText;
    public final Wizard_presupuesto_2_pro_p1 wizard;

    public PresupuestoP1DecimalWatcher(Wizard_presupuesto_2_pro_p1 wizard_presupuesto_2_pro_p1, EditText editText) {
        this.wizard = wizard_presupuesto_2_pro_p1;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            String string = this.editText.getText().toString();
            if (UiHelpers.charFromEditableEnd(editable, 1, string) == '.') {
                // Only the counter is reset here, so a length filter set earlier stays on the
                // field.
                this.wizard.editingIndex = 0;
            }
            if (this.wizard.editingIndex >= 0 && string.contains(".")) {
                if (this.wizard.editingIndex == 2) {
                    this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                }
                this.wizard.editingIndex++;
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
