/*
 * On the keyboard's Next action, if the discount field holds exactly "100", it drops focus, the
 * order screen hides the keyboard and the action is consumed. Any other text or action returns
 * false, so the default Next handling still moves focus on.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

public final class DiscountEditorActionListener implements TextView.OnEditorActionListener {
    public final Wizard_order_3_det screen;
    public final AutoCompleteTextView discountField;

    public DiscountEditorActionListener(Wizard_order_3_det screen, AutoCompleteTextView discountField) {
        this.screen = screen;
        this.discountField = discountField;
    }

    @Override
    public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // The comparison is on the exact string, so "100.0" or "100.00" does not trigger the
            // keyboard hiding.
            if (discountField.getText().toString().equals("100")) {
                discountField.clearFocus();
                screen.hideKeyboardView(tv);
                return true;
            }
        }
        return false;
    }
}
