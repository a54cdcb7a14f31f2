package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * Backspace handler for the given field. It updates the activity's bonificationIndex the same way the
 * comodato screen does.
 */
public final class PresupuestoBackspaceKeyListener implements View.OnKeyListener {
    public final Wizard_presupuesto_3_det activity;
    public final AutoCompleteTextView field;

    public PresupuestoBackspaceKeyListener(Wizard_presupuesto_3_det activity, AutoCompleteTextView field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // An empty field leaves the counter unchanged.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            AutoCompleteTextView field = this.field;
            if (!field.getText().toString().isEmpty()) {
                InputFilter[] FilterArray10 = new InputFilter[1];
                Wizard_presupuesto_3_det activity = this.activity;
                activity.bonificationIndex--;
                activity = this.activity;
                field.getMaxEms();
                FilterArray10[0] = new InputFilter.LengthFilter(field.getMaxEms());
                field.setFilters(FilterArray10);
                // If charFromEnd with 1 returns '.', bonificationIndex is reset to 1.
                char b = UiHelpers.charFromStringEnd(field.getText().toString(), 1);
                if (b == '.') {
                    activity.bonificationIndex = 1;
                }
            }
        }
        // Returning false lets the field still delete the character.
        return false;
    }
}
