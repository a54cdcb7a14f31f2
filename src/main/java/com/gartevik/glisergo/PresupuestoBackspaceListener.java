/*
 * Watches Delete keys on a wizard field. On each Delete key event while the field has text, it
 * lowers wizard.discount2Index and resets the field's length limit to getMaxEms(). When
 * charFromStringEnd reports '.', it sets the index to 1. Returning false leaves the key to the
 * field, so the deletion still happens.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import adaptadores.UiHelpers;

public final class PresupuestoBackspaceListener implements View.OnKeyListener {

    public final Wizard_presupuesto_3_det wizard;
    public final AutoCompleteTextView field;

    public PresupuestoBackspaceListener(Wizard_presupuesto_3_det wizard, AutoCompleteTextView field) {
        this.wizard = wizard;
        this.field = field;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL
                && !field.getText().toString().isEmpty()) {
            wizard.discount2Index--;
            // A new single-filter array replaces every earlier filter on the field, which removes
            // any tighter length cap.
            field.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(
                            field.getMaxEms())
            });
            if (UiHelpers
                    .charFromStringEnd(field.getText().toString(), 1) == '.')
                wizard.discount2Index = 1;
        }
        return false;
    }
}
