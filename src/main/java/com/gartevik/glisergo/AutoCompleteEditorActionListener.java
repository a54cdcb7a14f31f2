/*
 * Handles the IME "next" action on an autocomplete field. When its text is exactly "100", it
 * clears focus, hides the keyboard and returns true to consume the action. Any other text returns
 * false, so the platform's default focus move happens.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

public final class AutoCompleteEditorActionListener implements TextView.OnEditorActionListener {
    public final Wizard_presupuesto_3_det activity;
    public final AutoCompleteTextView textField;

    public AutoCompleteEditorActionListener(Wizard_presupuesto_3_det activity, AutoCompleteTextView textField) {
        this.activity = activity;
        this.textField = textField;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only an exact "100" matches; "100.0" or " 100" fall through to the default behaviour.
        if (actionId == EditorInfo.IME_ACTION_NEXT && textField.getText().toString().equals("100")) {
            textField.clearFocus();
            activity.hideKeyboardView(v);
            handled = true;
        }

        return handled;
    }
}
