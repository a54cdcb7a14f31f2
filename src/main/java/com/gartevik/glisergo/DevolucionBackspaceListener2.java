/*
 * On each delete key event while dtoField3 still has text, lastIndex4 is decremented and the
 * field's filters are replaced by a single length cap taken from getMaxEms(). When
 * UiHelpers.charFromStringEnd(text, 1) yields '.', the counter is set to 1 instead.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

/**
 * Keeps the third discount's decimal counter (lastIndex4) in step with the text as characters are
 * deleted.
 */
public final class DevolucionBackspaceListener2 implements View.OnKeyListener {

    public final Wizard_order_2_pro_p1_devolucion wizard;

    public DevolucionBackspaceListener2(Wizard_order_2_pro_p1_devolucion wizard) {
        this.wizard = wizard;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && !UiHelpers.isTextEmpty(wizard.dtoField3)) {
            wizard.lastIndex4--;
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(wizard.dtoField3.getMaxEms());
            wizard.dtoField3.setFilters(FilterArray);
            if (UiHelpers.charFromStringEnd(wizard.dtoField3.getText().toString(), 1) == '.') {
                wizard.lastIndex4 = 1;
            }
        }
        // Returning false leaves the event unconsumed, so the field still deletes the character.
        return false;
    }
}
