/*
 * Handles edits of the order detail's second discount field. It caps decimals at two through the
 * wizard's lastDto2Index counter and cuts values above 100 back. A value above 99.99 counts as a
 * full discount that zeroes and disables the other four discount fields; any other value rebuilds
 * the wizard's discountSummary from the quantity and the five discount fields. It then marks the
 * field against that summary and, when the quantity field has a value, recomputes the final price
 * shown in tvPrecioFinal.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

import modelos.ProductMinModel;

public final class Dto2TextWatcher implements TextWatcher {
    public final Wizard_order_3_det wizard;
    public final boolean isGift;
    public final int mode;
    public final TextView label;
    public final Context context;
    public final ProductMinModel product;
    public final View view;

    public Dto2TextWatcher(Wizard_order_3_det wizard, boolean isGift, TextView label, Wizard_order_3_det context, ProductMinModel product, View view) {
        this.wizard = wizard;
        this.isGift = isGift;
        this.mode = -1;
        this.label = label;
        this.context = context;
        this.product = product;
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            String discount2 = wizard.dto2Field.getText().toString();
            char next = UiHelpers.charFromEditableEnd(s, 1, discount2);
            // On a point the counter restarts and a DecimalInputFilter is installed, which
            // replaces any earlier length cap on the field.
            if (next == '.') {
                wizard.lastDto2Index = 0;
                wizard.dto2Field.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            // limit input to two decimal places once a point has been typed
            if (wizard.lastDto2Index >= 0 && discount2.contains(".")) {
                // Worked case with one digit per edit: "5." gives 1 and "5.2" gives 2, then "5.25"
                // finds 2 and caps the length at 4.
                if (wizard.lastDto2Index == 2) {
                    InputFilter[] FilterArray = {new InputFilter.LengthFilter(s.length())};
                    wizard.dto2Field.setFilters(FilterArray);
                }
                wizard.lastDto2Index++;
            }
            discount2 = wizard.dto2Field.getText().toString();
            // A lone point is cleared. setText re-enters this watcher with empty text, which skips
            // this block and goes straight to the price update.
            if (discount2.equals(".")) {
                wizard.dto2Field.setText("");
                discount2 = "0";
            }
            // Values over 100 are cut back by setTextTrimmed and reread from the field.
            if (HelperApp.parseDouble(discount2, true) > 100) {
                AppUtils.setTextTrimmed(wizard.dto2Field, 1, discount2, 0);
                wizard.dto2Field.selectAll();
                discount2 = wizard.dto2Field.getText().toString();
            }
            // a full discount turns the product into a gift and disables the other discounts
            if (HelperApp.parseDouble(discount2, true) > 99.99) {
                wizard.dto1Field.setText(String.valueOf(0));
                wizard.dto3Field.setText(String.valueOf(0));
                wizard.dto4Field.setText(String.valueOf(0));
                wizard.dto5Field.setText(String.valueOf(0));
                wizard.dto1Field.setEnabled(false);
                wizard.dto3Field.setEnabled(false);
                wizard.dto4Field.setEnabled(false);
                wizard.dto5Field.setEnabled(false);
                if ((isGift) || (mode == 1)) {
                    label.setText("Producto Duplicado | REGALO");
                }
            } else {
                // discountSummary is rebuilt only on this path; after a full discount the earlier
                // summary is kept and used for the mark below.
                wizard.discountSummary = HelperApp.buildDiscountKey(wizard.usuario, wizard.quantityField, wizard.dto1Field
                        , wizard.dto2Field, wizard.dto3Field, wizard.dto4Field, wizard.dto5Field);
                if ((isGift) || (mode == 1)) {
                    label.setText("Producto Duplicado");
                }
            }

            String concadena = wizard.discountSummary;
            HelperApp.markDiscountField(wizard.dto2Field, concadena, "2");
        }
        // Runs even when the discount text is empty, so clearing it still refreshes the final
        // price as long as a quantity is entered.
        if (HelperApp.hasValue(wizard.quantityField)) {
            TextView pricefield = (TextView) view.findViewById(R.id.tvPrecioFinal);
            double quantity = AppUtils.parseDoubleText(wizard.quantityField);
            HelperApp.updateFinalPrice(context, product, wizard.cliente, wizard.codigoEmpresa, pricefield, quantity, wizard.discountPct1, wizard.dto1Field,
                    wizard.dto2Field, wizard.dto3Field, wizard.dto4Field, wizard.dto5Field);
        }
    }
}
