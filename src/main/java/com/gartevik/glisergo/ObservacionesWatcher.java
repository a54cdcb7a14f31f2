/*
 * Keeps ClienteGeneracionReciboActivity.observaciones equal to the text of its summary notes box
 * while the user types.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;

public final class ObservacionesWatcher implements TextWatcher {

    public final ClienteGeneracionReciboActivity activity;

    public ObservacionesWatcher(final ClienteGeneracionReciboActivity clienteGeneracionReciboActivity) {
        this.activity = clienteGeneracionReciboActivity;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        final ClienteGeneracionReciboActivity activity = this.activity;
        // Reads the whole text from the edit box after each change, not the diff, so the field
        // always matches the box. The before and on callbacks are left empty.
        activity.observaciones = activity.resumenObservacionesEdit.getText().toString();
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
}
