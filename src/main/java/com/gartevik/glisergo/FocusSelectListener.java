/*
 * Focus handler for discount input fields in the quote and order detail wizards. When the field is
 * enabled and gains focus, its text is selected and HelperApp marks it with a discount slot. When
 * the field is disabled, focus is handed on to the next field. The mode picks the activity type,
 * the text passed to the marker and the slot tag.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import helper.HelperApp;

public final class FocusSelectListener implements View.OnFocusChangeListener {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final AutoCompleteTextView input;
    public final AutoCompleteTextView nextInput;
    /**
     * Modes 0 and 1 require a Wizard_presupuesto_3_det and mark with slots "1" and "3". Any other
     * value requires a Wizard_order_3_det and marks slot "2". A mismatched activity throws
     * ClassCastException.
     */
    public final int mode;

    public FocusSelectListener(androidx.appcompat.app.AppCompatActivity activity, AutoCompleteTextView input, AutoCompleteTextView nextInput, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.input = input;
        this.nextInput = nextInput;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0:
                Wizard_presupuesto_3_det activity = (Wizard_presupuesto_3_det) this.activity;
                // For a disabled field, nextInput takes focus on both gain and loss of focus, so a
                // disabled field is skipped over.
                if (input.isEnabled()) {
                    if(hasFocus) {
                        input.requestFocus();
                        // Selecting all lets the next typed character replace the whole value.
                        input.selectAll();
                        HelperApp.markDiscountField(input, activity.lastFilter, "1");
                    }
                } else {
                    nextInput.requestFocus();
                }
                return;
            case 1:
                Wizard_presupuesto_3_det activity3 = (Wizard_presupuesto_3_det) this.activity;
                if (input.isEnabled()) {
                    if(hasFocus) {
                        input.requestFocus();
                        input.selectAll();
                        HelperApp.markDiscountField(input, activity3.lastFilter, "3");
                    }
                } else {
                    nextInput.requestFocus();
                }
                return;
            default:
                Wizard_order_3_det activity2 = (Wizard_order_3_det) this.activity;
                if (input.isEnabled()) {
                    if(hasFocus) {
                        input.requestFocus();
                        input.selectAll();
                        HelperApp.markDiscountField(input, activity2.pendingText, "2");
                    }
                } else {
                    nextInput.requestFocus();
                }
                return;
        }
    }

}
