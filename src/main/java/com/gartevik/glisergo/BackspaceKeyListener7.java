/*
 * Adjusts the shared indexG counter of Wizard_order_3_det as the user deletes in the input. On a
 * delete key event with non-empty text, it lowers indexG and reapplies a length filter set to the
 * input's getMaxEms value. It then reads a character near the end of the text through
 * UiHelpers.charFromStringEnd, and sets indexG to 1 when that character is a dot.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import adaptadores.UiHelpers;

public final class BackspaceKeyListener7 implements View.OnKeyListener {
    public final AutoCompleteTextView input;
    public final Wizard_order_3_det detail;

    public BackspaceKeyListener7(Wizard_order_3_det detail, AutoCompleteTextView input) {
        this.detail = detail;
        this.input = input;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // An empty field leaves indexG unchanged.
            if (!input.getText().toString().isEmpty()) {
                detail.indexG--;
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(input.getMaxEms())});
                char character = UiHelpers.charFromStringEnd(input.getText().toString(), 1);
                // When that character is '.', indexG is set to 1 instead of decremented.
                if (character == '.') {
                    detail.indexG = 1;
                }
            }
        }
        // Returning false leaves the key event unconsumed, so the field still performs its normal
        // deletion.
        return false;
    }
}
