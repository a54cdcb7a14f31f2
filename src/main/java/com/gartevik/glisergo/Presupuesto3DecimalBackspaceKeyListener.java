/*
 * Tracks deletions in the first discount field of the budget detail screen. Every delete key on
 * non-empty text adjusts the screen's discount1Index counter and restores the field's normal
 * length limit. It always returns false, so the field still handles the key itself.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import adaptadores.UiHelpers;

public final class Presupuesto3DecimalBackspaceKeyListener implements View.OnKeyListener {
    public final AutoCompleteTextView campoTexto;
    public final Wizard_presupuesto_3_det presupuesto3;

    public Presupuesto3DecimalBackspaceKeyListener(Wizard_presupuesto_3_det wizard_presupuesto_3_det, AutoCompleteTextView autoCompleteTextView) {
        this.presupuesto3 = wizard_presupuesto_3_det;
        this.campoTexto = autoCompleteTextView;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Other keys, and deletes on an empty field, leave the counter alone, so it cannot be
        // pushed down by backspacing with nothing left.
        if (keyCode != KeyEvent.KEYCODE_DEL || this.campoTexto.getText().toString().isEmpty()) {
            return false;
        }
        Wizard_presupuesto_3_det presupuesto = this.presupuesto3;
        // The text read here predates the deletion. discount1Index steps back and the cap returns to
        // getMaxEms(). A trailing '.' resets discount1Index to 1.
        presupuesto.discount1Index--;
        AutoCompleteTextView autoCompleteTextView = this.campoTexto;
        autoCompleteTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(autoCompleteTextView.getMaxEms())});
        if (UiHelpers.charFromStringEnd(this.campoTexto.getText().toString(), 1) == '.') {
            this.presupuesto3.discount1Index = 1;
            return false;
        }
        return false;
    }
}
