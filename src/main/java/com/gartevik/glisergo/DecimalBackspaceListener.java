package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

/**
 * On backspace, resets the length limit and the quantity's decimal counter (lastIndex1).
 */
public final class DecimalBackspaceListener implements View.OnKeyListener {
    public final Wizard_order_2_pro_p1_devolucion decimalState;
    public final EditText editText;

    public DecimalBackspaceListener(Wizard_order_2_pro_p1_devolucion decimalState, EditText editText) {
        this.decimalState = decimalState;
        this.editText = editText;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        EditText editText = this.editText;
        String typedText = editText.getText().toString();
        // A key listener runs before the view handles the key, so
        // typedText still holds the character about to be deleted; deleting a '.' sets lastIndex1
        // to 1. Returning false lets the deletion go ahead.
        if (keyCode == KeyEvent.KEYCODE_DEL && !typedText.isEmpty()) {
            Wizard_order_2_pro_p1_devolucion decimalState = this.decimalState;
            decimalState.lastIndex1--;
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(editText.getMaxEms());
            editText.setFilters(filters);
            if (UiHelpers.charFromStringEnd(typedText, 1) == '.') {
                decimalState.lastIndex1 = 1;
            }
        }
        return false;
    }
}
