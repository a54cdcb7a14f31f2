/*
 * Backspace handler for an EditText of Wizard_order_2_pro, passed in at construction. When the
 * field has text, it decrements the wizard's currentPage2 and reapplies a getMaxEms length filter.
 * It sets currentPage2 to 1 if the character read from the end is '.'.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

public final class OrderBackspaceKeyListener implements View.OnKeyListener {

    public final Wizard_order_2_pro wizard;
    public final EditText text;

    public OrderBackspaceKeyListener(Wizard_order_2_pro wizard, EditText editText) {
        this.wizard = wizard;
        text = editText;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            EditText discount = text;
            if (!UiHelpers.isTextEmpty(discount)) {
                wizard.currentPage2--;
                InputFilter[] filters = { new InputFilter.LengthFilter(discount.getMaxEms()) };
                discount.setFilters(filters);
                char digit = UiHelpers.charFromStringEnd(discount.getText().toString(), 1);
                if (digit == '.') {
                    wizard.currentPage2 = 1;
                }
            }
        }
        // Returning false leaves the key event unconsumed, so the field still deletes the
        // character.
        return false;
    }
}
