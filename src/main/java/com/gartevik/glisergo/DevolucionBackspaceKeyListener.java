/*
 * Key listener for dtoField4 of the devolución wizard. On backspace over non-empty text it
 * decrements the activity's lastIndex5, reapplies a length filter, and sets lastIndex5 to 1 when
 * the character read from the end is '.'.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

public final class DevolucionBackspaceKeyListener implements View.OnKeyListener {

    public final Wizard_order_2_pro_p1_devolucion devolucion;

    public DevolucionBackspaceKeyListener(Wizard_order_2_pro_p1_devolucion devolucion) {
        this.devolucion = devolucion;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Wizard_order_2_pro_p1_devolucion context = devolucion;
            EditText desc = context.dtoField4;
            if (!UiHelpers.isTextEmpty(desc)) {
                context.lastIndex5--;
                // The maximum length comes from getMaxEms, and setFilters replaces any filters
                // already on the field.
                InputFilter[] filter = { new InputFilter.LengthFilter(context.dtoField4.getMaxEms()) };
                context.dtoField4.setFilters(filter);
                EditText cantidad = context.dtoField4;
                char digit = UiHelpers.charFromStringEnd(cantidad.getText().toString(), 1);
                // A '.' resets lastIndex5 to 1 instead of keeping the decrement.
                if (digit == '.') {
                    context.lastIndex5 = 1;
                }
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still performs its own
        // deletion.
        return false;
    }
}
