package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

/**
 * Key handler shared by three wizard fields and chosen by index: 0 is searchEdit, 1 is priceEdit,
 * and any other value is noteEdit.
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
                String text = this.wizard.searchEdit.getText().toString();
                // Example: for text "12.34" with the cursor at 5, the dot is at index 2, which
                // equals 5 - 3 and lies before the cursor, so every key except Delete is consumed.
                boolean consumed = true;
                // Blocks further input once two decimals follow the dot before the cursor;
                // Enter on an empty or zero value flags the field instead.
                if (keyCode == KeyEvent.KEYCODE_DEL || !text.contains(".") || text.indexOf(".") != text.length() - 3
                        || text.indexOf(".") >= this.wizard.searchEdit.getSelectionStart()) {
                    // Enter on empty text or on a value that parses to zero selects all and flags
                    // an error. Text that is not a number, such as a lone ".", counts as zero.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && (text.isEmpty() || helper.HelperApp.parseDouble(text) == 0.0)) {
                        this.wizard.searchEdit.selectAll();
                        this.wizard.searchEdit.setError("Ingrese un valor válido");
                    } else {
                        consumed = false;
                    }
                }
                return consumed;
            }
            case 1: {
                // Delete on a non-empty price lowers sortMode and restores the length limit to the
                // field's getMaxEms() value.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(this.wizard.priceEdit)) {
                        this.wizard.sortMode--;
                        InputFilter[] inputFilterArray = new InputFilter[]{new InputFilter.LengthFilter(this.wizard.priceEdit.getMaxEms())};
                        this.wizard.priceEdit.setFilters(inputFilterArray);
                        // When charFromStringEnd reports a dot, sortMode is set back to 1.
                        if (UiHelpers.charFromStringEnd(this.wizard.priceEdit.getText().toString(), 1) == '.') {
                            this.wizard.sortMode = 1;
                        }
                    }
                } else {
                    this.wizard.getClass();
                }
                // Always returns false, so the key still reaches the field.
                return false;
            }
            // Same as case 1, but for noteEdit and unitCount.
            default: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(this.wizard.noteEdit)) {
                        this.wizard.unitCount--;
                        InputFilter[] inputFilterArray = new InputFilter[]{new InputFilter.LengthFilter(this.wizard.noteEdit.getMaxEms())};
                        this.wizard.noteEdit.setFilters(inputFilterArray);
                        if (UiHelpers.charFromStringEnd(this.wizard.noteEdit.getText().toString(), 1) == '.') {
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
