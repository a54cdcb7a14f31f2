package com.gartevik.glisergo;

import android.view.View;

/**
 * When the view gains focus, moves the focus to the screen's dto5 input and selects its text.
 */
public final class RemisionFocusListener4 implements View.OnFocusChangeListener {
    public final Wizard_order_3_det_remision screen;

    public RemisionFocusListener4(Wizard_order_3_det_remision screen) {
        this.screen = screen;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on this view is passed to dto5Input, and its text is selected so that typing
        // replaces it.
        if (hasFocus) {
            screen.dto5Input.requestFocus();
            screen.dto5Input.selectAll();
        }
    }
}
