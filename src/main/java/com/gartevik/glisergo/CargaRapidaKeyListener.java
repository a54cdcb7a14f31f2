package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

/**
 * kind 0 handles the quantity field, 1 handles discountEdit2, and any other value handles
 * discountEdit4.
 */
public final class CargaRapidaKeyListener implements View.OnKeyListener {
    public final CargaRapidaActivity activity;
    public final int kind;

    public CargaRapidaKeyListener(CargaRapidaActivity cargaRapidaActivity, int i) {
        this.kind = i;
        this.activity = cargaRapidaActivity;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        int i2 = this.kind;
        CargaRapidaActivity cargaRapidaActivity = this.activity;
        boolean z = true;
        switch (i2) {
            case 0:
                String string = cargaRapidaActivity.quantityEdit.getText().toString();
                // 67 is KEYCODE_DEL and 66 is KEYCODE_ENTER, and returning true consumes the key.
                // Non-delete keys are swallowed when two digits already follow the first '.' and
                // the cursor sits after it. For example, with "4.25" and the cursor at the end,
                // further digits are blocked.
                if (i == 67 || !string.contains(".") || string.indexOf(".") != string.length() - 3 || string.indexOf(".") >= cargaRapidaActivity.quantityEdit.getSelectionStart()) {
                    // Enter on empty or zero text is consumed: the text is selected and an error
                    // is shown.
                    if (i == 66 && (string.isEmpty() || Double.parseDouble(string) == 0.0d)) {
                        cargaRapidaActivity.quantityEdit.selectAll();
                        cargaRapidaActivity.quantityEdit.setError("Ingrese un valor válido");
                    } else {
                        z = false;
                    }
                }
                return z;
            case 1:
                // Delete on a non-empty field lowers the decimal counter and resets the length
                // filter to getMaxEms(). If the text ends in '.', the counter goes back to 1.
                // Returning false lets the delete still reach the field.
                if (i == 67) {
                    if (!UiHelpers.isTextEmpty(cargaRapidaActivity.discountEdit2)) {
                        cargaRapidaActivity.decimalCount2--;
                        InputFilter[] inputFilterArr = {new InputFilter.LengthFilter(cargaRapidaActivity.discountEdit2.getMaxEms())};
                        cargaRapidaActivity.discountEdit2.setFilters(inputFilterArr);
                        if (UiHelpers.charFromStringEnd(cargaRapidaActivity.discountEdit2.getText().toString(), 1) == '.') {
                            cargaRapidaActivity.decimalCount2 = 1;
                        }
                    }
                } else {
                    String str = CargaRapidaActivity.condicionEmpresaDespreaut;
                    cargaRapidaActivity.getClass();
                }
                return false;
            default:
                // Same as kind 1, applied to discountEdit4 and decimalCount4.
                if (i == 67) {
                    if (!UiHelpers.isTextEmpty(cargaRapidaActivity.discountEdit4)) {
                        cargaRapidaActivity.decimalCount4--;
                        InputFilter[] inputFilterArr2 = {new InputFilter.LengthFilter(cargaRapidaActivity.discountEdit4.getMaxEms())};
                        cargaRapidaActivity.discountEdit4.setFilters(inputFilterArr2);
                        if (UiHelpers.charFromStringEnd(cargaRapidaActivity.discountEdit4.getText().toString(), 1) == '.') {
                            cargaRapidaActivity.decimalCount4 = 1;
                        }
                    }
                } else {
                    String str2 = CargaRapidaActivity.condicionEmpresaDespreaut;
                    cargaRapidaActivity.getClass();
                }
                return false;
        }
    }
}
