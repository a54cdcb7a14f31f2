/*
 * Focus handler shared by the inputs of Wizard_order_2_pro_p1, where field selects which input the
 * instance serves. On gaining focus, the chosen input requests focus and selects all its text so
 * typing replaces it. It is then marked through HelperApp.markDiscountField with customerLabel and
 * a tag string.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class OrderFocusChangeListener implements View.OnFocusChangeListener {

    public final int field;
    public final Wizard_order_2_pro_p1 wizard;

    public OrderFocusChangeListener(Wizard_order_2_pro_p1 wizard, int field) {
        this.field = field;
        this.wizard = wizard;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        Wizard_order_2_pro_p1 context = wizard;
        boolean editable;
        // field picks the input. For fields 1, 2 and default, a disabled input passes focus on: 1
        // goes to discountInput2, 2 to fourthDiscountInput, and the rest to quantityInput.
        switch (field) {
            // Field 0 never checks isEnabled, so quantityInput is marked on every focus gain.
            case 0:
                if (hasFocus) {
                    context.quantityInput.requestFocus();
                    context.quantityInput.selectAll();
                    HelperApp.markDiscountField(context.quantityInput, context.customerLabel, "0");
                }
                break;
            case 1:
                editable = context.discountInput1.isEnabled();
                if (editable) {
                    if (hasFocus) {
                        context.discountInput1.requestFocus();
                        context.discountInput1.selectAll();
                        HelperApp.markDiscountField(context.discountInput1, context.customerLabel, "1");
                    }
                } else{
                    context.discountInput2.requestFocus();
                }
                break;
            case 2:
                editable = context.discountInput3.isEnabled();
                if (editable) {
                    if (hasFocus) {
                        context.discountInput3.requestFocus();
                        context.discountInput3.selectAll();
                        // The tags passed to markDiscountField are "0", "1", "3" and "5" for
                        // quantityInput, discountInput1, discountInput3 and discountInput5.
                        HelperApp.markDiscountField(context.discountInput3, context.customerLabel, "3");
                    }
                } else {
                    context.fourthDiscountInput.requestFocus();
                }
                break;
            // Any field value other than 0, 1 or 2, for example 3, lands here and serves
            // discountInput5.
            default:
                editable = context.discountInput5.isEnabled();
                if (editable) {
                    if (hasFocus) {
                        context.discountInput5.requestFocus();
                        context.discountInput5.selectAll();
                        HelperApp.markDiscountField(context.discountInput5, context.customerLabel, "5");
                    }
                } else {
                    context.quantityInput.requestFocus();
                }
                break;
        }
    }
}
