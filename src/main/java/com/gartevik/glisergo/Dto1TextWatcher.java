/*
 * Runs after each edit of the first discount field of a Wizard_order_3_det screen, reading and
 * writing state that the screen holds: the lastDto1Index decimal counter, discountSummary and all
 * five discount fields. Each pass over non-empty text ends by marking the field with
 * discountSummary, and any pass where a quantity is present recomputes the price shown in
 * tvPrecioFinal of rootView.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import helper.HelperApp;

import modelos.ProductMinModel;

/**
 * TextWatcher for the first discount field in the order detail wizard.
 * Limits the input to two decimals, caps the value at 100, zeroes and
 * disables the other discount fields above 99.99, and recalculates the
 * final price via HelperApp.updatePrices.
 */
public final class Dto1TextWatcher implements TextWatcher {
    public final boolean duplicated;
    public final int mode;
    public final TextView messageView;
    public final Wizard_order_3_det wizard;
    public final Context context;
    public final ProductMinModel product;
    public final View rootView;

    public Dto1TextWatcher(Wizard_order_3_det wizard, boolean duplicated, TextView messageView, Wizard_order_3_det ctx, ProductMinModel product, View rootView) {
        this.wizard = wizard;
        this.duplicated = duplicated;
        this.mode = -1;
        this.messageView = messageView;
        this.context = ctx;
        this.product = product;
        this.rootView = rootView;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Wizard_order_3_det wizard = this.wizard;
        // Only the checks below need text; clearing the field still reaches the price update at
        // the end.
        if (editable.length() > 0) {
            String dto1Raw = wizard.dto1Field.getText().toString();
            // A '.' found by charFromEditableEnd restarts the counter at 0 and installs a
            // DecimalInputFilter.
            if (adaptadores.UiHelpers.charFromEditableEnd(editable, 1, dto1Raw) == '.') {
                wizard.lastDto1Index = 0;
                wizard.dto1Field.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            // The counter moves once per edit while the text holds a dot. "12." gives 1 and "12.5"
            // gives 2. "12.50" caps the length at 5, which replaces the DecimalInputFilter, and
            // then gives 3. A negative counter waits until a dot is typed.
            if (wizard.lastDto1Index >= 0 && dto1Raw.contains(".")) {
                if (wizard.lastDto1Index == 2) {
                    InputFilter[] inputFilterArr = new InputFilter[1];
                    inputFilterArr[0] = new InputFilter.LengthFilter(editable.length());
                    wizard.dto1Field.setFilters(inputFilterArr);
                }
                wizard.lastDto1Index++;
            }
            String dto1Str = wizard.dto1Field.getText().toString();
            // A lone dot is cleared from the field and read as 0.
            if (dto1Str.equals(".")) {
                wizard.dto1Field.setText("");
                dto1Str = "0";
            }
            // Over 100 the text is rewritten by AppUtils.setTextTrimmed, selected so that typing
            // replaces it, and re-read so the checks below see the new value.
            if (HelperApp.parseDouble(dto1Str, true) > 100.0d) {
                AppUtils.setTextTrimmed(wizard.dto1Field, 1, dto1Str, 0);
                wizard.dto1Field.selectAll();
                dto1Str = wizard.dto1Field.getText().toString();
            }
            double dto1Value = HelperApp.parseDouble(dto1Str, true);
            // At 100 the other four fields are zeroed and locked, and discountSummary keeps its
            // old value; 99.99 goes to the else branch.
            if (dto1Value > 99.99d) {
                wizard.dto2Field.setText(String.valueOf(0));
                wizard.dto3Field.setText(String.valueOf(0));
                wizard.dto4Field.setText(String.valueOf(0));
                wizard.dto5Field.setText(String.valueOf(0));
                wizard.dto2Field.setEnabled(false);
                wizard.dto3Field.setEnabled(false);
                wizard.dto4Field.setEnabled(false);
                wizard.dto5Field.setEnabled(false);
                if (this.duplicated || this.mode == 1) {
                    this.messageView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // This branch calls no setEnabled, so it does not unlock fields by itself.
                wizard.discountSummary = HelperApp.buildDiscountKey(wizard.usuario, wizard.quantityField, wizard.dto1Field, wizard.dto2Field, wizard.dto3Field, wizard.dto4Field, wizard.dto5Field);
                if (this.duplicated || this.mode == 1) {
                    this.messageView.setText("Producto Duplicado");
                }
            }
            HelperApp.markDiscountField(wizard.dto1Field, wizard.discountSummary, "1");
        }
        if (HelperApp.hasValue(wizard.quantityField)) {
            HelperApp.updateFinalPrice(this.context, this.product, wizard.cliente, wizard.codigoEmpresa, (TextView) this.rootView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(wizard.quantityField), wizard.discountPct1, wizard.dto1Field, wizard.dto2Field, wizard.dto3Field, wizard.dto4Field, wizard.dto5Field);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
