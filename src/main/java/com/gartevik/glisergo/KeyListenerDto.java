/*
 * Key listener for the numeric fields of Wizard_order_3_det, with the target field picked by type.
 * dto2Field and dto4Field adjust their index counters on delete key events. The quantity field
 * blocks keys once two decimals are typed, and rejects Enter on an empty, zero or unparseable
 * value by marking it with an error. Every other path returns false, so the field still handles
 * the key.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

public final class KeyListenerDto implements View.OnKeyListener {

    /**
     * 0 selects quantityField, 1 selects dto2Field, and any other value selects dto4Field.
     */
    public final int type;
    public final Wizard_order_3_det wizard;

    public KeyListenerDto(Wizard_order_3_det wizard, int type) {
        this.type = type;
        this.wizard = wizard;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Arrow cases never fall through, and default only takes unmatched values, so 0 reaches
        // case 0 even though default is written first.
        switch (type) {
            case 1 -> {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(wizard.dto2Field)) {
                        // Mirrors the delete handling of dto4Field below, but for dto2Field and
                        // lastDto2Index.
                        wizard.lastDto2Index--;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(wizard.dto2Field.getMaxEms());
                        wizard.dto2Field.setFilters(FilterArray);
                        if (UiHelpers.charFromStringEnd(wizard.dto2Field.getText().toString(), 1) == '.') {
                            wizard.lastDto2Index = 1;
                        }
                    }
                }
                return false;
            }
            default -> {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(wizard.dto4Field)) {
                        wizard.lastDto4Index--;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(wizard.dto4Field.getMaxEms());
                        wizard.dto4Field.setFilters(FilterArray);
                        if (UiHelpers.charFromStringEnd(wizard.dto4Field.getText().toString(), 1) == '.') {
                            wizard.lastDto4Index = 1;
                        }
                    }
                }
                return false;
            }
            case 0 -> {
                String qtyText = wizard.quantityField.getText().toString();
                // Consume the key when two decimals are already typed after the cursor's decimal point
                if (keyCode != KeyEvent.KEYCODE_DEL && qtyText.contains(".")
                        && qtyText.indexOf(".") == qtyText.length() - 3
                        && qtyText.indexOf(".") < wizard.quantityField.getSelectionStart()) {
                    // Example: in "12.34" the dot is at index 2, which equals length 5 minus 3.
                    // With the cursor at 3 or later, any non-delete key, Enter included, is
                    // swallowed. "12.3" passes.
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (qtyText.isEmpty() || isZeroOrUnparseable(qtyText)) {
                        // All text is selected so the next key overwrites the bad value, and
                        // returning true keeps Enter from reaching the field.
                        wizard.quantityField.selectAll();
                        wizard.quantityField.setError("Ingrese un valor válido");
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Text such as "0" or "0.00" parses to zero, and text like "." throws, so both count as
     * invalid.
     */
    private static boolean isZeroOrUnparseable(String text) {
        try {
            return Double.parseDouble(text) == 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
