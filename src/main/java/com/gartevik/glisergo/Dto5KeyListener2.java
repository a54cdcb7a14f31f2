/*
 * Key listener on the wizard's dto5Edit field. On a delete key with text present, it lowers the
 * wizard's focusDto5 counter and replaces the field's filters with one length limit taken from
 * getMaxEms.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

public final class Dto5KeyListener2 implements View.OnKeyListener {

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DEL) && (!UiHelpers.isTextEmpty(wizard.dto5Edit))) {
            wizard.focusDto5--;
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(wizard.dto5Edit.getMaxEms());
            wizard.dto5Edit.setFilters(filterArray);
            String text = wizard.dto5Edit.getText().toString();
            char ch = UiHelpers.charFromStringEnd(text, 1);
            // When the checked character is '.', focusDto5 becomes 1 instead of the decremented
            // value.
            if (ch == '.') wizard.focusDto5 = 1;
        }
        // Returning false lets the field still perform the delete after this runs.
        return false;
    }

    public Dto5KeyListener2(Wizard_order_3_det_comodato wizard) {
        this.wizard = wizard;
    }

    public final Wizard_order_3_det_comodato wizard;
}
