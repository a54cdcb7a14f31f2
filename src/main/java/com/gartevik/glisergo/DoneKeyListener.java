/*
 * Hides the keyboard and drops focus when the user presses the Next action on an input holding
 * exactly "100".
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

public final class DoneKeyListener implements TextView.OnEditorActionListener {

    public final Wizard_presupuesto_3_det wizard;
    public final AutoCompleteTextView input;

    public DoneKeyListener(Wizard_presupuesto_3_det wizard, AutoCompleteTextView input) {
        this.wizard = wizard;
        this.input = input;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the exact text "100" qualifies, not "100.0" or " 100". Returning false lets the
        // default Next behaviour move focus.
        if (actionId == EditorInfo.IME_ACTION_NEXT && input.getText().toString().equals("100")) {
            input.clearFocus();
            wizard.hideKeyboardView(v);
            return true;
        }
        return false;
    }
}
