/*
 * Whenever the watched view gains focus, selects the whole content of the given EditText, so
 * typing replaces the old value instead of adding to it.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.EditText;

public final class ComodatoFocusSelectAllListener implements View.OnFocusChangeListener {
    public final EditText editText;

    public ComodatoFocusSelectAllListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            EditText edt = editText;
            edt.requestFocus();
            edt.selectAll();
        }
    }
}
