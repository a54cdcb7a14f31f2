/*
 * When the watched view gains focus, requests focus on the given EditText and selects all its
 * text, so typing replaces the whole value.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

public final class SelectAllOnFocusListener3 implements View.OnFocusChangeListener {
    public final EditText text;

    public SelectAllOnFocusListener3(EditText text) {
        this.text = text;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.text.requestFocus();
            this.text.selectAll();
        }
    }
}
