/*
 * When the view this is attached to gains focus, focus moves to the comodato screen's dto1Edit and
 * its whole text is selected, so typing replaces the value. Losing focus does nothing.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FocusSelectAllListener2 implements View.OnFocusChangeListener {
    public final Wizard_order_3_det_comodato screen;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            Wizard_order_3_det_comodato wizard_order_3_det_comodato = this.screen;
            wizard_order_3_det_comodato.dto1Edit.requestFocus();
            wizard_order_3_det_comodato.dto1Edit.selectAll();
        }
    }

    public FocusSelectAllListener2(Wizard_order_3_det_comodato wizard_order_3_det_comodato) {
        this.screen = wizard_order_3_det_comodato;
    }
}
