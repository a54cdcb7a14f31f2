/*
 * Key listener for CargaRapidaActivity fields, chosen by kind. On the quantity field it holds back
 * keys once two decimals are typed, and it refuses Enter on an empty, zero or unparsable value. On
 * txtDto2 or txtDto4 it adjusts the activity's decimales_dto2 or decimales_dto4 counter on delete
 * and resets that field's length filter.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

/**
 * kind 0 handles the quantity field, 1 handles txtDto2, and any other value handles
 * txtDto4.
 */
public final class CargaRapidaKeyListener implements View.OnKeyListener {
    public final CargaRapidaActivity activity;
    public final int kind;

    public CargaRapidaKeyListener(CargaRapidaActivity cargaRapidaActivity, int i) {
        this.kind = i;
        this.activity = cargaRapidaActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        CargaRapidaActivity cargaRapidaActivity = this.activity;
        boolean consumed = true;
        switch (this.kind) {
            case 0:
                String string = cargaRapidaActivity.txtCantidad.getText().toString();
                // Returning true consumes the key.
                // Non-delete keys are swallowed when two digits already follow the first '.' and
                // the cursor sits after it. For example, with "4.25" and the cursor at the end,
                // further digits are blocked.
                if (keyCode == KeyEvent.KEYCODE_DEL || !string.contains(".") || string.indexOf(".") != string.length() - 3 || string.indexOf(".") >= cargaRapidaActivity.txtCantidad.getSelectionStart()) {
                    // Enter is consumed with an error when the text is empty or isZeroOrInvalid
                    // holds, e.g. "0", "0.0" or "."; selectAll lets the next keystroke overwrite
                    // it. In the two-decimal state above, Enter is swallowed before this check is
                    // reached.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && (string.isEmpty() || isZeroOrInvalid(string))) {
                        cargaRapidaActivity.txtCantidad.selectAll();
                        cargaRapidaActivity.txtCantidad.setError("Ingrese un valor válido");
                    } else {
                        consumed = false;
                    }
                }
                return consumed;
            case 1:
                // OnKeyListener runs before the view applies the key, so the text read here still
                // holds the character that the delete is about to remove.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(cargaRapidaActivity.txtDto2)) {
                        cargaRapidaActivity.decimales_dto2--;
                        // Replaces all filters on txtDto2 with one length cap of getMaxEms(),
                        // dropping any filter set earlier.
                        InputFilter[] inputFilterArr = {new InputFilter.LengthFilter(cargaRapidaActivity.txtDto2.getMaxEms())};
                        cargaRapidaActivity.txtDto2.setFilters(inputFilterArr);
                        if (UiHelpers.charFromStringEnd(cargaRapidaActivity.txtDto2.getText().toString(), 1) == '.') {
                            cargaRapidaActivity.decimales_dto2 = 1;
                        }
                    }
                } else {
                    cargaRapidaActivity.getClass();
                }
                // Returns false on every path, so the key still reaches txtDto2 and edits it.
                return false;
            default:
                // Same as kind 1, applied to txtDto4 and decimales_dto4.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(cargaRapidaActivity.txtDto4)) {
                        cargaRapidaActivity.decimales_dto4--;
                        InputFilter[] inputFilterArr2 = {new InputFilter.LengthFilter(cargaRapidaActivity.txtDto4.getMaxEms())};
                        cargaRapidaActivity.txtDto4.setFilters(inputFilterArr2);
                        if (UiHelpers.charFromStringEnd(cargaRapidaActivity.txtDto4.getText().toString(), 1) == '.') {
                            cargaRapidaActivity.decimales_dto4 = 1;
                        }
                    }
                } else {
                    cargaRapidaActivity.getClass();
                }
                return false;
        }
    }

    /**
     * Unparsable text such as "." or "abc" throws NumberFormatException and counts as invalid;
     * "-0" parses to -0.0, which equals 0.0 and also counts.
     */
    private static boolean isZeroOrInvalid(String s) {
        try {
            return Double.parseDouble(s) == 0.0d;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
