/*
 * On a DEL key in dto5Field while it still holds text, decrements the decimal-digit counter
 * lastDto5Index and swaps in a length filter sized by getMaxEms, which lifts any tighter limit set
 * while decimals were typed. If charFromStringEnd at offset 1 of the current text is '.', the
 * counter is set to 1.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

// Al borrar en el campo de descuento 5, ajusta el contador de decimales y el filtro de longitud.
public final class DetDeleteKeyListener implements View.OnKeyListener {
    public final Wizard_order_3_det wizard;

    public DetDeleteKeyListener(Wizard_order_3_det w) { this.wizard = w; }

    @Override public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!UiHelpers.isTextEmpty(wizard.dto5Field)) {
                wizard.lastDto5Index--;
                wizard.dto5Field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wizard.dto5Field.getMaxEms())});
                if (UiHelpers.charFromStringEnd(wizard.dto5Field.getText().toString(), 1) == '.') wizard.lastDto5Index = 1;
            }
        }
        // Returning false leaves the key unconsumed, so the field still performs the deletion.
        return false;
    }
}
