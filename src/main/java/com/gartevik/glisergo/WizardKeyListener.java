package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

/**
 * Key handler shared by three wizard fields and chosen by index: 0 is quantityInput, 1 is discountInput2,
 * and any other value is discountInput4.
 */
public final class WizardKeyListener implements View.OnKeyListener {
    public final int index;
    public final Wizard_order_2_pro wizard;

    public WizardKeyListener(Wizard_order_2_pro wizard_order_2_pro, int n) {
        this.index = n;
        this.wizard = wizard_order_2_pro;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.index) {
            case 0: {
                String text = this.wizard.quantityInput.getText().toString();
                // Example: for text "12.34" with the cursor at 5, the dot is at index 2, which
                // equals 5 - 3 and lies before the cursor, so every key except Delete is consumed.
                boolean consumed = true;
                // Blocks further input once two decimals follow the dot before the cursor;
                // Enter on an empty or zero value flags the field instead.
                if (keyCode == KeyEvent.KEYCODE_DEL || !text.contains(".") || text.indexOf(".") != text.length() - 3
                        || text.indexOf(".") >= this.wizard.quantityInput.getSelectionStart()) {
                    // Enter on empty text or on a value that parses to zero selects all and flags
                    // an error. Text that is not a number, such as a lone ".", counts as zero.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && (text.isEmpty() || helper.HelperApp.parseDouble(text) == 0.0)) {
                        this.wizard.quantityInput.selectAll();
                        this.wizard.quantityInput.setError("Ingrese un valor válido");
                    } else {
                        consumed = false;
                    }
                }
                return consumed;
            }
            case 1: {
                // Delete on a non-empty second discount lowers sortMode and restores the length limit to the
                // field's getMaxEms() value.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(this.wizard.discountInput2)) {
                        this.wizard.sortMode--;
                        InputFilter[] inputFilterArray = new InputFilter[]{new InputFilter.LengthFilter(this.wizard.discountInput2.getMaxEms())};
                        this.wizard.discountInput2.setFilters(inputFilterArray);
                        // When charFromStringEnd reports a dot, sortMode is set back to 1.
                        if (UiHelpers.charFromStringEnd(this.wizard.discountInput2.getText().toString(), 1) == '.') {
                            this.wizard.sortMode = 1;
                        }
                    }
                } else {
                    this.wizard.getClass();
                }
                // Always returns false, so the key still reaches the field.
                return false;
            }
            // Same as case 1, but for discountInput4 and unitCount.
            default: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(this.wizard.discountInput4)) {
                        this.wizard.unitCount--;
                        InputFilter[] inputFilterArray = new InputFilter[]{new InputFilter.LengthFilter(this.wizard.discountInput4.getMaxEms())};
                        this.wizard.discountInput4.setFilters(inputFilterArray);
                        if (UiHelpers.charFromStringEnd(this.wizard.discountInput4.getText().toString(), 1) == '.') {
                            this.wizard.unitCount = 1;
                        }
                    }
                } else {
                    this.wizard.getClass();
                }
                return false;
            }
        }
    }
}
