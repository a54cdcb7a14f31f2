package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

/**
 * Selects the whole text of the field when it gains focus, so typing replaces the value; losing
 * focus does nothing.
 */
public final class SelectAllOnFocusListener implements View.OnFocusChangeListener {
    public final EditText field;

    public SelectAllOnFocusListener(EditText field) {
        this.field = field;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            field.requestFocus();
            field.selectAll();
        }
    }
}
