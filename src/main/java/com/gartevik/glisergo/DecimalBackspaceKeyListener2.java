package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

/**
 * On a backspace keypress inside a non-empty decimal input, decrements the host's counter, resets
 * the length filter to the input's max ems and sets the counter to 1 when the checked character is
 * a '.'.
 */
public final class DecimalBackspaceKeyListener2 implements View.OnKeyListener {
    public final Wizard_order_2_pro_p1 host;
    public final EditText input;

    public DecimalBackspaceKeyListener2(Wizard_order_2_pro_p1 host, EditText input) {
        this.host = host;
        this.input = input;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // This runs only for the delete key when the input is not empty.
        if (keyCode == KeyEvent.KEYCODE_DEL && !UiHelpers.isTextEmpty(input)) {
            host.currentTab = host.currentTab - 1;
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(input.getMaxEms())});
            char char1 = UiHelpers.charFromStringEnd(input.getText().toString(), 1);
            // A '.' as the checked character forces the counter to 1, overriding the decrement
            // above.
            if (char1 == '.') {
                host.currentTab = 1;
            }
        }
        // Returning false lets the EditText still perform the deletion.
        return false;
    }
}
