/*
 * Intercepts the keyboard's Next action on three wizard fields, chosen by scenario. Returning true
 * consumes the action, so focus stays put; returning false lets the system move on as usual.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

public final class EditorActionHandler4 implements TextView.OnEditorActionListener {

    public final Wizard_presupuesto_2_pro_p1 wizard;
    public final int scenario;

    public EditorActionHandler4(Wizard_presupuesto_2_pro_p1 wizard, int scenario) {
        this.scenario = scenario;
        this.wizard = wizard;
    }

    @Override
    public final boolean onEditorAction(final TextView v, int action, KeyEvent event) {
        final boolean[] consumed = new boolean[1];

        switch (scenario) {
            case 0:
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    // At "100" there is nowhere further to go, so focus is dropped and the
                    // keyboard is hidden instead of advancing.
                    if (UiHelpers.textEquals(wizard.discountInput4, "100")) {
                        wizard.discountInput4.clearFocus();
                        wizard.hideKeyboardView(v);
                        consumed[0] = true;
                    }
                }
                break;

            case 1:
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    // A value of zero or less keeps focus on the field with an error shown;
                    // otherwise the action is not consumed.
                    if (HelperApp.parseDouble(wizard.nameInput, true) <= 0) {
                        wizard.nameInput.setError("Ingrese un valor válido");
                        consumed[0] = true;
                    }
                }
                break;

            default:
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    // Same rule as scenario 0, applied to discountInput2.
                    if (UiHelpers.textEquals(wizard.discountInput2, "100")) {
                        wizard.discountInput2.clearFocus();
                        wizard.hideKeyboardView(v);
                        consumed[0] = true;
                    }
                }
        }

        return consumed[0];
    }
}
