package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * Focus listener shared by the order detail's discount fields, where index picks the field: 0 is
 * the first discount, 1 is the second and any other value is the fourth. An enabled field selects
 * its text when it gains focus and is marked against the wizard's discountSummary. A disabled
 * field passes focus on to the field after it: the second, third or fifth.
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
        switch (index) {
            case 0:
                // The disabled branch ignores b, so focus is passed on both when it arrives and
                // when it leaves.
                if (wizard.dto1Field.isEnabled()) {
                    if (b) {
                        wizard.dto1Field.requestFocus();
                        wizard.dto1Field.selectAll();
                        String concadena = wizard.discountSummary;
                        HelperApp.markDiscountField(wizard.dto1Field, concadena, "1");
                    }
                } else {
                    wizard.dto2Field.requestFocus();
                }
                break;
            case 1:
                if (wizard.dto2Field.isEnabled()) {
                    if (b) {
                        wizard.dto2Field.requestFocus();
                        wizard.dto2Field.selectAll();
                        String concadena = wizard.discountSummary;
                        HelperApp.markDiscountField(wizard.dto2Field, concadena, "2");
                    }
                } else {
                    wizard.dto3Field.requestFocus();
                }
                break;
            default:
                if (wizard.dto4Field.isEnabled()) {
                    if (b) {
                        wizard.dto4Field.requestFocus();
                        wizard.dto4Field.selectAll();
                        String concadena = wizard.discountSummary;
                        HelperApp.markDiscountField(wizard.dto4Field, concadena, "4");
                    }
                } else {
                    wizard.dto5Field.requestFocus();
                }
        }
    }
}
