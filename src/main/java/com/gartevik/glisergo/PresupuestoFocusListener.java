package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * Focus handler of the quantity dialog's fields that FieldFocusListener3 does not cover: index 0 is
 * quantityField, 1 is discountInput3 and any other value is discountInput5.
 */
public final class PresupuestoFocusListener implements View.OnFocusChangeListener {
    public final int index;
    public final Wizard_presupuesto_2_pro wizard;

    public PresupuestoFocusListener(Wizard_presupuesto_2_pro wizard, int index) {
        this.index = index;
        this.wizard = wizard;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (index) {
            case 0:
                // The quantity is not a discount, so it is only selected, with no discount tag.
                if (wizard.quantityField.isEnabled()) {
                    if (hasFocus) {
                        wizard.quantityField.selectAll();
                    }
                } else {
                    wizard.discountInput1.requestFocus();
                }
                break;
            case 1:
                // A disabled field passes focus to the next discount, as in FieldFocusListener3.
                if (wizard.discountInput3.isEnabled()) {
                    if (hasFocus) {
                        wizard.discountInput3.requestFocus();
                        wizard.discountInput3.selectAll();
                        HelperApp.markDiscountField(wizard.discountInput3, wizard.dialogTitle, "3");
                    }
                } else {
                    wizard.discountInput4.requestFocus();
                }
                break;
            default:
                // The last discount has no next field to pass focus to.
                if (wizard.discountInput5.isEnabled() && hasFocus) {
                    wizard.discountInput5.requestFocus();
                    wizard.discountInput5.selectAll();
                    HelperApp.markDiscountField(wizard.discountInput5, wizard.dialogTitle, "5");
                }
        }
    }
}
