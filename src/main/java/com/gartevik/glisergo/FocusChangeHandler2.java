/*
 * Steers focus across the discount fields of Wizard_presupuesto_3_det, chosen by scenario. An
 * enabled field selects its text when it gains focus and marks itself in discountSummary with its
 * number. A disabled field passes focus to the next one.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class FocusChangeHandler2 implements View.OnFocusChangeListener {

    public final Wizard_presupuesto_3_det wizard;
    public final int scenario;

    public FocusChangeHandler2(Wizard_presupuesto_3_det wizard, int scenario) {
        this.scenario = scenario;
        this.wizard = wizard;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        switch (scenario) {
            case 0:
                // A disabled field forwards focus to editText2 on both gain and loss, without
                // checking hasFocus.
                if (wizard.editText.isEnabled()) {
                    if (hasFocus) {
                        wizard.editText.requestFocus();
                        wizard.editText.selectAll();
                        // "1" identifies this field to markDiscountField; scenario 1 passes "2"
                        // and the default passes "4".
                        HelperApp.markDiscountField(wizard.editText, wizard.discountSummary, "1");
                    }
                } else {
                    wizard.editText2.requestFocus();
                }
                break;

            case 1:
                if (wizard.editText2.isEnabled()) {
                    if (hasFocus) {
                        wizard.editText2.requestFocus();
                        wizard.editText2.selectAll();
                        HelperApp.markDiscountField(wizard.editText2, wizard.discountSummary, "2");
                    }
                } else {
                    wizard.editText3.requestFocus();
                }
                break;

            default:
                if (wizard.editText4.isEnabled()) {
                    if (hasFocus) {
                        wizard.editText4.requestFocus();
                        wizard.editText4.selectAll();
                        HelperApp.markDiscountField(wizard.editText4, wizard.discountSummary, "4");
                    }
                } else {
                    // The default covers field 4 and forwards to editText5; this class has no case
                    // for editText3.
                    wizard.editText5.requestFocus();
                }
        }
    }
}
