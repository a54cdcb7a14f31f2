package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * Focus change listener for three input fields of Wizard_order_2_pro.
 *
 * On gaining focus, the field selects all its text and is passed to
 * HelperApp.validateInput with the screen's filter label and a field code
 * ("0", "3" or "5"). When the second or third field is disabled, focus
 * moves to the note field or the search field instead.
 */
public final class WizardFocusChangeListener implements View.OnFocusChangeListener {
    public final int index;
    public final Wizard_order_2_pro screen;

    public WizardFocusChangeListener(Wizard_order_2_pro screen, int index) {
        this.index = index;
        this.screen = screen;
    }

    /**
     * Index 0 handles searchEdit with code "0", index 1 handles discountEdit with "3", and any
     * other value handles phoneEdit with "5".
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Wizard_order_2_pro wizardOrder2Pro = this.screen;
        switch (this.index) {
            case 0:
                // Losing focus on the search field does nothing.
                if (!hasFocus) {
                    return;
                }
                wizardOrder2Pro.searchEdit.requestFocus();
                wizardOrder2Pro.searchEdit.selectAll();
                HelperApp.markDiscountField(wizardOrder2Pro.searchEdit, wizardOrder2Pro.filterLabel, "0");
                return;
            case 1:
                // The enabled check runs before hasFocus, so a disabled discount field sends focus
                // to noteEdit both on gaining and on losing focus.
                if (!wizardOrder2Pro.discountEdit.isEnabled()) {
                    wizardOrder2Pro.noteEdit.requestFocus();
                    return;
                } else if (hasFocus) {
                    wizardOrder2Pro.discountEdit.requestFocus();
                    wizardOrder2Pro.discountEdit.selectAll();
                    HelperApp.markDiscountField(wizardOrder2Pro.discountEdit, wizardOrder2Pro.filterLabel, "3");
                    return;
                } else {
                    return;
                }
            default:
                // Same rule here: a disabled phone field sends focus to searchEdit on any focus
                // change.
                if (!wizardOrder2Pro.phoneEdit.isEnabled()) {
                    wizardOrder2Pro.searchEdit.requestFocus();
                    return;
                } else if (hasFocus) {
                    wizardOrder2Pro.phoneEdit.requestFocus();
                    wizardOrder2Pro.phoneEdit.selectAll();
                    HelperApp.markDiscountField(wizardOrder2Pro.phoneEdit, wizardOrder2Pro.filterLabel, "5");
                    return;
                } else {
                    return;
                }
        }
    }
}
