/*
 * Key listener for the order wizard's fields. In the two discount modes it steps the wizard's
 * decimal counter, dec3 or dec5, back on delete and always lets the key through. In the quantity
 * mode it swallows keys that would add a third decimal and refuses Enter on an empty or zero
 * quantity; other keys reach the field.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

/**
 * Serves three fields chosen by mode: 0 for discountInput2, 1 for fourthDiscountInput, and any other value
 * for quantityInput.
 */
public final class QuantityKeyListener implements View.OnKeyListener {
    public final Wizard_order_2_pro_p1 wizard;

    public final int mode;
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = true;
        boolean checkText = false;
        Wizard_order_2_pro_p1 wizard = this.wizard;
        switch (mode) {
            case 0:
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Delete on a non-empty field moves the counter back one and lifts the length
                    // lock by replacing the filters with a LengthFilter of the field's max ems. If
                    // charFromStringEnd reports a dot, the counter is reset to 1.
                    if(!UiHelpers.isTextEmpty(wizard.discountInput2)) {
                        wizard.dec3--;
                        InputFilter filterArray[] = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(wizard.discountInput2.getMaxEms());
                        wizard.discountInput2.setFilters(filterArray);

                        String currentString = wizard.discountInput2.getText().toString();
                        char c = UiHelpers.charFromStringEnd(currentString, 1);
                        if (c == '.')
                            wizard.dec3 = 1;
                    }
                }
                break;

            case 1:
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // This works the same as mode 0, using fourthDiscountInput and dec5.
                    if(!UiHelpers.isTextEmpty(wizard.fourthDiscountInput)) {
                        wizard.dec5--;
                        InputFilter filterArray[] = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(wizard.fourthDiscountInput.getMaxEms());
                        wizard.fourthDiscountInput.setFilters(filterArray);

                        String currentString = wizard.fourthDiscountInput.getText().toString();
                        char c = UiHelpers.charFromStringEnd(currentString, 1);
                        if (c == '.')
                            wizard.dec5 = 1;
                    }
                }
                break;

            default:
                String quantityStr = wizard.quantityInput.getText().toString();
                if(keyCode == KeyEvent.KEYCODE_DEL) {
                    checkText = true;
                } else if(quantityStr.contains(".")) {
                    // maxDotPos is where the dot sits when exactly two decimals follow it. For
                    // "12.34" it is 2, matching the dot, so with the cursor at 5 the key is
                    // swallowed, while with the cursor at 1, before the dot, it passes. "12.3"
                    // gives 1 and always passes.
                    int dotIndex = quantityStr.indexOf(".");
                    int maxDotPos = quantityStr.length() - 3;
                    // Keys typed after a dot that already has two decimals are swallowed
                    if (dotIndex != maxDotPos || dotIndex >= wizard.quantityInput.getSelectionStart())
                        checkText = true;
                }
                else
                    checkText = true;

                if(checkText) {
                    // Enter on an empty or zero quantity is consumed and flagged instead of
                    // accepted. Text that is not a number, such as a lone ".", counts as zero.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && (quantityStr.isEmpty() || helper.HelperApp.parseDouble(quantityStr) == 0d)) {
                        wizard.quantityInput.selectAll();
                        wizard.quantityInput.setError("Ingrese un valor válido");
                    } else {
                        consumed = false;
                    }
                }
                // consumed stays true, swallowing the key, unless checkText was set and the key is
                // not a refused Enter.
                return consumed;
        }
        return false;
    }

    public QuantityKeyListener(Wizard_order_2_pro_p1 wizard, int mode) {
        this.mode = mode;
        this.wizard = wizard;
    }
}
