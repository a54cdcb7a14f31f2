/*
 * Moves focus among the detail screen's quantity and discount fields according to mode: 0 targets
 * quantityField, 1 targets dto3Field and any other value targets dto5Field. On gaining focus, the
 * target requests focus, selects its text and is marked in discountSummary by
 * HelperApp.markDiscountField with tag "0", "3" or "5". When dto3Field or dto5Field is disabled,
 * focus goes to dto4Field or quantityField instead.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

// Listeners de foco de los campos del detalle, según el modo.
public final class DetailFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Wizard_order_3_det wizard;

    public DetailFocusListener(Wizard_order_3_det w, int mode) {
        this.mode = mode; this.wizard = w;
    }

    @Override public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0: {
                if (hasFocus) {
                    wizard.quantityField.requestFocus();
                    wizard.quantityField.selectAll();
                    HelperApp.markDiscountField(wizard.quantityField, wizard.discountSummary, "0");
                } else {
                    wizard.getClass();
                }
                break;
            }
            case 1: {
                if (wizard.dto3Field.isEnabled()) {
                    if (hasFocus) {
                        wizard.dto3Field.requestFocus();
                        wizard.dto3Field.selectAll();
                        HelperApp.markDiscountField(wizard.dto3Field, wizard.discountSummary, "3");
                    }
                } else {
                    // A disabled third discount passes focus on to dto4Field, on gain and loss
                    // alike.
                    wizard.dto4Field.requestFocus();
                }
                break;
            }
            // Every mode other than 0 and 1 lands here, so any unexpected mode behaves as the
            // dto5Field case, including the forward to quantityField when that field is disabled.
            default: {
                if (wizard.dto5Field.isEnabled()) {
                    if (hasFocus) {
                        wizard.dto5Field.requestFocus();
                        wizard.dto5Field.selectAll();
                        HelperApp.markDiscountField(wizard.dto5Field, wizard.discountSummary, "5");
                    }
                } else {
                    wizard.quantityField.requestFocus();
                }
                break;
            }
        }
    }
}
