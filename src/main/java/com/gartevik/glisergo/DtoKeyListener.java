/*
 * Key listener on the first discount field of the comodato wizard that reacts only to the delete
 * key. When the field has text, it lowers the wizard's focusDto counter and reapplies a length
 * limit. It then sets focusDto to 1 if charFromStringEnd reports '.' at offset 1.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

public final class DtoKeyListener implements View.OnKeyListener {

    public final Wizard_order_3_det_comodato wizard;

    public DtoKeyListener(Wizard_order_3_det_comodato wizard) {
        this.wizard = wizard;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Wizard_order_3_det_comodato w = this.wizard;
            EditText etdto1 = w.dto1Edit;
            if (!UiHelpers.isTextEmpty(etdto1)) {
                w.focusDto--;
                // setFilters replaces any earlier filters, and the new limit is taken from
                // getMaxEms.
                etdto1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(etdto1.getMaxEms())});
                if (UiHelpers.charFromStringEnd(etdto1.getText().toString(), 1) == '.') {
                    w.focusDto = 1;
                }
            }
        }
        // Returning false leaves the key unconsumed, so the field still performs its own delete
        // after this runs.
        return false;
    }
}
