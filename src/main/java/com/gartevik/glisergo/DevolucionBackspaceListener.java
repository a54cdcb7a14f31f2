/*
 * Key listener on the return order's discount field that, on backspace, resets the field's input
 * filter and adjusts the activity's lastIndex2 counter.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

public final class DevolucionBackspaceListener implements View.OnKeyListener {
    private final Wizard_order_2_pro_p1_devolucion activity;

    public DevolucionBackspaceListener(Wizard_order_2_pro_p1_devolucion activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only backspace is handled, and only while dtoField1 has text; other keys and an empty
        // field leave the state unchanged.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            //se pulsó backspace
            if (!UiHelpers.isTextEmpty(activity.dtoField1)) { //si el texto no está vacío
                //si el caracter a eliminar es una coma entonces desbloquear
                activity.lastIndex2--;
                // Replaces all filters on the field with a single length filter whose limit is the
                // field's getMaxEms value, so any earlier limit is lifted.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(activity.dtoField1.getMaxEms());
                activity.dtoField1.setFilters(FilterArray);
                // When charFromStringEnd returns '.' for offset 1, lastIndex2 is set to 1 and the
                // decrement above is overridden.
                if (UiHelpers.charFromStringEnd(activity.dtoField1.getText().toString(), 1) == '.') {
                    activity.lastIndex2 = 1;
                }
            }
        }
        // Returning false lets the field still process the key, so the character is actually
        // deleted.
        return false;
    }
}
