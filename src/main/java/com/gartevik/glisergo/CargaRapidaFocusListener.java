package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

/**
 * fieldIndex 0 and 1 pick their own inputs; any other value manages extraInput.
 */
public final class CargaRapidaFocusListener implements View.OnFocusChangeListener {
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
                    this.activity.defaultInput.requestFocus();
                    this.activity.defaultInput.selectAll();
                    String str = this.activity.inputFormat;
                    // Selecting all on focus lets typing replace the value; the format argument
                    // differs per field: "0", "3", "5".
                    HelperApp.markDiscountField(this.activity.defaultInput, str, "0");
                } else {
                    String condition = CargaRapidaActivity.condicionEmpresaDespreaut;
                    this.activity.getClass();
                }
                break;
            case 1:
                // A disabled optionalInput passes focus to fallbackInput on any focus change,
                // gained or lost.
                if (this.activity.optionalInput.isEnabled()) {
                    if (hasFocus) {
                        this.activity.optionalInput.requestFocus();
                        this.activity.optionalInput.selectAll();
                        String str2 = this.activity.inputFormat;
                        HelperApp.markDiscountField(this.activity.optionalInput, str2, "3");
                    }
                } else {
                    this.activity.fallbackInput.requestFocus();
                }
                break;
            default:
                // A disabled extraInput sends focus back to defaultInput on any focus change.
                if (this.activity.extraInput.isEnabled()) {
                    if (hasFocus) {
                        this.activity.extraInput.requestFocus();
                        this.activity.extraInput.selectAll();
                        String str3 = this.activity.inputFormat;
                        HelperApp.markDiscountField(this.activity.extraInput, str3, "5");
                    }
                } else {
                    this.activity.defaultInput.requestFocus();
                }
                break;
        }
    }
}
