/*
 * Key handler for the remision quantity field that, on backspace, winds back the
 * quantityFieldIndex counter that DecimalInputWatcher advances.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

public final class BackspaceKeyListener implements View.OnKeyListener {
    public final Wizard_order_3_det_remision remisionActivity;

    public BackspaceKeyListener(Wizard_order_3_det_remision activity) {
        remisionActivity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        Wizard_order_3_det_remision context = remisionActivity;
        String value = context.quantityInput.getText().toString();
        // An empty field has nothing to delete, so the counter is left alone.
        if (keyCode == KeyEvent.KEYCODE_DEL && !value.isEmpty()) {
            context.quantityFieldIndex--;
            // Replaces the cap DecimalInputWatcher sets after two decimals with one based on the
            // field's getMaxEms() value, so typing can continue.
            InputFilter[] filters = {new InputFilter.LengthFilter(context.quantityInput.getMaxEms())};
            context.quantityInput.setFilters(filters);
            // When UiHelpers reports a '.' at the end, the counter is set to 1 instead.
            if (UiHelpers.charFromStringEnd(value, 1) == '.') {
                context.quantityFieldIndex = 1;
            }
        }
        // Returning false lets the field still handle the key, so the character is deleted as
        // usual.
        return false;
    }
}
