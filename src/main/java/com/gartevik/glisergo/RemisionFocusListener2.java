/*
 * When the watched view gains focus, focus moves to the remision screen's dto3Input and its text
 * is selected, so typing replaces the value. Losing focus does nothing.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class RemisionFocusListener2 implements View.OnFocusChangeListener {
    public final Wizard_order_3_det_remision remision;

    public RemisionFocusListener2(Wizard_order_3_det_remision remision) {
        this.remision = remision;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.remision.dto3Input.requestFocus();
            this.remision.dto3Input.selectAll();
        }
    }
}
