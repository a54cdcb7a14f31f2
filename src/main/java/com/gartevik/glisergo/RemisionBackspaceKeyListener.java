package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

/**
 * Key listener for the remission detail's second discount field that keeps the wizard's
 * dto2FieldIndex counter in step with deletions. On delete with text present it lowers the counter
 * and lifts the length cap to the field's max ems value. If charFromStringEnd returns a point, it
 * sets the counter to 1.
 */
public final class RemisionBackspaceKeyListener implements View.OnKeyListener {
    public final Wizard_order_3_det_remision wizard;

    public RemisionBackspaceKeyListener(Wizard_order_3_det_remision wizard) {
        this.wizard = wizard;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!UiHelpers.isTextEmpty(wizard.dto2Input)) {
                wizard.dto2FieldIndex--;
                InputFilter[] FilterArray = {new InputFilter.LengthFilter(wizard.dto2Input.getMaxEms())};
                wizard.dto2Input.setFilters(FilterArray);
                String posibleCaracter = wizard.dto2Input.getText().toString();
                char next = UiHelpers.charFromStringEnd(posibleCaracter, 1);
                if (next == '.') {
                    wizard.dto2FieldIndex = 1;
                }
            }
        }
        // Returning false lets the delete go ahead, so the text read above is still the text
        // before the deletion.
        return false;
    }
}
