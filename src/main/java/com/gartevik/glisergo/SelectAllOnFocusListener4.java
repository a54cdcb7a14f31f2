package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

/**
 * Selects the entire content of an edit text when it gains focus.
 */
public final class SelectAllOnFocusListener4 implements View.OnFocusChangeListener {
    public final EditText editText;

    public SelectAllOnFocusListener4(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This acts only on gaining focus. Selecting all text makes the next keystroke replace the
        // whole value.
        if (hasFocus) {
            editText.requestFocus();
            editText.selectAll();
        }
    }
}
