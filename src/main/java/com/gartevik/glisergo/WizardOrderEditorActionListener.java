/*
 * Handles the Next action of the order wizard's inputs. For a discount of "100" it clears focus
 * and hides the keyboard instead of moving on. For a quantity of zero or less it shows an error
 * and keeps focus. Returning true consumes the action, while false lets the keyboard move to the
 * next field as usual.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

/**
 * kind picks the field: 0 is the second discount, 1 is the quantity in quantityInput, and any other
 * value is the fourth discount.
 */
public final class WizardOrderEditorActionListener implements TextView.OnEditorActionListener {
    public final Wizard_order_2_pro wizard;
    public final int kind;

    public WizardOrderEditorActionListener(Wizard_order_2_pro wizard, int kind) {
        this.kind = kind;
        this.wizard = wizard;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (UiHelpers.textEquals(wizard.discountInput2, "100")) {
                        wizard.discountInput2.clearFocus();
                        wizard.hideKeyboardView(v);
                        return true;
                    }
                }
                break;
            case 1:
                // Only IME_ACTION_NEXT is checked; other actions such as Done fall through and
                // return false without validation.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    double quantity = HelperApp.parseDouble(wizard.quantityInput, true);
                    if (quantity <= 0) {
                        // setError shows the message on the field, and returning true keeps the
                        // cursor there until a positive value is entered.
                        wizard.quantityInput.setError("Ingrese un valor válido");
                        return true;
                    }
                }
                break;
            default:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (UiHelpers.textEquals(wizard.discountInput4, "100")) {
                        wizard.discountInput4.clearFocus();
                        wizard.hideKeyboardView(v);
                        return true;
                    }
                }
        }
        return false;
    }
}
