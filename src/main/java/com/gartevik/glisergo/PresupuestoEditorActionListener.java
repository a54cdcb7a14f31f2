/*
 * Editor action handler for Wizard_presupuesto_2_pro, where index picks the input it checks:
 * discountInput5 for 0, discountInput1 for 1, and discountInput3 for any other value. Actions
 * other than Next always return false, so the keyboard's default handling runs.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class PresupuestoEditorActionListener implements TextView.OnEditorActionListener {
    public final int index;
    public final Wizard_presupuesto_2_pro activity;

    public PresupuestoEditorActionListener(Wizard_presupuesto_2_pro activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Wizard_presupuesto_2_pro activity;
        switch (this.index) {
            case 0:
                // When the field holds exactly "100", Next closes
                // the keyboard instead of moving on. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    activity = this.activity;
                    if (!UiHelpers.textEquals(activity.discountInput5, "100")) {
                        // Any other text returns false, so Next works as usual and focus moves to
                        // the next field.
                        return false;
                    }
                    activity = this.activity;
                    activity.discountInput5.clearFocus();
                    // The view that raised the action, v, is the one passed to hideKeyboardView.
                    activity.hideKeyboardView(v);
                    return true;
                }
                int i = Wizard_presupuesto_2_pro.lastClickedPosition;
                return false;
            case 1:
                // Same rule as index 0, applied to discountInput1.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    activity = this.activity;
                    if (!UiHelpers.textEquals(activity.discountInput1, "100")) {
                        return false;
                    }
                    activity = this.activity;
                    activity.discountInput1.clearFocus();
                    activity.hideKeyboardView(v);
                    return true;
                }
                int j = Wizard_presupuesto_2_pro.lastClickedPosition;
                return false;
            default:
                // Any index other than 0 or 1, for example 2, ends up here and checks
                // discountInput3.
                if (actionId != EditorInfo.IME_ACTION_NEXT) {
                    int k = Wizard_presupuesto_2_pro.lastClickedPosition;
                    return false;
                } else if (!UiHelpers.textEquals(this.activity.discountInput3, "100")) {
                    return false;
                } else {
                    activity = this.activity;
                    activity.discountInput3.clearFocus();
                    activity.hideKeyboardView(v);
                    return true;
                }
        }
    }
}
