/*
 * Handles keys for one of the budget product screen's fields, chosen by indice. 0 is the quantity
 * field, 1 the discount field, and any other value the fourth discount input. Quantity input is
 * held to two decimals and rejects Enter on an empty or zero value. The discount branches only
 * track deletions.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

public final class PresupuestoKeyListener2 implements View.OnKeyListener {
    public final int indice;
    public final Wizard_presupuesto_2_pro presupuesto;

    public PresupuestoKeyListener2(Wizard_presupuesto_2_pro wizard_presupuesto_2_pro, int indice) {
        this.indice = indice;
        this.presupuesto = wizard_presupuesto_2_pro;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.indice) {
            case 0: {
                String currentText = this.presupuesto.quantityField.getText().toString();
                // Delete passes first, even at the two-decimal limit. In "12.34" the point sits at
                // 2 = 5-3, so with the cursor at 5 every other key, including Enter, is swallowed.
                // With the cursor before the point, digits are still accepted.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    return false;
                } else if (currentText.contains(".") && currentText.indexOf(".") == currentText.length() - 3 && currentText.indexOf(".") < this.presupuesto.quantityField.getSelectionStart()) {
                    // Two decimals already typed after the cursor's point: swallow the key
                    return true;
                } else {
                    // Only Enter on empty text or a value parsing to 0 is blocked. The text is
                    // selected for retyping, an error is shown, and returning true consumes the
                    // key.
                    if (keyCode != KeyEvent.KEYCODE_ENTER || (!currentText.isEmpty() && helper.HelperApp.parseDouble(currentText) != 0.0d)) {
                        return false;
                    }
                    this.presupuesto.quantityField.selectAll();
                    this.presupuesto.quantityField.setError("Ingrese un valor válido");
                    return true;
                }
            }
            case 1: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (UiHelpers.isTextEmpty(this.presupuesto.discountField)) {
                        return false;
                    }
                    // columnCount is this field's decimal counter. It steps back on each delete,
                    // and the getMaxEms() cap returns. A trailing '.' in the text before deletion
                    // sets it to 1.
                    this.presupuesto.columnCount--;
                    this.presupuesto.discountField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.presupuesto.discountField.getMaxEms())});
                    if (UiHelpers.charFromStringEnd(this.presupuesto.discountField.getText().toString(), 1) != '.') {
                        return false;
                    }
                    this.presupuesto.columnCount = 1;
                    return false;
                }
                return false;
            }
            default: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (UiHelpers.isTextEmpty(this.presupuesto.discountInput4)) {
                        return false;
                    }
                    // The same handling applies here, with discountDecimals4 as the counter.
                    this.presupuesto.discountDecimals4--;
                    this.presupuesto.discountInput4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.presupuesto.discountInput4.getMaxEms())});
                    if (UiHelpers.charFromStringEnd(this.presupuesto.discountInput4.getText().toString(), 1) != '.') {
                        return false;
                    }
                    this.presupuesto.discountDecimals4 = 1;
                    return false;
                }
                return false;
            }
        }
    }
}
