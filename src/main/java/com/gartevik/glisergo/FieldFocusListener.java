package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * Focus handler for the budget detail fields. Index 0 is quantityInput, 1 is discountField3 and
 * any other index is discountField5.
 */
public final class FieldFocusListener implements View.OnFocusChangeListener {
    public final int fieldIndex;
    public final Wizard_presupuesto_3_det activity;

    public FieldFocusListener(Wizard_presupuesto_3_det wizardPresupuesto3Det, int field) {
        fieldIndex = field;
        activity = wizardPresupuesto3Det;
    }

    @Override
    public final void onFocusChange(View view, boolean b) {
        switch (fieldIndex){
            case 0:
                if (b) {
                    activity.quantityInput.requestFocus();
                    activity.quantityInput.selectAll();
                    // The decimal limit uses the current discountCode. The third argument is "0",
                    // "3" or "5" depending on the field.
                    HelperApp.markDiscountField(activity.quantityInput, activity.discountCode, "0");
                } else {
                    String TAG3 = Wizard_presupuesto_3_det.activityName;
                }
                break;
            case 1:
                // A disabled field passes focus on, whether focus was gained or lost. Index 1
                // moves to discountField4.
                if (activity.discountField3.isEnabled()) {
                    if (b) {
                        activity.discountField3.requestFocus();
                        activity.discountField3.selectAll();
                        HelperApp.markDiscountField(activity.discountField3, activity.discountCode, "3");
                    }
                } else {
                    activity.discountField4.requestFocus();
                }
                break;
            default:
                if (activity.discountField5.isEnabled()) {
                    if (b) {
                        activity.discountField5.requestFocus();
                        activity.discountField5.selectAll();
                        HelperApp.markDiscountField(activity.discountField5, activity.discountCode, "5");
                    }
                } else {
                    // Other indexes fall back to quantityInput when discountField5 is disabled.
                    activity.quantityInput.requestFocus();
                }
                break;
        }
    }
}
