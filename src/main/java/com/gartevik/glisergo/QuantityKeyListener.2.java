/*
 * Delete-key handling for quantityField in the devolucion wizard. When the field is non-empty, it
 * decrements decimalCount and replaces the field's filters with one length cap of getMaxEms(). It
 * sets decimalCount to 1 when charFromStringEnd(text, 1) is '.'. Other keys do nothing, and false
 * is returned so the field still deletes.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.AdapterUtils;

public final class QuantityKeyListener implements View.OnKeyListener {
    public final Wizard_order_2_pro_p1_devolucion activity;

    public QuantityKeyListener(Wizard_order_2_pro_p1_devolucion activity) {
        this.activity = activity;
    }

    /*
     Codigo para controlar los decimales ingresados
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Wizard_order_2_pro_p1_devolucion t = activity;
            if (!android.text.TextUtils.isEmpty(t.quantityField.getText())) {
                --t.decimalCount;
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(t.quantityField.getMaxEms());
                t.quantityField.setFilters(FilterArray);
                // The text is read before the delete is applied. Example: text "7." sets
                // decimalCount to 1, while "7.5" only lowers the counter by one.
                if (AdapterUtils.charFromStringEnd(t.quantityField.getText().toString(), 1) == '.') {
                    t.decimalCount = 1;
                }
            }
        }
        return false;
    }
}
