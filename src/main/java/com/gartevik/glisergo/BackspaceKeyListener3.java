/*
 * On the Delete key in the return wizard, if dtoField2 is not empty, this steps the screen's
 * lastIndex3 counter back and resets the field's length filter to its getMaxEms value. It returns
 * false, so the field still handles the key and deletes the character.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

public final class BackspaceKeyListener3 implements View.OnKeyListener {
    public final Wizard_order_2_pro_p1_devolucion screen;

    public BackspaceKeyListener3(Wizard_order_2_pro_p1_devolucion wizard_order_2_pro_p1_devolucion) {
        this.screen = wizard_order_2_pro_p1_devolucion;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Wizard_order_2_pro_p1_devolucion wizard_order_2_pro_p1_devolucion = this.screen;
            if (!UiHelpers.isTextEmpty(wizard_order_2_pro_p1_devolucion.dtoField2)) {
                // Only decremented when the field has text, so pressing Delete in an empty field
                // leaves the counter alone.
                wizard_order_2_pro_p1_devolucion.lastIndex3--;
                // Replacing the filter array lifts any tighter length lock set while typing
                // decimals, using getMaxEms as the character limit.
                wizard_order_2_pro_p1_devolucion.dtoField2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wizard_order_2_pro_p1_devolucion.dtoField2.getMaxEms())});
                // When the last character is '.', lastIndex3 restarts at 1.
                if (UiHelpers.charFromStringEnd(wizard_order_2_pro_p1_devolucion.dtoField2.getText().toString(), 1) == '.') {
                    wizard_order_2_pro_p1_devolucion.lastIndex3 = 1;
                }
            }
        }
        // Not consuming the event lets the default Delete handling remove the character.
        return false;
    }
}
