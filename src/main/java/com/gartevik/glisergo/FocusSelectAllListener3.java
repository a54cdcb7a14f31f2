/*
 * Sends focus to the comodato screen's dto3Edit and selects its text whenever the watched view
 * gains focus.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FocusSelectAllListener3 implements View.OnFocusChangeListener {
    public final Wizard_order_3_det_comodato screen;

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Wizard_order_3_det_comodato self = screen;
            // Focus is moved whichever view this listener is attached to, and losing focus does
            // nothing.
            self.dto3Edit.requestFocus();
            self.dto3Edit.selectAll();
        }
    }

    public FocusSelectAllListener3(Wizard_order_3_det_comodato screen) {
        this.screen = screen;
    }
}
