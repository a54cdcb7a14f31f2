/*
 * After each edit of the third discount, updates the wizard's shared decimal counter lastDto3Index
 * and caps the value at 100. It then either treats the product as a gift or rebuilds
 * wizard.discountSummary. A value above 99.99 zeroes and disables the other four discount fields
 * and, for a duplicated product, marks the label as a gift. The field is then marked through
 * HelperApp.markDiscountField, and when a quantity is present the final price view is recomputed
 * from the quantity and all five discounts.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import helper.HelperApp;

import modelos.ProductMinModel;

import adaptadores.UiHelpers;

/**
 * Reacts to edits of dto3Field, the third discount, and keeps the other discount fields, the
 * discount summary and the final price in step with it.
 */
public final class ProductTextWatcher implements TextWatcher {
    public final Context context;
    public final ProductMinModel product;
    public final View rootView;
    public final int position;
    public final TextView messageView;
    public final boolean isDuplicate;
    public final Wizard_order_3_det wizard;

    public ProductTextWatcher(Wizard_order_3_det wizard, boolean isDuplicate, TextView textView, Wizard_order_3_det context, ProductMinModel product, View view) {
        this.wizard = wizard;
        this.isDuplicate = isDuplicate;
        // position is always -1 from this constructor, so the position == 1 checks below are false
        // and only isDuplicate decides the label text.
        this.position = -1;
        this.messageView = textView;
        this.context = context;
        this.product = product;
        this.rootView = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No-op
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Wizard_order_3_det wizard = this.wizard;
        if (editable.length() > 0) {
            String typedText = wizard.dto3Field.getText().toString();
            char c = UiHelpers.charFromEditableEnd(editable, 1, typedText);
            // A '.' resets the counter to 0 and installs DecimalInputFilter. Each later edit that
            // contains a '.' raises the counter, and at 2 the length is locked. Example: "5."
            // gives 1, "5.2" gives 2, and "5.25" locks the length at 4 and gives 3.
            if (c == '.') {
                wizard.lastDto3Index = 0;
                wizard.dto3Field.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            if (wizard.lastDto3Index >= 0 && typedText.contains(".")) {
                if (wizard.lastDto3Index == 2) {
                    wizard.dto3Field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                }
                wizard.lastDto3Index = wizard.lastDto3Index + 1;
            }

            String bon4 = wizard.dto3Field.getText().toString();
            // A lone "." is cleared from the field and counted as 0.
            if (bon4.equals(".")) {
                wizard.dto3Field.setText("");
                bon4 = "0";
            }

            // Values over 100 are rewritten through AppUtils.setTextTrimmed and selected in full,
            // so the next key replaces them; bon4 is then read again.
            if (HelperApp.parseDouble(bon4, true) > 100.0) {
                AppUtils.setTextTrimmed(wizard.dto3Field, 1, bon4, 0);
                wizard.dto3Field.selectAll();
                bon4 = wizard.dto3Field.getText().toString();
            }

            double dto = HelperApp.parseDouble(bon4, true);

            // Above 99.99 counts as a full discount: the other four fields are set to 0 and
            // disabled, and the else branch of this method does not re-enable them.
            if (dto > 99.99) {
                wizard.dto1Field.setText(String.valueOf(0));
                wizard.dto2Field.setText(String.valueOf(0));
                wizard.dto4Field.setText(String.valueOf(0));
                wizard.dto5Field.setText(String.valueOf(0));
                wizard.dto1Field.setEnabled(false);
                wizard.dto2Field.setEnabled(false);
                wizard.dto4Field.setEnabled(false);
                wizard.dto5Field.setEnabled(false);
                if (this.isDuplicate || this.position == 1) {
                    this.messageView.setText("Producto Duplicado | REGALO");
                }
            } else {
                wizard.discountSummary = HelperApp.buildDiscountKey(wizard.usuario,
                        wizard.quantityField, wizard.dto1Field,
                        wizard.dto2Field, wizard.dto3Field,
                        wizard.dto4Field, wizard.dto5Field);
                if (this.isDuplicate || this.position == 1) {
                    this.messageView.setText("Producto Duplicado");
                }
            }

            EditText discountInput = wizard.dto3Field;
            String discountSummary = wizard.discountSummary;
            // Called on both branches with "3" as the field tag. On the full-discount branch, the
            // summary passed is the one stored before this edit.
            HelperApp.markDiscountField(discountInput, discountSummary, "3");
        }
        // Sits outside the length check, so clearing the field still updates the final price when
        // the quantity field has a value.
        if (HelperApp.hasValue(wizard.quantityField)) {
            HelperApp.updateFinalPrice(this.context, this.product, wizard.cliente, wizard.codigoEmpresa, (TextView) rootView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(wizard.quantityField), wizard.discountPct1, wizard.dto1Field, wizard.dto2Field, wizard.dto3Field, wizard.dto4Field, wizard.dto5Field);
        }
    }
}
