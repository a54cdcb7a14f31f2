package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * Focus change listener for three input fields of Wizard_order_2_pro.
 *
 * On gaining focus, the field selects all its text and is passed to
 * HelperApp.validateInput with the screen's filter label and a field code
 * ("0", "3" or "5"). When the second or third field is disabled, focus
 * moves to the fourth discount field or the quantity field instead.
 */
public final class WizardFocusChangeListener implements View.OnFocusChangeListener {
    public final int index;
    public final Wizard_order_2_pro screen;

    public WizardFocusChangeListener(Wizard_order_2_pro screen, int index) {
        this.index = index;
        this.screen = screen;
    }

    /**
     * Index 0 handles quantityInput with code "0", index 1 handles discountInput3 with "3", and any
     * other value handles discountInput5 with "5".
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Wizard_order_2_pro wizardOrder2Pro = this.screen;
        switch (this.index) {
            case 0:
                // Losing focus on the quantity field does nothing.
                if (!hasFocus) {
                    return;
                }
                wizardOrder2Pro.quantityInput.requestFocus();
                wizardOrder2Pro.quantityInput.selectAll();
                HelperApp.markDiscountField(wizardOrder2Pro.quantityInput, wizardOrder2Pro.filterLabel, "0");
                return;
            case 1:
                // The enabled check runs before hasFocus, so a disabled discount field sends focus
                // to discountInput4 both on gaining and on losing focus.
                if (!wizardOrder2Pro.discountInput3.isEnabled()) {
                    wizardOrder2Pro.discountInput4.requestFocus();
                    return;
                } else if (hasFocus) {
                    wizardOrder2Pro.discountInput3.requestFocus();
                    wizardOrder2Pro.discountInput3.selectAll();
                    HelperApp.markDiscountField(wizardOrder2Pro.discountInput3, wizardOrder2Pro.filterLabel, "3");
                    return;
                } else {
                    return;
                }
            default:
                // Same rule here: a disabled fifth discount field sends focus to quantityInput on any focus
                // change.
                if (!wizardOrder2Pro.discountInput5.isEnabled()) {
                    wizardOrder2Pro.quantityInput.requestFocus();
                    return;
                } else if (hasFocus) {
                    wizardOrder2Pro.discountInput5.requestFocus();
                    wizardOrder2Pro.discountInput5.selectAll();
                    HelperApp.markDiscountField(wizardOrder2Pro.discountInput5, wizardOrder2Pro.filterLabel, "5");
                    return;
                } else {
                    return;
                }
        }
    }
}
