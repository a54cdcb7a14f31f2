/*
 * Handles the keyboard Next action on three fields of the budget detail screen, chosen by the mode
 * given at construction. Modes 0 and the default close the keyboard when their discount field
 * holds exactly "100". Mode 1 rejects a quantity that is not positive. Returning true consumes the
 * action, so focus does not move on.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import adaptadores.UiHelpers;

import helper.HelperApp;

/**
 * Handles the Next action for the field chosen by mode.
 */
public final class FieldEditorActionListener2 implements TextView.OnEditorActionListener {
    public final int mode;
    public final Wizard_presupuesto_3_det screen;

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Stays false unless a check below acts, so the system's usual Next handling moves focus
        // on.
        boolean handled = false;
        switch (mode) {
            case 0:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Wizard_presupuesto_3_det self = screen;
                    // Only the exact text "100" counts; "100.0" or "100.00" do not close the
                    // keyboard.
                    if (UiHelpers.textEquals(self.editText4, "100")) {
                        self.editText4.clearFocus();
                        self.hideKeyboardView(v);
                        handled = true;
                    }
                } else {
                    // Any other action only triggers a null check on the screen and is never
                    // consumed.
                    screen.getClass();
                }
                break;
            case 1:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Wizard_presupuesto_3_det self = screen;
                    // A quantity of zero or less sets an error and consumes Next, so focus stays
                    // on the quantity field.
                    if (HelperApp.parseDouble(self.quantityInput, true) <= 0) {
                        self.quantityInput.setError("Ingrese un valor válido");
                        handled = true;
                    }
                } else {
                    screen.getClass();
                }
                break;
            // Any mode other than 0 and 1 checks editText2.
            default:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Wizard_presupuesto_3_det self = screen;
                    if (UiHelpers.textEquals(self.editText2, "100")) {
                        self.editText2.clearFocus();
                        self.hideKeyboardView(v);
                        handled = true;
                    }
                } else {
                    screen.getClass();
                }
                break;
        }
        return handled;
    }

    public FieldEditorActionListener2(Wizard_presupuesto_3_det screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }
}
