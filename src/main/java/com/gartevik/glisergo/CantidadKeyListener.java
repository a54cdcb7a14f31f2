/*
 * Delete-key handling for the comodato quantity field. When cantidadEdit is non-empty, it
 * decrements focusCantidad and replaces the field's filters with one length cap of getMaxEms(). It
 * sets the counter to 1 when charFromStringEnd(text, 1) is '.'.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

public final class CantidadKeyListener implements View.OnKeyListener {
    public final Wizard_order_3_det_comodato activity;

    public CantidadKeyListener(Wizard_order_3_det_comodato activity) {
        this.activity = activity;
    }

    /*
         Codigo para controlar los decimales ingresados
         */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Wizard_order_3_det_comodato t = activity;
        // Read before the field applies the key, so the text still includes the character about to
        // be deleted.
        String cantidad = t.cantidadEdit.getText().toString();

        //Si se presiono el boton de borrar
        if (keyCode == KeyEvent.KEYCODE_DEL && !cantidad.isEmpty()) {
            --t.focusCantidad;
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(t.cantidadEdit.getMaxEms());
            t.cantidadEdit.setFilters(FilterArray);
            if (UiHelpers.charFromStringEnd(cantidad, 1) == '.') {
                t.focusCantidad = 1;
            }
        }
        // Unconsumed, so the field still deletes the character.
        return false;
    }
}
