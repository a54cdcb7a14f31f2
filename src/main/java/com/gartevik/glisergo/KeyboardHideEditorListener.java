/*
 * Editor action handler for a Wizard_order_3_det field. Pressing Next when the text is exactly
 * "100" drops focus and hides the keyboard, consuming the action instead of moving on.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

public final class KeyboardHideEditorListener implements TextView.OnEditorActionListener {
    public final AutoCompleteTextView input;
    public final Wizard_order_3_det activity;

    public KeyboardHideEditorListener(Wizard_order_3_det activity, AutoCompleteTextView input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The comparison is on the raw text, so "100.0" or " 100" falls through to the default
        // action.
        if (actionId == EditorInfo.IME_ACTION_NEXT && input.getText().toString().equals("100")) {
            input.clearFocus();
            activity.hideKeyboardView(v);
            return true;
        }
        return false;
    }
}
