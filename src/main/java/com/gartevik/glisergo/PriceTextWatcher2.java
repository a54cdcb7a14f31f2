/*
 * Only afterTextChanged acts; it reads editText3 after each edit. It tracks decimals through the
 * wizard's thirdQuantityDecimals counter and swaps the field's input filters. Above 99.99, it
 * zeroes and disables the other four discount fields. Otherwise, it rebuilds discountSummary from
 * all the fields. It then marks editText3 with discountSummary and refreshes tvPrecioFinal inside
 * container when quantityInput has text.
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

import adaptadores.UiHelpers;

/**
 * Watches editText3. It limits decimals, caps the value at 100, recomputes the price and
 * refreshes the final-price view.
 */
public final class PriceTextWatcher2 implements TextWatcher {
    public final ProductMinModel product;
    public final Wizard_presupuesto_3_det wizard;
    public final Context context;
    public final boolean duplicate;
    public final int mode;
    public final View container;
    public final TextView statusView;

    @Override
    public final void afterTextChanged(Editable editable) {
        double value;
        String price;
        Wizard_presupuesto_3_det wizard = this.wizard;
        if (editable.length() > 0) {
            char lastChar = UiHelpers.charFromEditableEnd(
                    editable, 1, wizard.editText3.getText().toString());
            // thirdQuantityDecimals counts changes since the dot was typed. Typing "12." sets it to 0 and
            // then 1, "12.3" raises it to 2, and "12.34" pins the length filter at 5.
            if (lastChar == '.') {
                wizard.thirdQuantityDecimals = 0;
                wizard.editText3.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            // A negative counter skips this tracking, and only text that contains a dot advances
            // it.
            if (wizard.thirdQuantityDecimals >= 0 && wizard.editText3.getText().toString().contains(".")) {
                if (wizard.thirdQuantityDecimals == 2) {
                    InputFilter[] filters = {new InputFilter.LengthFilter(editable.length())};
                    wizard.editText3.setFilters(filters);
                }
                wizard.thirdQuantityDecimals++;
            }
            String text = wizard.editText3.getText().toString();
            // A lone dot is cleared and parsed as 0.
            if (text.equals(".")) {
                wizard.editText3.setText("");
                text = "0";
            }
            value = HelperApp.parseDouble(text, true);
            // Text above 100 goes through AppUtils.setTextTrimmed and is selected. It is then read
            // again, so the next check sees the trimmed value.
            if (value > 100.0) {
                AppUtils.setTextTrimmed(wizard.editText3, 1, text, 0);
                wizard.editText3.selectAll();
                text = wizard.editText3.getText().toString();
            }
            value = HelperApp.parseDouble(text, true);
            // The check above 99.99 takes in 100 itself. Duplicates then get the gift label.
            if (value > 99.99) {
                wizard.editText.setText(String.valueOf(0));
                wizard.editText2.setText(String.valueOf(0));
                wizard.editText4.setText(String.valueOf(0));
                wizard.editText5.setText(String.valueOf(0));
                wizard.editText.setEnabled(false);
                wizard.editText2.setEnabled(false);
                wizard.editText4.setEnabled(false);
                wizard.editText5.setEnabled(false);
                if (this.duplicate || this.mode == 1) {
                    this.statusView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // Below the threshold, discountSummary is rebuilt from quantityInput and all five
                // discount fields.
                wizard.discountSummary = HelperApp.buildDiscountKey(wizard.user,
                        wizard.quantityInput, wizard.editText, wizard.editText2, wizard.editText3,
                        wizard.editText4, wizard.editText5);
                if (this.duplicate || this.mode == 1) {
                    this.statusView.setText("Producto Duplicado");
                }
            }
            // In the branch above 99.99, discountSummary keeps its prior value, and that value is
            // still passed to markDiscountField.
            price = wizard.discountSummary;
            HelperApp.markDiscountField(wizard.editText3, price, "3");
        }
        // Runs even when this edit emptied the field, as long as quantityInput has text.
        if (HelperApp.hasValue(wizard.quantityInput)) {
            Context context = this.context;
            // The parsed quantity and all five discount fields feed the final price shown in
            // container's tvPrecioFinal.
            HelperApp.updateFinalPrice(context, this.product, wizard.client,
                    wizard.bonusCode, (TextView) this.container.findViewById(R.id.tvPrecioFinal),
                    AppUtils.parseDoubleText(wizard.quantityInput),
                    wizard.bonusAmount001, wizard.editText, wizard.editText2,
                    wizard.editText3, wizard.editText4, wizard.editText5);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public PriceTextWatcher2(Wizard_presupuesto_3_det wizard,
            boolean duplicate, TextView statusView, Wizard_presupuesto_3_det context,
            ProductMinModel product, View container) {
        this.wizard = wizard;
        this.duplicate = duplicate;
        // mode is fixed at -1, so only duplicate decides the status label.
        this.mode = -1;
        this.statusView = statusView;
        this.context = context;
        this.product = product;
        this.container = container;
    }
}
