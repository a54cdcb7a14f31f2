/*
 * Handles the keyboard action key of discount fields in two order screens. The mode, fixed at
 * construction, picks both the field and the activity class. Modes 0 to 2 cast target to
 * Wizard_order_2_pro and every other mode casts to Wizard_order_2_pro_p1, so an activity of the
 * wrong class throws a ClassCastException on the first action. A NEXT action on a field holding
 * "100" clears that field's focus, hides the keyboard and is consumed.
 */
package com.gartevik.glisergo;

import android.view.KeyEvent;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatActivity;

import adaptadores.UiHelpers;
import adaptadores.ProductPagerAdapter4;

public final class EditorActionHandler3 implements TextView.OnEditorActionListener {

    /**
     * Chosen by the caller together with the activity; it does not change after construction.
     */
    public final int mode;
    public final AppCompatActivity target;

    public EditorActionHandler3(AppCompatActivity activity, int mode) {
        this.mode = mode;
        target = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int mode = this.mode;
        AppCompatActivity target = this.target;
        // Mode 0 is discountInput5, 1 is discountInput1 and 2 is discountInput3; every other value uses
        // discountInput1.
        switch (mode) {
            case 0: {
                {
                    Wizard_order_2_pro p1 = (Wizard_order_2_pro) target;
                    // When the field holds "100", returning true
                    // consumes the action, so focus does not move on and the keyboard is hidden
                    // instead. Any other text or action returns false and the default handling
                    // runs.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        // The check goes through UiHelpers.textEquals against "100";
                        // hideKeyboardView gets v, the view that raised the action.
                        if (UiHelpers.textEquals(p1.discountInput5, "100")) {
                            p1.discountInput5.clearFocus();
                            p1.hideKeyboardView(v);
                            return true;
                        }
                    } else {
                        int categoryId = Wizard_order_2_pro.categoryId;
                        p1.getClass();

                    }
                    return false;
                }
            }
            // Same rule as mode 0, applied to discountInput1 of Wizard_order_2_pro.
            case 1: {
                {
                    Wizard_order_2_pro p1 = (Wizard_order_2_pro) target;
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (UiHelpers.textEquals(p1.discountInput1, "100")) {
                            p1.discountInput1.clearFocus();
                            p1.hideKeyboardView(v);
                            return true;
                        }
                    } else {
                        int categoryId = Wizard_order_2_pro.categoryId;
                        p1.getClass();

                    }
                    return false;
                }
            }
            // Same rule, applied to discountInput3 of Wizard_order_2_pro.
            case 2: {
                {
                    Wizard_order_2_pro p1 = (Wizard_order_2_pro) target;
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (UiHelpers.textEquals(p1.discountInput3, "100")) {
                            p1.discountInput3.clearFocus();
                            p1.hideKeyboardView(v);
                            return true;
                        }
                    } else {
                        int categoryId = Wizard_order_2_pro.categoryId;
                        p1.getClass();

                    }
                    return false;
                }
            }
            // Same rule for discountInput1, but on Wizard_order_2_pro_p1. Every case returns, so
            // no case falls through, and this branch runs only for modes other than 0, 1 and 2.
            default: {
                {
                    Wizard_order_2_pro_p1 p1 = (Wizard_order_2_pro_p1) target;
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (UiHelpers.textEquals(p1.discountInput1, "100")) {
                            p1.discountInput1.clearFocus();
                            p1.hideKeyboardView(v);
                            return true;
                        }
                    } else {
                        ProductPagerAdapter4 productAdapter = Wizard_order_2_pro_p1.productAdapter;
                        p1.getClass();

                    }
                    return false;
                }
            }
        }
    }
}
