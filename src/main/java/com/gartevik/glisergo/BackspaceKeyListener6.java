package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

// Key listener that keeps track of the decimal places of a quantity field when text is deleted
public final class BackspaceKeyListener6 implements View.OnKeyListener {
    /**
     * Mode 0 works on editText and editTextDecimals; any other mode on editText3 and
     * thirdQuantityDecimals.
     */
    public final int mode;
    public final Wizard_presupuesto_3_det screen;

    public BackspaceKeyListener6(Wizard_presupuesto_3_det screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public boolean onKey(View v, int key, KeyEvent e) {
        switch (mode) {
            case 0:
                // An empty field leaves the counter and the filters untouched.
                if (key == KeyEvent.KEYCODE_DEL) {
                /* if backspace was pressed, update the variable that keeps track of the decimal places */
                    if (!UiHelpers.isTextEmpty(screen.editText)) {
                        screen.editTextDecimals -= 1;
                        // Replaces every filter on the field with a single length limit of
                        // getMaxEms(), dropping any tighter length limit set while decimals were
                        // typed.
                        InputFilter[] fArray = new InputFilter[1];
                        fArray[0] = new InputFilter.LengthFilter(screen.editText.getMaxEms());
                        screen.editText.setFilters(fArray);
                        // update the int that handle decimal places
                        char espacio = UiHelpers.charFromStringEnd(screen.editText.getText().toString(), 1);
                        // When the character taken from the end is '.', the counter restarts at 1
                        // instead of counting down.
                        if (espacio == '.') {
                            screen.editTextDecimals = 1;
                        }
                    }
                }
                break;
            default:
                if (key == KeyEvent.KEYCODE_DEL) {
                /* if backspace was pressed, update the variable that keeps track of the decimal places */
                    if (!UiHelpers.isTextEmpty(screen.editText3)) {
                        screen.thirdQuantityDecimals -= 1;
                        InputFilter[] fArray = new InputFilter[1];
                        fArray[0] = new InputFilter.LengthFilter(screen.editText3.getMaxEms());
                        screen.editText3.setFilters(fArray);
                        // update the int that handle decimal places
                        char espacio = UiHelpers.charFromStringEnd(screen.editText3.getText().toString(), 1);
                        if (espacio == '.') {
                            screen.thirdQuantityDecimals = 1;
                        }
                    }
                }
                break;
        }
        // Returning false lets the key continue to the field, so the deletion itself still
        // happens.
        return false;
    }


}
