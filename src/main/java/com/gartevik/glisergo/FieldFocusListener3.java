/*
 * Focus listener for three discount fields of a Wizard_presupuesto_2_pro screen, chosen by index:
 * 0 is discountInput1, 1 is discountField, and any other value is discountInput4. When its field
 * is enabled and gains focus, it selects the whole text and marks the field through HelperApp with
 * the dialog title and a label. When the field is disabled, focus is handed to the next field.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class FieldFocusListener3 implements View.OnFocusChangeListener {

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (index) {
            case 0:
                if (wizard.discountInput1.isEnabled()) {
                    if (hasFocus) {
                        wizard.discountInput1.requestFocus();
                        wizard.discountInput1.selectAll();
                        HelperApp.markDiscountField(wizard.discountInput1, wizard.dialogTitle, "1");
                    }
                } else {
                    // The disabled branch runs on focus loss as well as gain, and it passes focus
                    // on: discountInput1 to discountField, discountField to discountInput3, and
                    // discountInput4 to discountInput5.
                    wizard.discountField.requestFocus();
                }
                break;
            case 1:
                if (wizard.discountField.isEnabled()) {
                    if (hasFocus) {
                        wizard.discountField.requestFocus();
                        wizard.discountField.selectAll();
                        HelperApp.markDiscountField(wizard.discountField, wizard.dialogTitle, "2");
                    }
                } else {
                    wizard.discountInput3.requestFocus();
                }
                break;
            // Any index other than 0 or 1 lands here, for example 2 or 7.
            default:
                if (wizard.discountInput4.isEnabled()) {
                    if (hasFocus) {
                        wizard.discountInput4.requestFocus();
                        wizard.discountInput4.selectAll();
                        HelperApp.markDiscountField(wizard.discountInput4, wizard.dialogTitle, "4");
                    }
                } else {
                    wizard.discountInput5.requestFocus();
                }
        }

    }

    public FieldFocusListener3(Wizard_presupuesto_2_pro wizard, int index) {
        this.index = index;
        this.wizard = wizard;
    }

    public final int index;
    public final Wizard_presupuesto_2_pro wizard;
}
