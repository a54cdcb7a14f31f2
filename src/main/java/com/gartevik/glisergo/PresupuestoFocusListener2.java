/*
 * Focus handler for Wizard_presupuesto_2_pro_p1, where index picks discountInput1 (0),
 * discountInput2 (1) or discountInput4 (any other value). A disabled input passes focus on: from 1
 * to discountInput2, from 2 to discountInput, and from 4 to codeInput. An enabled input that gains
 * focus selects its text and is marked through HelperApp.markDiscountField with its number and
 * statusMessage.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

public final class PresupuestoFocusListener2 implements View.OnFocusChangeListener {
    public final int index;
    public final Wizard_presupuesto_2_pro_p1 activity;

    public PresupuestoFocusListener2(Wizard_presupuesto_2_pro_p1 activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean focused) {
        Wizard_presupuesto_2_pro_p1 activity;
        switch (this.index) {
            case 0:
                activity = this.activity;
                // The enabled check comes before focused, so a disabled input passes focus on both
                // when it gains focus and when it loses it.
                if (activity.discountInput1.isEnabled()) {
                    if (focused) {
                        activity = this.activity;
                        activity.discountInput1.requestFocus();
                        // With the whole text selected, the next digit typed replaces the value.
                        activity.discountInput1.selectAll();
                        // The third argument is the input's number as text: "1" here, "2" and "4"
                        // in the other branches.
                        HelperApp.markDiscountField(activity.discountInput1, activity.statusMessage, "1");
                        return;
                    }
                    return;
                }
                // If discountInput2 is also disabled and uses this listener with index 1, focus
                // goes on to discountInput.
                activity.discountInput2.requestFocus();
                return;
            case 1:
                activity = this.activity;
                if (activity.discountInput2.isEnabled()) {
                    if (focused) {
                        activity = this.activity;
                        activity.discountInput2.requestFocus();
                        activity.discountInput2.selectAll();
                        HelperApp.markDiscountField(activity.discountInput2, activity.statusMessage, "2");
                        return;
                    }
                    return;
                }
                activity.discountInput.requestFocus();
                return;
            default:
                activity = this.activity;
                if (activity.discountInput4.isEnabled()) {
                    if (focused) {
                        activity = this.activity;
                        activity.discountInput4.requestFocus();
                        activity.discountInput4.selectAll();
                        HelperApp.markDiscountField(activity.discountInput4, activity.statusMessage, "4");
                        return;
                    }
                    return;
                }
                activity.codeInput.requestFocus();
                return;
        }
    }
}
