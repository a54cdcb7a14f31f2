/*
 * Focus listener that, when its view gains focus, requests focus for the stored EditText and
 * selects all of its text, so typing replaces the whole value.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

public final class SelectAllOnFocusListener2 implements View.OnFocusChangeListener {

    public final EditText editText;

    public SelectAllOnFocusListener2(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            editText.requestFocus();
            editText.selectAll();
        }
    }
}
