/*
 * Validates percentage input in the quote detail's bonification fields as the user types. Each
 * non-empty change reconfigures the three discount fields and rows from the user's permissions,
 * then works on the second discount field's text. It limits the decimal places after the point,
 * clears a lone ".", and trims anything over 100. When the value is exactly 100, it zeroes the
 * first and third discounts. A counter on the wizard, discount1Index, carries the decimal state
 * between calls.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import adaptadores.UiHelpers;
import helper.HelperApp;

public final class PercentTextWatcher implements TextWatcher {
    public final Wizard_presupuesto_3_det wizard;
    public final AutoCompleteTextView firstDiscount;
    public final AutoCompleteTextView secondDiscount;
    public final AutoCompleteTextView thirdDiscount;
    public final LinearLayout firstRow;
    public final LinearLayout secondRow;
    public final LinearLayout thirdRow;

    public PercentTextWatcher(Wizard_presupuesto_3_det wizard_presupuesto_3_det, AutoCompleteTextView autoCompleteTextView, AutoCompleteTextView autoCompleteTextView2, AutoCompleteTextView autoCompleteTextView3, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3) {
        this.wizard = wizard_presupuesto_3_det;
        this.firstDiscount = autoCompleteTextView;
        this.secondDiscount = autoCompleteTextView2;
        this.thirdDiscount = autoCompleteTextView3;
        this.firstRow = linearLayout;
        this.secondRow = linearLayout2;
        this.thirdRow = linearLayout3;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty field skips all work, including the view reconfiguration.
        if (editable.length() > 0) {
            // Runs on every change, so row visibility and field setup follow the current
            // permissions: p_pedidos_bonificacion, bonificacion2, bonificacion3 and
            // bonificacionbackend.
            HelperApp.configureBonificationViews(this.firstDiscount, this.secondDiscount, this.thirdDiscount, this.firstRow, this.secondRow, this.thirdRow, this.wizard.user.getPermisos().p_pedidos_bonificacion, this.wizard.user.getPermisos().getBonificacion2(), this.wizard.user.getPermisos().getBonificacion3(), this.wizard.user.getPermisos().bonificacionbackend);
            String valueOf = String.valueOf(this.secondDiscount.getText());
            // A trailing '.' resets the count and each later change increments it. "12." gives 1,
            // "12.5" gives 2, and "12.55" then locks the length at 5. The '.' also puts the field's
            // PercentInputFilter back in place of an earlier lock.
            if (UiHelpers.charFromEditableEnd(editable, 1, valueOf) == '.') {
                this.wizard.discount1Index = 0;
                this.secondDiscount.setFilters(new InputFilter[]{new helper.PercentInputFilter()});
            }
            // A negative discount1Index turns the decimal-length tracking off until a trailing '.'
            // resets it to 0.
            if (this.wizard.discount1Index >= 0 && valueOf.contains(".")) {
                if (this.wizard.discount1Index == 2) {
                    this.secondDiscount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                }
                this.wizard.discount1Index++;
            }
            String valueOf2 = String.valueOf(this.secondDiscount.getText());
            // A lone "." is cleared. valueOf2 is set to "0" only so the checks below parse it, and
            // 0 passes neither of them.
            if (valueOf2.equals(".")) {
                this.secondDiscount.setText("");
                valueOf2 = "0";
            }
            // Text that is blank or starts with '.' is not parsed here, so ".5" is never checked
            // against 100.
            if (!valueOf2.trim().equals("") && !valueOf2.startsWith(".")) {
                // Over 100, the last character is dropped and the text is selected: typing "101"
                // leaves "10" selected, ready to be typed over.
                if (Double.parseDouble(valueOf2) > 100.0d) {
                    this.secondDiscount.setText(valueOf2.substring(0, this.secondDiscount.length() - 1));
                    this.secondDiscount.selectAll();
                } else if (HelperApp.parseDouble(valueOf2, true) == 100.0d) {
                    // At exactly 100 the other two discounts are set to "0", and the second
                    // field's decimal filter is set with "2", "2".
                    this.firstDiscount.setText("0");
                    this.thirdDiscount.setText("0");
                    HelperApp.setDecimalFilter(this.secondDiscount, "2", "2");
                }
            }
        }
    }
}
