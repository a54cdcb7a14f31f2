/*
 * Handles the "next" editor action on one of three fields of the quote product wizard. The field
 * is chosen by fieldIndex: 0 is codeInput, 1 is discountInput1, and any other value is
 * discountInput. When the chosen field holds exactly "100", the action is consumed, focus is
 * cleared and the keyboard is hidden. Any other text, or any other action, returns false so the
 * platform's default handling runs.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.widget.TextView;

import adaptadores.ProductPagerAdapter4;
import adaptadores.UiHelpers;

public final class PercentEditorActionListener implements TextView.OnEditorActionListener {
    public final Wizard_presupuesto_2_pro_p1 wizard;
    public final int fieldIndex;

    public PercentEditorActionListener(Wizard_presupuesto_2_pro_p1 wizard_presupuesto_2_pro_p1, int n) {
        this.fieldIndex = n;
        this.wizard = wizard_presupuesto_2_pro_p1;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // fieldIndex only selects which wizard input is tested; the TextView argument is used only
        // to hide the keyboard.
        final int fIELD = fieldIndex;
        Wizard_presupuesto_2_pro_p1 wizard = this.wizard;
        boolean nextFlag = true;
        boolean consumed = false;
        if (fIELD != 0) {
            if (fIELD == 1) {
                // actionId 5 is IME_ACTION_NEXT. Returning true for a full "100" stops focus from
                // moving to the next field.
                if (actionId == 5) {
                    // Only the exact text "100" matches, so "100.0" or "99" falls through and
                    // returns false.
                    if (UiHelpers.textEquals(wizard.discountInput1, "100")) {
                        wizard.discountInput1.clearFocus();
                        wizard.hideKeyboardView(v);
                        consumed = nextFlag;
                    } else {
                        nextFlag = false;
                    }
                    return consumed;
                }
                ProductPagerAdapter4 adapter = Wizard_presupuesto_2_pro_p1.productAdapter;
                wizard.getClass();
                return false;
            } else if (actionId == 5) {
                if (UiHelpers.textEquals(wizard.discountInput, "100")) {
                    wizard.discountInput.clearFocus();
                    wizard.hideKeyboardView(v);
                    consumed = nextFlag;
                } else {
                    nextFlag = false;
                }
                return consumed;
            } else {
                ProductPagerAdapter4 adapter = Wizard_presupuesto_2_pro_p1.productAdapter;
                wizard.getClass();
                return false;
            }
        }
        // Same check for fieldIndex 0, against codeInput.
        if (actionId == 5) {
            if (UiHelpers.textEquals(wizard.codeInput, "100")) {
                wizard.codeInput.clearFocus();
                wizard.hideKeyboardView(v);
                consumed = nextFlag;
            } else {
                nextFlag = false;
            }
            return consumed;
        }
        ProductPagerAdapter4 adapter = Wizard_presupuesto_2_pro_p1.productAdapter;
        wizard.getClass();
        return false;
    }
}
