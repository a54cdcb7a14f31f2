/*
 * Handles the delete key on a quantity field of Wizard_order_3_det_remision. When the field has
 * text, it lowers the wizard's quantityFieldIndex by one and resets the field's filters to a
 * single LengthFilter sized by getMaxEms(). It then sets the index to 1 when
 * UiHelpers.charFromStringEnd(text, 1) returns a dot.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import adaptadores.UiHelpers;

public final class BackspaceKeyListener5 implements View.OnKeyListener {
    public final AutoCompleteTextView field;
    public final Wizard_order_3_det_remision wizard;

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            AutoCompleteTextView field = this.field;
            if (!field.getText().toString().isEmpty()) {
                Wizard_order_3_det_remision wizard = this.wizard;
                wizard.quantityFieldIndex--;
                field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(field.getMaxEms())});
                if (UiHelpers.charFromStringEnd(field.getText().toString(), 1) == '.') {
                    wizard.quantityFieldIndex = 1;
                }
            }
        }
        // Returning false leaves the key unconsumed, so the field still does its own deletion
        // after this runs.
        return false;
    }

    public BackspaceKeyListener5(Wizard_order_3_det_remision wizard, AutoCompleteTextView field) {
        this.wizard = wizard;
        this.field = field;
    }
}
