/*
 * Focus listener shared by three fields of the presupuesto product wizard, chosen by mode. When
 * its field gains focus, it selects the text and calls markDiscountField with statusMessage and a
 * code: "5", "3" or "0". A disabled codeInput passes focus to nameInput, and a disabled
 * discountInput passes it to discountInput4.
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.ProductPagerAdapter;
import helper.HelperApp;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final Wizard_presupuesto_2_pro_p1 activity;
    public final int mode;

    public FocusChangeHandler(Wizard_presupuesto_2_pro_p1 activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Wizard_presupuesto_2_pro_p1 t = activity;
        switch (mode) {
            // Any mode other than 0 or 1 lands here and works on codeInput.
            default:
                // The enabled check runs on both gaining and losing focus. A disabled codeInput
                // therefore moves focus to nameInput either way.
                if (t.codeInput.isEnabled()) {
                    if (hasFocus) {
                        // Focus is requested on codeInput, not on the view parameter. If this
                        // listener is attached to another view, focus moves into codeInput.
                        t.codeInput.requestFocus();
                        t.codeInput.selectAll();
                        HelperApp.markDiscountField(t.codeInput, t.statusMessage, "5");
                    }
                } else {
                    t.nameInput.requestFocus();
                }

                break;

            case 1:
                if (t.discountInput.isEnabled()) {
                    if (hasFocus) {
                        t.discountInput.requestFocus();
                        t.discountInput.selectAll();
                        HelperApp.markDiscountField(t.discountInput, t.statusMessage, "3");
                    }
                } else {
                    t.discountInput4.requestFocus();
                }

                break;

            case 0:
                // nameInput has no enabled check, unlike the other two modes.
                if (hasFocus) {
                    t.nameInput.requestFocus();
                    t.nameInput.selectAll();
                    HelperApp.markDiscountField(t.nameInput, t.statusMessage, "0");
                } else {
                    ProductPagerAdapter pad = Wizard_presupuesto_2_pro_p1.productAdapter;
                }

                break;
        }
    }
}
