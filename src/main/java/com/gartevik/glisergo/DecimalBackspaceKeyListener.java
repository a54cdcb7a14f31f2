/*
 * On each delete key over a non-empty field, steps back the budget screen's editingIndex decimal
 * counter and lifts any tighter length cap. It returns false so the field still performs the
 * deletion.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

public final class DecimalBackspaceKeyListener implements View.OnKeyListener {
    public final EditText campo;
    public final Wizard_presupuesto_2_pro_p1 presupuesto1;

    public DecimalBackspaceKeyListener(Wizard_presupuesto_2_pro_p1 wizard_presupuesto_2_pro_p1, EditText editText) {
        this.presupuesto1 = wizard_presupuesto_2_pro_p1;
        this.campo = editText;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_DEL && !UiHelpers.isTextEmpty(this.campo)) {
            this.presupuesto1.editingIndex--;
            EditText editText = this.campo;
            // getMaxEms() serves as the character limit. The text read here still holds the
            // character being deleted, so deleting a trailing '.' sets editingIndex to 1.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editText.getMaxEms())});
            if (UiHelpers.charFromStringEnd(this.campo.getText().toString(), 1) == '.') {
                this.presupuesto1.editingIndex = 1;
            }
        }
        return false;
    }
}
