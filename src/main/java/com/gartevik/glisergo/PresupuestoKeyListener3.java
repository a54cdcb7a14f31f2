/*
 * Delete-key handler shared by two discount fields of Wizard_presupuesto_2_pro, chosen by mode.
 * Mode 0 works on discountInput1 with the counter discountDecimals2, and any other mode on
 * discountInput3 with discountDecimals3. For the chosen field, each Delete key event on non-empty
 * text lowers the counter and resets the field's length filter to getMaxEms(). The counter is set
 * to 1 when charFromStringEnd reports '.'. Returning false lets the field still process the key.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

public final class PresupuestoKeyListener3 implements View.OnKeyListener {
    public final int mode;
    public final Wizard_presupuesto_2_pro wizard;

    public PresupuestoKeyListener3(Wizard_presupuesto_2_pro wizard, int mode) {
        this.mode = mode;
        this.wizard = wizard;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0:
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && !UiHelpers.isTextEmpty(
                        wizard.discountInput1)) {
                    // discountInput1 is paired with discountDecimals2 here.
                    wizard.discountDecimals2--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(
                            wizard.discountInput1.getMaxEms());
                    wizard.discountInput1.setFilters(fArray);
                    if (UiHelpers
                            .charFromStringEnd(wizard.discountInput1.getText().toString(), 1) == '.')
                        wizard.discountDecimals2 = 1;
                }
                break;
            // Every mode other than 0, not just 1, lands in this branch.
            default:
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && !UiHelpers.isTextEmpty(
                        wizard.discountInput3)) {
                    wizard.discountDecimals3--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(
                            wizard.discountInput3.getMaxEms());
                    // Replacing the filter array drops any shorter length cap set earlier on
                    // discountInput3.
                    wizard.discountInput3.setFilters(fArray);
                    if (UiHelpers
                            .charFromStringEnd(wizard.discountInput3.getText().toString(), 1) == '.')
                        wizard.discountDecimals3 = 1;
                }
                break;
        }
        return false;
    }
}
