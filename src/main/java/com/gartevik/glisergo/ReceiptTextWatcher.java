/*
 * Keeps the receipt screen's internal comment field in step with its edit box.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;

public final class ReceiptTextWatcher implements TextWatcher {
    public final ClienteGeneracionReciboActivity activity;

    public ReceiptTextWatcher(ClienteGeneracionReciboActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // After every change the whole text is copied from comentarioInternoEdit rather than from
        // s, so the stored value is the full current text.
        activity.comentarioInterno = activity.comentarioInternoEdit.getText().toString();
    }
}
