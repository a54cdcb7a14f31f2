/*
 * Key listener for one of three inputs on Wizard_presupuesto_2_pro_p1, chosen by index: 0 for the
 * price field tvDetail1, 1 for discountInput2, and any other value for discountInput4. On the
 * price field it blocks a third decimal and flags Enter on an empty or zero value. On the two
 * discount fields, Delete lowers the wizard's decimal counter and resets the field's length
 * filter. Returning false lets the key reach the field.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

public final class KeyDiscountListener implements View.OnKeyListener {
    public final int index;
    public final Wizard_presupuesto_2_pro_p1 wizard;

    public KeyDiscountListener(Wizard_presupuesto_2_pro_p1 wizard, int index) {
        this.index = index;
        this.wizard = wizard;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int index = this.index;
        Wizard_presupuesto_2_pro_p1 wizard = this.wizard;
        switch (index) {
            case 0: {
                EditText detailthat = this.wizard.tvDetail1;
                boolean handled = true;
                String priceText = detailthat.getText().toString();
                // Delete always passes through, so the user can still erase text once the decimals
                // are full.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    return false;
                }

                // Blocks a third decimal digit typed after the point
                if (priceText.contains(".") && priceText.indexOf(".") == priceText.length() - 3 && priceText.indexOf(".") < wizard.tvDetail1.getSelectionStart()) {
                    // For example, in "12.34" the point is at 2, which equals 5 − 3. With the
                    // caret after the point, every key except Delete is consumed, Enter included.
                    return true;
                }

                // Enter on an empty value or one that parses to zero, such as "0.00", selects the
                // text, sets an error and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && (priceText.isEmpty() || isZeroOrInvalid(priceText))) {
                    wizard.tvDetail1.selectAll();
                    wizard.tvDetail1.setError("Ingrese un valor válido");
                } else {
                    handled = false;
                }

                return handled;
            }
            case 1: {
                EditText detailThat = this.wizard.discountInput2;
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // An OnKeyListener runs before the view applies the key, so this text is the
                    // value before the character is deleted.
                    if (!UiHelpers.isTextEmpty(detailThat)) {
                        wizard.decimalCountInput2--;
                        // The length filter uses the field's maxEms value as the character limit.
                        wizard.discountInput2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wizard.discountInput2.getMaxEms())});
                        String text = wizard.discountInput2.getText().toString();
                        if (UiHelpers.charFromStringEnd(text, 1) == '.') {
                            // The counter is set to 1 when charFromStringEnd reports a '.' for the
                            // text read before the deletion.
                            wizard.decimalCountInput2 = 1;
                        }
                    }
                }
                return false;
            }
            default: {
                EditText detailThat = this.wizard.discountInput4;
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(detailThat)) {
                        wizard.decimalCountInput4--;
                        wizard.discountInput4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wizard.discountInput4.getMaxEms())});
                        String detailThis = wizard.discountInput4.getText().toString();
                        if (UiHelpers.charFromStringEnd(detailThis, 1) == '.') {
                            wizard.decimalCountInput4 = 1;
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * Text that cannot be parsed, such as ".", counts as invalid, just like zero.
     */
    private static boolean isZeroOrInvalid(String text) {
        try {
            return Double.parseDouble(text) == 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
