/*
 * When the watched view gains focus, focus moves to textField and all its text is selected so
 * typing replaces it; losing focus does nothing.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

public final class EditTextFocusSelectAllListener implements View.OnFocusChangeListener {
    public final EditText textField;

    public EditTextFocusSelectAllListener(EditText textField) {
        this.textField = textField;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            textField.requestFocus();
            textField.selectAll();
        }
    }
}
