/*
 * Handles backspace in one of three discount or amount fields, picked by option: it widens the
 * field's length filter again and adjusts a per-field counter kept on the host activity. Options 0
 * and 1 need a CargaRapidaActivity host and work on its first and third discount fields; any other
 * option needs a ClienteEreciboMediopagoDescuento host. Every path returns false, so the key still
 * reaches the EditText's own handling after this listener runs.
 */
package com.gartevik.glisergo;

import adaptadores.AdapterUtils;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class BackspaceKeyListener implements View.OnKeyListener {
    public final int option;
    public final AppCompatActivity host;

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        int opt = this.option;
        AppCompatActivity opt2 = this.host;
        switch (opt) {
            case 0:
                CargaRapidaActivity activity = (CargaRapidaActivity) opt2;
                // 67 is KeyEvent.KEYCODE_DEL; the event action is not checked, so each down or up
                // event with this code runs the branch, and the text read here is the text from
                // before the view deletes the character.
                if (keyCode == 67) {
                    if (!AdapterUtils.isTextEmpty(activity.discountEdit1)) {
                        activity.maxLength1--;
                        // The new LengthFilter replaces every filter on the field, and its limit
                        // is taken from getMaxEms().
                        activity.discountEdit1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(activity.discountEdit1.getMaxEms())});
                        // When the helper returns '.' for offset 1 from the end, the counter is
                        // set to 1 after the decrement.
                        if (AdapterUtils.charFromStringEnd(activity.discountEdit1.getText().toString(), 1) == '.') {
                            activity.maxLength1 = 1;
                        }
                    }
                } else {
                    String condicion = CargaRapidaActivity.condicionEmpresaDespreaut;
                    activity.getClass();
                }
                return false;
            case 1:
                CargaRapidaActivity activity2 = (CargaRapidaActivity) opt2;
                if (keyCode == 67) {
                    if (!AdapterUtils.isTextEmpty(activity2.discountEdit3)) {
                        activity2.maxLength3--;
                        activity2.discountEdit3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(activity2.discountEdit3.getMaxEms())});
                        if (AdapterUtils.charFromStringEnd(activity2.discountEdit3.getText().toString(), 1) == '.') {
                            activity2.maxLength3 = 1;
                        }
                    }
                } else {
                    String condicion = CargaRapidaActivity.condicionEmpresaDespreaut;
                    activity2.getClass();
                }
                return false;
            default:
                ClienteEreciboMediopagoDescuento activity3 = (ClienteEreciboMediopagoDescuento) opt2;
                String str = activity3.importeEditText.getText().toString();
                if (keyCode == 67 && !str.isEmpty()) {
                    activity3.importeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(activity3.importeEditText.getMaxEms())});
                    str.charAt(str.length() - 1);
                }
                return false;
        }
    }

    public BackspaceKeyListener(AppCompatActivity activity, int type) {
        this.option = type;
        this.host = activity;
    }
}
