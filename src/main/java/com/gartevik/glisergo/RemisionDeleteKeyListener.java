/*
 * On a DEL key in dto4Input while it still holds text, decrements the decimal-digit counter
 * dto4FieldIndex and resets the length filter to getMaxEms, which lifts a limit pinned while
 * decimals were typed. If charFromStringEnd at offset 1 of the current text is '.', the counter is
 * set to 1.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

// Al borrar en el campo de descuento 4, ajusta el contador de decimales y el filtro de longitud.
public final class RemisionDeleteKeyListener implements View.OnKeyListener {
    public final Wizard_order_3_det_remision wizard;

    public RemisionDeleteKeyListener(Wizard_order_3_det_remision w) { this.wizard = w; }

    @Override public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_DEL) {
            if (!UiHelpers.isTextEmpty(wizard.dto4Input)) {
                wizard.dto4FieldIndex--;
                wizard.dto4Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wizard.dto4Input.getMaxEms())});
                if (UiHelpers.charFromStringEnd(wizard.dto4Input.getText().toString(), 1) == '.') {
                    wizard.dto4FieldIndex = 1;
                }
            }
        }
        // Returning false lets the field still handle the key, so the character is actually
        // deleted.
        return false;
    }
}
