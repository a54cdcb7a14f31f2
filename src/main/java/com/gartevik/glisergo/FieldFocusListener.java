package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * Focus handler for the budget detail fields. Index 0 is quantityInput, 1 is editText3 and
 * any other index is editText5.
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
                    // The decimal limit uses the current discountSummary. The third argument is "0",
                    // "3" or "5" depending on the field.
                    HelperApp.markDiscountField(activity.quantityInput, activity.discountSummary, "0");
                } else {
                    String TAG3 = Wizard_presupuesto_3_det.activityName;
                }
                break;
            case 1:
                // A disabled field passes focus on, whether focus was gained or lost. Index 1
                // moves to editText4.
                if (activity.editText3.isEnabled()) {
                    if (b) {
                        activity.editText3.requestFocus();
                        activity.editText3.selectAll();
                        HelperApp.markDiscountField(activity.editText3, activity.discountSummary, "3");
                    }
                } else {
                    activity.editText4.requestFocus();
                }
                break;
            default:
                if (activity.editText5.isEnabled()) {
                    if (b) {
                        activity.editText5.requestFocus();
                        activity.editText5.selectAll();
                        HelperApp.markDiscountField(activity.editText5, activity.discountSummary, "5");
                    }
                } else {
                    // Other indexes fall back to quantityInput when editText5 is disabled.
                    activity.quantityInput.requestFocus();
                }
                break;
        }
    }
}
