/*
 * Focus listener for discount fields on the order and budget detail screens. When the watched
 * primary field is enabled and focus arrives, it selects all of its text and marks it through
 * HelperApp.markDiscountField. When the primary field is disabled, focus is moved to the secondary
 * field instead. The mode picks the activity type and the tag passed to the marker.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AppCompatActivity;

import helper.HelperApp;

public final class OrderFieldFocusListener implements View.OnFocusChangeListener {
    private final int mode;
    private final AppCompatActivity activity;
    private final AutoCompleteTextView primaryField, secondaryField;

    public OrderFieldFocusListener(AppCompatActivity activity, AutoCompleteTextView primaryField,
                            AutoCompleteTextView secondaryField, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.primaryField = primaryField;
        this.secondaryField = secondaryField;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        // Modes 0 and 1 cast the activity to Wizard_order_3_det, and any other mode casts it to
        // Wizard_presupuesto_3_det. An activity of another type throws ClassCastException on the
        // first focus change.
        switch (mode) {
            case 0: {
                //wizard order 3 det
                Wizard_order_3_det context = (Wizard_order_3_det) activity;
                // The disabled check comes before hasFocus, so a disabled primary field hands
                // focus to secondaryField on both gaining and losing focus.
                if (primaryField.isEnabled()) {
                    if (hasFocus) {
                        primaryField.requestFocus();
                        primaryField.selectAll();
                        // Mode 0 marks the field with the activity's pendingText and tag "1".
                        HelperApp.markDiscountField(primaryField, context.pendingText, "1");
                    }
                } else {
                    secondaryField.requestFocus();
                }
                break;
            }
            case 1: {
                //wizard order 3 det
                Wizard_order_3_det context = (Wizard_order_3_det) activity;
                if (primaryField.isEnabled()) {
                    if (hasFocus) {
                        primaryField.requestFocus();
                        primaryField.selectAll();
                        // Mode 1 works like mode 0 but uses tag "3".
                        HelperApp.markDiscountField(primaryField, context.pendingText, "3");
                    }
                } else {
                    secondaryField.requestFocus();
                }
                break;
            }
            default: {
                //wizard presupuesto 3 det
                Wizard_presupuesto_3_det context = (Wizard_presupuesto_3_det) activity;
                if (primaryField.isEnabled()) {
                    if (hasFocus) {
                        primaryField.requestFocus();
                        primaryField.selectAll();
                        // The budget screen passes its lastFilter, not pendingText, and uses tag
                        // "2".
                        HelperApp.markDiscountField(primaryField, context.lastFilter, "2");
                    }
                } else {
                    secondaryField.requestFocus();
                }
                break;
            }
        }
    }
}
