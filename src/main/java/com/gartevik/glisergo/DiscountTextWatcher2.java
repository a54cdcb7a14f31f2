/*
 * Text watcher for the order detail wizard's percentage field whose edits also drive the
 * bonification views. On each non-empty edit it first reconfigures the three bonification rows
 * from the user's permissions, then limits the value to two decimals through the wizard's shared
 * lastQuantityIndex counter, and finally keeps it at or below 100. Reaching exactly 100 zeroes the
 * primary and secondary fields. Emptying the field does nothing.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import adaptadores.UiHelpers;

import helper.HelperApp;

public final class DiscountTextWatcher2 implements TextWatcher {
    public final Wizard_order_3_det wizard;
    public final AutoCompleteTextView percentField;
    public final AutoCompleteTextView primaryField;
    public final AutoCompleteTextView secondaryField;
    public final LinearLayout rowOne;
    public final LinearLayout rowTwo;
    public final LinearLayout rowThree;

    public DiscountTextWatcher2(Wizard_order_3_det wizard, AutoCompleteTextView percentField, AutoCompleteTextView primaryField, AutoCompleteTextView secondaryField, LinearLayout rowOne, LinearLayout rowTwo, LinearLayout rowThree) {
        this.wizard = wizard;
        this.percentField = percentField;
        this.primaryField = primaryField;
        this.secondaryField = secondaryField;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            AutoCompleteTextView percentField = this.percentField;
            AutoCompleteTextView primaryField = this.primaryField;
            AutoCompleteTextView secondaryField = this.secondaryField;
            LinearLayout rowOne = this.rowOne;
            LinearLayout rowTwo = this.rowTwo;
            LinearLayout rowThree = this.rowThree;
            Wizard_order_3_det wizard = this.wizard;
            HelperApp.configureBonificationViews(percentField, primaryField, secondaryField, rowOne, rowTwo, rowThree,
                    wizard.usuario.getPermisos().p_pedidos_bonificacion,
                    wizard.usuario.getPermisos().getBonificacion2(),
                    wizard.usuario.getPermisos().getBonificacion3(),
                    wizard.usuario.getPermisos().bonificacionbackend);

            String discountStr = percentField.getText().toString();
            char c = UiHelpers.charFromEditableEnd(s, 1, discountStr);
            // A dot just typed restarts decimal counting at 0 and puts the field's
            // PercentInputFilter back in place of an earlier length lock.
            if(c == '.') {
                wizard.lastQuantityIndex = 0;
                percentField.setFilters(new InputFilter[]{new helper.PercentInputFilter()});
            }

            int decimalPos = wizard.lastQuantityIndex;
            // This counts the same way as the quantity watcher. After "2.5" the counter stands at
            // 2, so the next digit locks the field at its current length, 4 for "2.55", and raises
            // the counter to 3.
            if (decimalPos >= 0 && discountStr.contains(".")) {
                if (decimalPos == 2) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(s.length());
                    percentField.setFilters(filterArray);
                }

                wizard.lastQuantityIndex++;
            }

            String discountFullStr = percentField.getText().toString();
            // A lone dot is cleared. That setText runs this watcher on empty text, which does
            // nothing, and the local value becomes "0", which passes the checks below without
            // effect.
            if(discountFullStr.equals(".")) {
                percentField.setText("");
                discountFullStr = "0";
            }
            if(!discountFullStr.trim().equals("") && !discountFullStr.startsWith(".")) {
                // Above 100 the last character is dropped, so "150" becomes "15", and selecting
                // all lets the next key replace it. The setText runs this watcher again on the
                // shorter text.
                if(HelperApp.parseDouble(discountFullStr, true) > 100) {
                    percentField.setText(discountFullStr.substring(0, percentField.length() - 1));
                    percentField.selectAll();
                }
                else if(HelperApp.parseDouble(discountFullStr, true) == 100) {
                    primaryField.setText("0");
                    secondaryField.setText("0");
                    HelperApp.setDecimalFilter(percentField, "2", "2");
                }
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
