/*
 * Reacts to edits of the second discount field on the budget detail screen. It limits decimals
 * through the screen's dto2Digits counter and input filters, clears a lone dot and shortens values
 * above 100. At more than 99.99 it treats the item as a gift: the other four discount fields are
 * zeroed and locked and the message says so. Otherwise the screen's discount summary is rebuilt.
 * Last, the final price view is recalculated whenever a quantity is present.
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

public final class PriceTextWatcher implements TextWatcher {
    public final Wizard_presupuesto_3_det screen;
    public final boolean duplicate;
    /**
     * Always -1, because the constructor sets it that way.
     */
    public final int position;
    public final TextView messageView;
    public final Context context;
    public final ProductMinModel product;
    public final View rootView;

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Intentionally unused.
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Intentionally unused.
    }

    @Override
    public final void afterTextChanged(Editable s) {
        Wizard_presupuesto_3_det self = screen;
        // When the text is empty, all discount handling is skipped, but the final price below is
        // still recalculated.
        if (s.length() > 0) {
            String source = self.editText2.getText().toString();
            // A trailing dot resets the decimal counter and puts the decimal filter back, which
            // undoes any length cap set earlier.
            if (UiHelpers.charFromEditableEnd(s, 1, source) == '.') {
                self.dto2Digits = 0;
                self.editText2.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            // A negative dto2Digits skips this block. Typing "5.", "5.2", "5.25" counts 1, 2,
            // 3, and at 2 the field is capped at its current length, 4.
            if (self.dto2Digits >= 0) {
                if (source.contains(".")) {
                    if (self.dto2Digits == 2) {
                        InputFilter[] digitsFilter = new InputFilter[1];
                        digitsFilter[0] = new InputFilter.LengthFilter(s.length());
                        // This replaces any existing filters; a later dot puts the
                        // field's DecimalInputFilter back.
                        self.editText2.setFilters(digitsFilter);
                    }
                    self.dto2Digits++;
                }
            }
            // The field is read again because the filter changes above may have changed its text.
            source = self.editText2.getText().toString();
            // A lone "." empties the field and is taken as 0 from here on.
            if (source.equals(".")) {
                self.editText2.setText("");
                source = "0";
            }
            // Values above 100 are shortened by setTextTrimmed, selected for easy replacement and
            // read back again.
            if (HelperApp.parseDouble(source, true) > 100) {
                AppUtils.setTextTrimmed(self.editText2, 1, source, 0);
                self.editText2.selectAll();
                source = self.editText2.getText().toString();
            }
            double value = HelperApp.parseDouble(source, true);
            // Above 99.99 the item counts as a gift: the other four discounts are forced to 0 and
            // locked. This branch never unlocks them again.
            if (value > 99.99) {
                self.editText.setText(String.valueOf(0));
                self.editText3.setText(String.valueOf(0));
                self.editText4.setText(String.valueOf(0));
                self.editText5.setText(String.valueOf(0));
                self.editText.setEnabled(false);
                self.editText3.setEnabled(false);
                self.editText4.setEnabled(false);
                self.editText5.setEnabled(false);
                if (duplicate) {
                    messageView.setText("Producto Duplicado | REGALO");
                } else if (position == 1) {
                    messageView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // Below the gift threshold, the summary is rebuilt from the user, the quantity and
                // all five discount fields.
                self.discountSummary = HelperApp.buildDiscountKey(self.user,
                        self.quantityInput, self.editText, self.editText2,
                        self.editText3, self.editText4, self.editText5);
                if (duplicate) {
                    messageView.setText("Producto Duplicado");
                } else if (position == 1) {
                    messageView.setText("Producto Duplicado");
                }
            }
            // The marking runs on both branches, using whatever discountSummary holds at this
            // point.
            HelperApp.markDiscountField(self.editText2, self.discountSummary, "2");
        }
        // The price is updated on every edit while the quantity field has a value, empty discount
        // text included.
        if (HelperApp.hasValue(self.quantityInput)) {
            HelperApp.updateFinalPrice(context, product, self.client,
                    self.bonusCode,
                    (TextView) rootView.findViewById(R.id.tvPrecioFinal),
                    AppUtils.parseDoubleText(self.quantityInput),
                    self.bonusAmount001, self.editText,
                    self.editText2, self.editText3,
                    self.editText4, self.editText5);
        }
    }

    public PriceTextWatcher(Wizard_presupuesto_3_det screen, boolean duplicate, TextView messageView,
            Wizard_presupuesto_3_det context, ProductMinModel product, View rootView) {
        this.screen = screen;
        this.duplicate = duplicate;
        this.position = -1;
        this.messageView = messageView;
        this.context = context;
        this.product = product;
        this.rootView = rootView;
    }
}
