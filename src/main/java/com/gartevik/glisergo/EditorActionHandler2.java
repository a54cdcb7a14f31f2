/*
 * Editor action listener for an autocomplete input. When the keyboard's Next action fires while
 * the input reads exactly "100", it drops the input's focus, hides the keyboard through the
 * activity and consumes the action. In every other case it returns false, so default handling goes
 * on.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

public final class EditorActionHandler2 implements TextView.OnEditorActionListener {

    public final AutoCompleteTextView input;
    public final Wizard_order_3_det activity;

    public EditorActionHandler2(final Wizard_order_3_det activity, final AutoCompleteTextView input) {

        this.activity = activity;
        this.input = input;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int id, final KeyEvent event) {

        if(id== EditorInfo.IME_ACTION_NEXT){

            if (input.getText().toString().equals("100")) {

                input.clearFocus();
                activity.hideKeyboardView(v);

                return true;
            }
        }

        return false;
    }
}
