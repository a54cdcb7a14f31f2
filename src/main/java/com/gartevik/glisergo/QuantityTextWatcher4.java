/*
 * Reacts to edits of an order line's fifth discount field, dto5Field. It first limits how many
 * decimals can be typed, then caps the value. Above 99.99 it zeroes and disables the other four
 * discount fields; otherwise it rebuilds the wizard's discount summary. It applies the summary to
 * the field and recalculates the final price view whenever the quantity field has a value. Its
 * digit counter and fields belong to the wizard, so edits here change the wizard's state.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.DecimalInputFilter;
import helper.HelperApp;

import modelos.ProductMinModel;

public final class QuantityTextWatcher4 implements TextWatcher {

    public final Wizard_order_3_det wizard;
    public final boolean showDuplicateMsg;
    public final int mode;
    public final TextView messageView;
    public final Context context;
    public final ProductMinModel product;
    public final View rootView;

    public QuantityTextWatcher4(Wizard_order_3_det host,
                                boolean showDuplicateMsg,
                                TextView messageView,
                                Wizard_order_3_det context,
                                ProductMinModel product,
                                View rootView) {
        this.wizard = host;
        this.showDuplicateMsg = showDuplicateMsg;
        // mode is fixed at -1, so only showDuplicateMsg decides whether the duplicate message is
        // written.
        this.mode = -1;
        this.messageView = messageView;
        this.context = context;
        this.product = product;
        this.rootView = rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Wizard_order_3_det w = wizard;
        if (s.length() > 0) {
            String currentText = w.dto5Field.getText().toString();

            // Once two digits follow the decimal point, lock the field length.
            if (UiHelpers.charFromEditableEnd(s, 1, currentText) == '.') {
                // When the helper reports a point, the digit counter restarts and
                // DecimalInputFilter replaces the field's filters.
                w.lastDto5Index = 0;
                w.dto5Field.setFilters(new InputFilter[]{new DecimalInputFilter()});
            }
            // A negative counter keeps this step inactive. Suppose the point is detected on "5.":
            // that step takes the counter from 0 to 1, "5.2" takes it to 2, and "5.25" installs
            // LengthFilter(4), which replaces the decimal filter, and the counter moves to 3.
            if ( w.lastDto5Index >= 0 && currentText.contains(".")) {
                if (w.lastDto5Index == 2) {
                    InputFilter[] inputFilterArray = new InputFilter[] {
                            new InputFilter.LengthFilter(s.length())
                    };
                    w.dto5Field.setFilters(inputFilterArray);
                }
                w.lastDto5Index++;
            }
        }

        if (s.length() > 0)    {
            String dto5Text = w.dto5Field.getText().toString();
            // A lone point is cleared from the field and counted as zero, so parsing never sees
            // it.
            if (dto5Text.equals(".")) {
                w.dto5Field.setText("");
                dto5Text="0";
            }

            double valor = HelperApp.parseDouble(dto5Text, true);
            // Values over 100 are rewritten by setTextTrimmed and read again, so the next check
            // sees the trimmed text.
            if(valor > 100) {
                AppUtils.setTextTrimmed(w.dto5Field, 1, dto5Text, 0);
                w.dto5Field.selectAll();
                dto5Text = w.dto5Field.getText().toString();
            }
            double dtoVal = HelperApp.parseDouble(dto5Text, true);
            // For example, 100 passes this test and zeroes and disables fields 1 to 4, while 99.99
            // takes the else branch.
            if (dtoVal > 99.99) {
                w.dto1Field.setText(String.valueOf(0));
                w.dto2Field.setText(String.valueOf(0));
                w.dto3Field.setText(String.valueOf(0));
                w.dto4Field.setText(String.valueOf(0));

                w.dto1Field.setEnabled(false);
                w.dto2Field.setEnabled(false);
                w.dto3Field.setEnabled(false);
                w.dto4Field.setEnabled(false);

                if(showDuplicateMsg || mode==1) {
                    messageView.setText("Producto Duplicado | REGALO");
                }
            } else {
                w.discountSummary = HelperApp.buildDiscountKey(
                        w.usuario,
                        w.quantityField,
                        w.dto1Field,
                        w.dto2Field,
                        w.dto3Field,
                        w.dto4Field,
                        w.dto5Field
                );
                if(showDuplicateMsg || mode==1) {
                    messageView.setText("Producto Duplicado");
                }
            }

            String discount = w.discountSummary;
            HelperApp.markDiscountField(w.dto5Field, discount, "5");
        }
        // This also runs when s is empty, so clearing the discount still refreshes the final
        // price.
        if(HelperApp.hasValue(w.quantityField)) {
            TextView priceView =
                    (TextView) rootView.findViewById(R.id.tvPrecioFinal);
            HelperApp.updateFinalPrice(
                    context,
                    product,
                    w.cliente,
                    w.codigoEmpresa,
                    priceView,
                    AppUtils.parseDoubleText(w.quantityField),
                    w.discountPct1,
                    w.dto1Field,
                    w.dto2Field,
                    w.dto3Field,
                    w.dto4Field,
                    w.dto5Field
            );
        }
    }
}
