/*
 * On gaining focus, the watched view passes focus to textField and selects its whole text, so the
 * next key overwrites the value; losing focus is ignored.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

public final class EditTextFocusSelectListener implements View.OnFocusChangeListener {
    public final EditText textField;

    public EditTextFocusSelectListener(EditText textField) {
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
