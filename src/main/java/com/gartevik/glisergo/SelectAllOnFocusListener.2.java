/*
 * Whenever the watched view gains focus, focus goes to the stored field and all its text is
 * selected, so typing replaces it. Losing focus does nothing.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

public final class SelectAllOnFocusListener implements View.OnFocusChangeListener {
    public final EditText field;

    public SelectAllOnFocusListener(final EditText field) {
        this.field = field;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
            field.requestFocus();
            field.selectAll();
        }
    }
}
