/*
 * Watches Delete keys on the wizard's dto4Edit field. On each Delete key event while the field has
 * text, it lowers the shared focusDto4 counter and resets the field's length filter to its
 * getMaxEms() value. When charFromStringEnd reports '.', it sets the counter to 1. Returning false
 * lets the field handle the key itself, so the character is still deleted.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

public final class ComodatoBackspaceListener implements View.OnKeyListener {

    public final Wizard_order_3_det_comodato comodatoWizard;

    public ComodatoBackspaceListener(Wizard_order_3_det_comodato comodatoWizard) {
        this.comodatoWizard = comodatoWizard;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && !UiHelpers.isTextEmpty(
                comodatoWizard.dto4Edit)) {
            comodatoWizard.focusDto4--;
            InputFilter[] fArray = new InputFilter[1];
            // The single new filter replaces the whole filter array, which drops any tighter
            // length limit set earlier.
            fArray[0] = new InputFilter.LengthFilter(
                    comodatoWizard.dto4Edit.getMaxEms());
            comodatoWizard.dto4Edit.setFilters(fArray);
            if (UiHelpers
                    .charFromStringEnd(comodatoWizard.dto4Edit.getText().toString(), 1) == '.')
                comodatoWizard.focusDto4 = 1;
        }
        return false;
    }
}
