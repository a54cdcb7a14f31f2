/*
 * Steers focus among the quick-entry inputs of CargaRapidaActivity. Each instance is bound to one
 * slot through fieldIndex. On a focus change it either selects all of its input's text and reports
 * that input with a tag to HelperApp.markDiscountField, or, when its discount input is disabled,
 * passes focus on. Slot 0 is txtCantidad with tag "0", slot 1 is txtDto3 with "3", and the default
 * slot is txtDto5 with "5".
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * fieldIndex 0 and 1 pick their own inputs; any other value manages txtDto5.
 */
public final class CargaRapidaFocusListener implements View.OnFocusChangeListener {
    /**
     * Set once at construction; it picks both the input handled and the tag passed to
     * markDiscountField.
     */
    public final int fieldIndex;
    public final CargaRapidaActivity activity;

    public CargaRapidaFocusListener(CargaRapidaActivity activity, int fieldIndex) {
        this.fieldIndex = fieldIndex;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (this.fieldIndex) {
            case 0:
                if (hasFocus) {
                    this.activity.txtCantidad.requestFocus();
                    // Selecting the whole text on entry means a typed value replaces the current
                    // quantity instead of being appended to it.
                    this.activity.txtCantidad.selectAll();
                    HelperApp.markDiscountField(this.activity.txtCantidad, this.activity.discountText, "0");
                } else {
                    this.activity.getClass();
                }
                break;
            case 1:
                // A disabled txtDto3 passes focus to txtDto4 on any focus change,
                // gained or lost.
                if (this.activity.txtDto3.isEnabled()) {
                    if (hasFocus) {
                        this.activity.txtDto3.requestFocus();
                        this.activity.txtDto3.selectAll();
                        HelperApp.markDiscountField(this.activity.txtDto3, this.activity.discountText, "3");
                    }
                } else {
                    this.activity.txtDto4.requestFocus();
                }
                break;
            default:
                // A disabled txtDto5 sends focus back to txtCantidad on any focus change.
                if (this.activity.txtDto5.isEnabled()) {
                    if (hasFocus) {
                        this.activity.txtDto5.requestFocus();
                        this.activity.txtDto5.selectAll();
                        HelperApp.markDiscountField(this.activity.txtDto5, this.activity.discountText, "5");
                    }
                } else {
                    this.activity.txtCantidad.requestFocus();
                }
                break;
        }
    }
}
