package com.gartevik.glisergo;

import android.view.View;

/**
 * Focus change listener for Wizard_order_4_fin.
 *
 * Calls hideSoftInput() on the screen when the field loses focus;
 * both index values behave the same.
 */
public final class WizardFinFocusListener implements View.OnFocusChangeListener {
    public final int index;
    public final Wizard_order_4_fin screen;

    public WizardFinFocusListener(Wizard_order_4_fin screen, int index) {
        this.index = index;
        this.screen = screen;
    }

    /**
     * Both index branches do the same thing. The keyboard is hidden only when focus is lost;
     * gaining focus does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Wizard_order_4_fin wizardOrder4Fin = this.screen;
        switch (this.index) {
            case 0:
                if (!hasFocus) {
                    wizardOrder4Fin.hideSoftInput();
                }
                return;
            default:
                if (!hasFocus) {
                    wizardOrder4Fin.hideSoftInput();
                }
                return;
        }
    }
}
