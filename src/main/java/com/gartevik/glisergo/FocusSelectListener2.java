/*
 * Focus listener for Wizard_order_3_det_comodato. Whenever a watched view gains focus, it focuses
 * dto2Edit and selects all its text, so typing replaces the value. Losing focus does nothing.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FocusSelectListener2 implements View.OnFocusChangeListener {
    public final Wizard_order_3_det_comodato activity;

    public FocusSelectListener2(Wizard_order_3_det_comodato wizardOrder3DetComodato) {
        activity = wizardOrder3DetComodato;
    }

    @Override
    public final void onFocusChange(View view, boolean b) {
        if (b) {
            Wizard_order_3_det_comodato activity = this.activity;
            activity.dto2Edit.requestFocus();
            activity.dto2Edit.selectAll();
        }
    }
}
