package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * index 0 handles discount 1, index 1 handles discount 2, and any other value handles discount 4.
 */
public final class DtoFocusListener implements View.OnFocusChangeListener {
    public final Wizard_order_3_det wizard;
    public final int index;

    public DtoFocusListener(Wizard_order_3_det wizard, int index) {
        this.index = index;
        this.wizard = wizard;
    }

    @Override
    public final void onFocusChange(View view, boolean b) {
        // A disabled field passes focus to the next one (2, 3 or 5) whether focus was gained or
        // lost.
        switch (index) {
            case 0:
                if (wizard.dtoField1.isEnabled()) {
                    // On gaining focus the text is selected and the field is marked from the
                    // current discount summary.
                    if (b) {
                        wizard.dtoField1.requestFocus();
                        wizard.dtoField1.selectAll();
                        String concadena = wizard.discountSummary;
                        HelperApp.markDiscountField(wizard.dtoField1, concadena, "1");
                    }
                } else {
                    wizard.dtoField2.requestFocus();
                }
                break;
            case 1:
                if (wizard.dtoField2.isEnabled()) {
                    if (b) {
                        wizard.dtoField2.requestFocus();
                        wizard.dtoField2.selectAll();
                        String concadena = wizard.discountSummary;
                        HelperApp.markDiscountField(wizard.dtoField2, concadena, "2");
                    }
                } else {
                    wizard.dtoField3.requestFocus();
                }
                break;
            default:
                if (wizard.dtoField4.isEnabled()) {
                    if (b) {
                        wizard.dtoField4.requestFocus();
                        wizard.dtoField4.selectAll();
                        String concadena = wizard.discountSummary;
                        HelperApp.markDiscountField(wizard.dtoField4, concadena, "4");
                    }
                } else {
                    wizard.dtoField5.requestFocus();
                }
        }
    }
}
