/*
 * One listener type for three fields of Wizard_order_3_det, chosen by mode: 0 checks dto4Field, 1
 * checks quantityField, and any other value checks dto2Field. On the Next action, a discount field
 * whose text is exactly "100" loses focus and the keyboard is hidden; a quantity of 0 or less gets
 * an error. Returning true consumes the action, so focus does not move on; false leaves the
 * default Next handling in place.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.view.KeyEvent;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import helper.HelperApp;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final Wizard_order_3_det screen;

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Wizard_order_3_det wizard_order_3_det = this.screen;
        switch (this.mode) {
            case 0:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The match is on the exact text, so "100.0" or "100.00" do not trigger it.
                    if (UiHelpers.textEquals(wizard_order_3_det.dto4Field, "100")) {
                        wizard_order_3_det.dto4Field.clearFocus();
                        wizard_order_3_det.hideKeyboardView(textView);
                        return true;
                    }
                }
                return false;
            case 1:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (HelperApp.parseDouble(wizard_order_3_det.quantityField, true) <= 0.0d) {
                        wizard_order_3_det.quantityField.setError("Ingrese un valor válido");
                        // Consumed so focus stays on the quantity field while the error is shown.
                        return true;
                    }
                }
                return false;
            default:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (UiHelpers.textEquals(wizard_order_3_det.dto2Field, "100")) {
                        wizard_order_3_det.dto2Field.clearFocus();
                        wizard_order_3_det.hideKeyboardView(textView);
                        return true;
                    }
                }
                return false;
        }
    }

    public EditorActionListener(Wizard_order_3_det wizard_order_3_det, int mode) {
        this.mode = mode;
        this.screen = wizard_order_3_det;
    }
}
