/*
 * TextWatcher for a percentage field on a Wizard_order_3_det screen that acts only in
 * afterTextChanged. On each non-empty change it refreshes the bonification fields and layouts
 * through HelperApp using the user's permissions. It also limits the digits after the decimal
 * point with the wizard's shared indexF counter and keeps the value at or below 100.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import helper.HelperApp;

import adaptadores.UiHelpers;

public final class PercentTextWatcher2 implements TextWatcher {

    @Override
    public final void afterTextChanged(Editable s) {
        // Empty text does nothing, including the empty text produced by clearing a lone '.' below.
        if (s.length() > 0) {
            HelperApp.configureBonificationViews(
                    firstField,
                    percentField,
                    thirdField,
                    layout1,
                    layout2,
                    layout3,
                    wizard.usuario.getPermisos().p_pedidos_bonificacion,
                    wizard.usuario.getPermisos().getBonificacion2(),
                    wizard.usuario.getPermisos().getBonificacion3(),
                    wizard.usuario.getPermisos().bonificacionbackend
            );
            String auxString = percentField.getText().toString();
            char ch = UiHelpers.charFromEditableEnd(s, 1, auxString);
            // Typing a '.' restarts the count of changes made after the point and puts the field's
            // PercentInputFilter back in place of an earlier length lock.
            if (ch == '.') {
                wizard.indexF = 0;
                percentField.setFilters(new InputFilter[]{new helper.PercentInputFilter()});
            }
            // This counts changes after the point: "12." sets indexF to 0 and then 1, "12.5" makes
            // it 2, and "12.55" locks the length at 5 through a LengthFilter and makes it 3, which
            // allows two decimals. A negative indexF turns this counting off.
            if ((wizard.indexF >= 0) && (auxString.contains("."))) {
                if (wizard.indexF == 2) percentField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
                wizard.indexF++;
            }
            String percent_s = percentField.getText().toString();
            // A lone '.' is cleared and treated as 0, so Double.parseDouble is never given ".".
            if (percent_s.equals(".")) {
                percentField.setText("");
                percent_s = "0";
            }
            if ((!percent_s.trim().equals("")) && (!percent_s.startsWith("."))) {
                if (Double.parseDouble(percent_s) > 100) {
                    // Above 100, the last character is cut, so "1005" becomes "100", and the text
                    // is selected. setText fires this watcher again with the shorter value.
                    percentField.setText(percent_s.substring(0, percentField.length() - 1));
                    percentField.selectAll();
                } else {
                    double percent = HelperApp.parseDouble(percent_s, true);
                    // At exactly 100, the first and third fields are set to "0" and a decimal
                    // filter is applied with "2" and "2".
                    if (percent == 100) {
                        firstField.setText("0");
                        thirdField.setText("0");
                        HelperApp.setDecimalFilter(percentField, "2", "2");
                    }
                }
            }
        }
    }

    public PercentTextWatcher2(Wizard_order_3_det wizard, AutoCompleteTextView firstField, AutoCompleteTextView percentField, AutoCompleteTextView thirdField, LinearLayout layout1, LinearLayout layout2, LinearLayout layout3) {
        this.wizard = wizard;
        this.firstField = firstField;
        this.percentField = percentField;
        this.thirdField = thirdField;
        this.layout1 = layout1;
        this.layout2 = layout2;
        this.layout3 = layout3;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final Wizard_order_3_det wizard;
    public final AutoCompleteTextView firstField;
    public final AutoCompleteTextView percentField;
    public final AutoCompleteTextView thirdField;
    public final LinearLayout layout1;
    public final LinearLayout layout2;
    public final LinearLayout layout3;
}
