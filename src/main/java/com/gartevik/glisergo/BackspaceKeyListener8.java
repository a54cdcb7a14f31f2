package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

/**
 * Delete-key handler for dto2Edit of Wizard_order_3_det_comodato: steps focusDto2 back and resets
 * the field's length limit from getMaxEms().
 */
public final class BackspaceKeyListener8 implements View.OnKeyListener {
    public final Wizard_order_3_det_comodato wizard;

    public BackspaceKeyListener8(Wizard_order_3_det_comodato wizard) {
        this.wizard = wizard;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && !UiHelpers.isTextEmpty(wizard.dto2Edit)) {
            wizard.focusDto2--;
            wizard.dto2Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wizard.dto2Edit.getMaxEms())});
            // A '.' left at the end restarts the decimal counter at 1.
            if (UiHelpers.charFromStringEnd(wizard.dto2Edit.getText().toString(), 1) == '.') {
                wizard.focusDto2 = 1;
            }
        }
        // false: the field still performs the deletion itself.
        return false;
    }
}
