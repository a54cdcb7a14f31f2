/*
 * Runs its checks after each change to the percent field, in this order: it refreshes the
 * bonification views from the user's permissions, tracks the decimals typed after a point through
 * the wizard's discount2Index, clears a lone point, then enforces the ceiling of 100. The counter
 * lives on the wizard, so it persists across edits; this code resets it only when a point is
 * typed.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import adaptadores.UiHelpers;
import helper.HelperApp;

/**
 * Watches edits to thirdDiscount, the second discount of the bonification dialog. It limits the
 * value to two decimals and at most 100, and zeroes the other two fields at 100.
 */
public final class PercentageTextWatcher implements TextWatcher {
    public final Wizard_presupuesto_3_det wizard;
    public final AutoCompleteTextView firstDiscount;
    public final AutoCompleteTextView secondDiscount;
    public final AutoCompleteTextView thirdDiscount;
    public final LinearLayout firstRow;
    public final LinearLayout secondRow;
    public final LinearLayout thirdRow;

    public PercentageTextWatcher(Wizard_presupuesto_3_det wizard, AutoCompleteTextView firstDiscount, AutoCompleteTextView secondDiscount, AutoCompleteTextView thirdDiscount, LinearLayout firstRow, LinearLayout secondRow, LinearLayout thirdRow) {
        this.wizard = wizard;
        this.firstDiscount = firstDiscount;
        this.secondDiscount = secondDiscount;
        this.thirdDiscount = thirdDiscount;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty field skips every check, so clearing the text leaves the filters and the
        // counter as they were.
        if (editable.length() > 0) {
            HelperApp.configureBonificationViews(firstDiscount, secondDiscount, thirdDiscount, firstRow, secondRow, thirdRow, wizard.user.getPermisos().p_pedidos_bonificacion, wizard.user.getPermisos().descuento2, wizard.user.getPermisos().descuento3, wizard.user.getPermisos().bonificacionbackend);
            String value = String.valueOf(thirdDiscount.getText());
            // discount2Index counts the decimals typed after a '.'; at two the length is locked. A
            // '.' puts the field's PercentInputFilter back in place of an earlier lock.
            if (UiHelpers.charFromEditableEnd(editable, 1, value) == '.') {
                wizard.discount2Index = 0;
                thirdDiscount.setFilters(new InputFilter[]{new helper.PercentInputFilter()});
            }
            // A negative discount2Index turns the counting off; once it reaches 2, the current
            // length becomes a hard limit that stops further digits.
            if (wizard.discount2Index >= 0 && value.contains(".")) {
                if (wizard.discount2Index == 2) {
                    thirdDiscount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                }
                wizard.discount2Index++;
            }
            value = String.valueOf(thirdDiscount.getText());
            // A lone point becomes empty text and counts as 0, which is neither above nor equal to
            // 100, so nothing below changes.
            if (value.equals(".")) {
                thirdDiscount.setText("");
                value = "0";
            }
            if (!value.trim().equals("") && !value.startsWith(".")) {
                // Above 100 the last typed character is dropped.
                if (HelperApp.parseDouble(value, true) > 100.0d) {
                    thirdDiscount.setText(value.substring(0, thirdDiscount.length() - 1));
                    thirdDiscount.selectAll();
                } else if (HelperApp.parseDouble(value, true) == 100.0d) {
                    firstDiscount.setText("0");
                    secondDiscount.setText("0");
                    HelperApp.setDecimalFilter(thirdDiscount, "2", "2");
                }
            }
        }
    }
}
