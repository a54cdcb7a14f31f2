/*
 * Acts only on the delete key, and only while the chosen field is non-empty. It decrements the
 * counter, replaces the field's filters with one length cap of getMaxEms(), and sets the counter
 * to 1 when charFromStringEnd(text, 1) is '.'. Other keys change no state, and every path returns
 * false so the field still handles the key.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;
import adaptadores.ProductPagerAdapter4;

/**
 * On delete, keeps a discount field's decimal counter up to date. Mode 0 uses discountInput3 and
 * dec4. Every other mode, not only 1, uses discountInput1 and dec1: the counters that the
 * fields' text watchers keep.
 */
public final class DecimalCountKeyListener implements View.OnKeyListener {
    public final Wizard_order_2_pro_p1 activity;
    public final int mode;

    public DecimalCountKeyListener(Wizard_order_2_pro_p1 activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /*
         Codigo para controlar los decimales ingresados
         */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
            default:
            case 1:
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // On an empty field nothing changes, so the counter is not decremented.
                    if (!UiHelpers.isTextEmpty(activity.discountInput1)) {
                        --activity.dec1;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(activity.discountInput1.getMaxEms());
                        activity.discountInput1.setFilters(FilterArray);
                        // The text is read before the field applies the delete. Example: with dec1
                        // at 3 and text "3.25", one delete leaves dec1 at 2. With text "3.", dec1
                        // becomes 1 whatever it was before.
                        if (UiHelpers.charFromStringEnd(activity.discountInput1.getText().toString(), 1) == '.') {
                            activity.dec1 = 1;
                        }
                    }
                } else {
                    ProductPagerAdapter4 pad = Wizard_order_2_pro_p1.productAdapter;
                }
                return false;

            case 0:
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(activity.discountInput3)) {
                        // Mirrors the branch above, using dec4 and discountInput3.
                        --activity.dec4;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(activity.discountInput3.getMaxEms());
                        activity.discountInput3.setFilters(FilterArray);
                        if (UiHelpers.charFromStringEnd(activity.discountInput3.getText().toString(), 1) == '.') {
                            activity.dec4 = 1;
                        }
                    }
                } else {
                    ProductPagerAdapter4 pad = Wizard_order_2_pro_p1.productAdapter;
                }
                return false;
        }
    }
}
