package com.gartevik.glisergo;

import android.view.View;

/**
 * When the watched view gains focus, focus moves to dtoField2 and its whole text is selected so
 * typing replaces it.
 */
public final class FocusSelectAllListener implements View.OnFocusChangeListener {
    public final Wizard_order_2_pro_p1_devolucion screen;

    public FocusSelectAllListener(Wizard_order_2_pro_p1_devolucion screen) {
        this.screen = screen;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Wizard_order_2_pro_p1_devolucion context = screen;
            context.dtoField2.requestFocus();
            context.dtoField2.selectAll();
        }
    }
}
