package com.gartevik.glisergo;

import android.view.View;

/**
 * Focus change listener for Wizard_order_2_pro_p1_devolucion.
 *
 * When the view gains focus, requests focus on the search input and
 * selects all of its text.
 */
public final class WizardP1DevolucionFocusListener implements View.OnFocusChangeListener {
    public final Wizard_order_2_pro_p1_devolucion screen;

    public WizardP1DevolucionFocusListener(Wizard_order_2_pro_p1_devolucion screen) {
        this.screen = screen;
    }

    /**
     * Ignores which view gained focus and always moves focus to dtoField5. Its text is selected
     * so typing replaces it, and losing focus does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            Wizard_order_2_pro_p1_devolucion wizardOrder2ProP1Devolucion = this.screen;
            wizardOrder2ProP1Devolucion.dtoField5.requestFocus();
            wizardOrder2ProP1Devolucion.dtoField5.selectAll();
        }
    }
}
