/*
 * Focus handler that moves focus to dto2Input of Wizard_order_3_det_remision and selects its text
 * whenever its view gains focus.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class RemisionFocusListener implements View.OnFocusChangeListener {

    public final Wizard_order_3_det_remision activity;

    public RemisionFocusListener(Wizard_order_3_det_remision activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing; only gaining focus moves it on.
        if (hasFocus) {
            Wizard_order_3_det_remision activity = this.activity;
            activity.dto2Input.requestFocus();
            activity.dto2Input.selectAll();
        }
    }
}
