package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

/**
 * Delete key on a discount field of CargaRapidaActivity's product dialog: field 0 is txtDto, 1 is
 * txtDto3. Like the txtDto5 listener, a delete on a non-empty field lowers its decimal count and
 * lifts the length freeze; a text ending in '.' sets the count back to 1. The key always goes on.
 */
public final class DiscountKeyListener implements View.OnKeyListener {
    public final CargaRapidaActivity activity;
    public final int field;

    public DiscountKeyListener(CargaRapidaActivity activity, int field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        EditText edit = field == 0 ? activity.txtDto : activity.txtDto3;
        if (keyCode == KeyEvent.KEYCODE_DEL && !UiHelpers.isTextEmpty(edit)) {
            int decimals = (field == 0 ? activity.decimales_dto : activity.decimales_dto3) - 1;
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(edit.getMaxEms())});
            if (UiHelpers.charFromStringEnd(edit.getText().toString(), 1) == '.') {
                decimals = 1;
            }
            if (field == 0) activity.decimales_dto = decimals;
            else activity.decimales_dto3 = decimals;
        }
        return false;
    }
}
