/*
 * When the observed view gains focus, moves focus to dto1Input and selects all its text, so typing
 * replaces the current content. Losing focus does nothing.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FocusSelectAllListener4 implements View.OnFocusChangeListener {
    public final Wizard_order_3_det_remision activity;

    public FocusSelectAllListener4(Wizard_order_3_det_remision activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean focus) {
        if (focus) {
            activity.dto1Input.requestFocus();
            activity.dto1Input.selectAll();
        }
    }
}
