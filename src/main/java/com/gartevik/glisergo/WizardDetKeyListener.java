/*
 * Key listener for the discount fields of Wizard_order_3_det that undoes the length lock applied
 * while typing decimals. On each delete key in a non-empty field, it lowers that field's decimal
 * counter and replaces the field's filters with a LengthFilter of getMaxEms characters. It sets
 * the counter to 1 when UiHelpers.charFromStringEnd(text, 1) returns '.'. Other keys leave the
 * field untouched.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

// Al borrar en un campo de descuento, restaura su límite de longitud y ajusta el contador de decimales.
//   mode 0 → dto1Field
//   otro   → dto3Field
public final class WizardDetKeyListener implements android.view.View.OnKeyListener {

    public final int mode;
    public final Wizard_order_3_det wizard;

    public WizardDetKeyListener(Wizard_order_3_det wizard, int mode) {
        this.mode = mode;
        this.wizard = wizard;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // onKey runs for both key down and key up. Only keyCode is checked, so the delete block
        // runs on each of those events.
        switch (mode) {
            case 0: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(wizard.dto1Field)) {
                        wizard.lastDto1Index = wizard.lastDto1Index - 1;
                        InputFilter[] FilterArray = new InputFilter[1];
                        // getMaxEms serves as the character limit and replaces every filter on the
                        // field, including any tighter LengthFilter set while typing.
                        FilterArray[0] = new InputFilter.LengthFilter(wizard.dto1Field.getMaxEms());
                        wizard.dto1Field.setFilters(FilterArray);
                        // The listener runs before the field handles the key, so this reads the
                        // text as it was before the deletion.
                        if (UiHelpers.charFromStringEnd(wizard.dto1Field.getText().toString(), 1) == '.') {
                            wizard.lastDto1Index = 1;
                        }
                    }
                } else {
                    wizard.getClass();
                }
                break;
            }
            // Any mode other than 0 applies the same steps to dto3Field and lastDto3Index.
            default: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(wizard.dto3Field)) {
                        wizard.lastDto3Index = wizard.lastDto3Index - 1;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(wizard.dto3Field.getMaxEms());
                        wizard.dto3Field.setFilters(FilterArray);
                        if (UiHelpers.charFromStringEnd(wizard.dto3Field.getText().toString(), 1) == '.') {
                            wizard.lastDto3Index = 1;
                        }
                    }
                } else {
                    wizard.getClass();
                }
                break;
            }
        }
        // Returning false lets the field process the key, so the delete still removes the
        // character.
        return false;
    }
}
