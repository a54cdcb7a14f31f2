/*
 * Backspace handler for the dto3Edit field of Wizard_order_3_det_comodato. It lowers the
 * activity's focusDto3 counter, resets the field's length filter and sets the counter to 1 when
 * charFromStringEnd finds a '.'.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

public final class ComodatoBackspaceKeyListener implements View.OnKeyListener {

    public final Wizard_order_3_det_comodato activity;

    public ComodatoBackspaceKeyListener(Wizard_order_3_det_comodato activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys are ignored. Returning false always lets the view handle the key as well, so
        // the deletion itself still happens.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Wizard_order_3_det_comodato activity = this.activity;
            if (!UiHelpers.isTextEmpty(activity.dto3Edit)) {
                activity.focusDto3--;
                // Replaces all of the field's input filters with a single length limit equal to
                // getMaxEms().
                InputFilter[] FilterArray13 = {new InputFilter.LengthFilter(activity.dto3Edit.getMaxEms())};
                activity.dto3Edit.setFilters(FilterArray13);
                // The text is read before the view has handled the deletion.
                char b = UiHelpers.charFromStringEnd(activity.dto3Edit.getText().toString(), 1);
                if (b == '.') {
                    activity.focusDto3 = 1;
                }
            }
        }
        return false;
    }
}
