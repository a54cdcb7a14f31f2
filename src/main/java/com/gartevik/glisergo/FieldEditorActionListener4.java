/*
 * One editor-action handler serves three fields, chosen by fieldIndex: 0 for discountInput4, 1 for
 * quantityField, and any other value for discountField. For both discount fields, a "next" action
 * on text exactly "100" clears focus, hides the keyboard and consumes the action. For the quantity
 * field, a "next" action on a value of zero or less shows an error and consumes the action, so
 * focus stays put. Every other case returns false and leaves the default action to the platform.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

public final class FieldEditorActionListener4 implements TextView.OnEditorActionListener {
    public final int fieldIndex;
    public final Wizard_presupuesto_2_pro activity;

    public FieldEditorActionListener4(Wizard_presupuesto_2_pro activity, int index) {
        fieldIndex = index;
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // True means the action is consumed and focus does not advance.
        boolean added = false;

        switch (fieldIndex) {
            case 0:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // An exact "100" is treated as the end of input for this field, so focus is
                    // dropped instead of moving on.
                    if (UiHelpers.textEquals(activity.discountInput4, "100")) {
                        activity.discountInput4.clearFocus();
                        activity.hideKeyboardView(v);

                        added = true;
                    }
                } else {
                    int position = Wizard_presupuesto_2_pro.lastClickedPosition;
                }

                return added;
            case 1:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The quantity is read through HelperApp.parseDouble with its second flag set.
                    double balance = HelperApp.parseDouble(activity.quantityField, true);

                    // Zero or negative is rejected. Example: "0" sets the error and returns true;
                    // "2" returns false and focus moves on.
                    if (balance <= 0) {
                        activity.quantityField.setError("Ingrese un valor válido");
                        added = true;
                    }
                } else {
                    int position = Wizard_presupuesto_2_pro.lastClickedPosition;
                }

                return added;
            default:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // This branch is the same as case 0, but for discountField.
                    if (UiHelpers.textEquals(activity.discountField, "100")) {
                        activity.discountField.clearFocus();
                        activity.hideKeyboardView(v);

                        added = true;
                    }
                } else {
                    int position = Wizard_presupuesto_2_pro.lastClickedPosition;
                }

                return added;
        }
    }
}
