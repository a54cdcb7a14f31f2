/*
 * Runs after each edit of the dto4 discount field on the quotation detail screen. It counts digits
 * after the decimal point in the screen's currentIndex, caps the value at 100 and handles the
 * full-discount case. It then stores discountSummary, marks the field and, when a quantity is
 * present, recomputes the final price. currentIndex is shared with ProductKeyListener, which
 * lowers it when delete is pressed.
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

/**
 * Watches editText4. It caps the value at two decimals and at 100, and a full discount zeroes and
 * locks the other discount fields.
 */
public final class PriceTextWatcher3 implements TextWatcher {
   public final Wizard_presupuesto_3_det screen;
   public final boolean tokenA;
   public final int duplicateKind;
   public final TextView subTitleTextView;
   public final Context context_REF;
   public final ProductMinModel productREF;
   public final View viewREF;

   public PriceTextWatcher3(Wizard_presupuesto_3_det wizard_presupuesto_3_det, boolean tokenA, TextView subTitleTextView, Wizard_presupuesto_3_det context, ProductMinModel product, View view) {
      this.screen = wizard_presupuesto_3_det;
      this.tokenA = tokenA;
      // duplicateKind is always -1, so only tokenA decides whether the subtitle text changes
      // below.
      this.duplicateKind = -1;
      this.subTitleTextView = subTitleTextView;
      this.context_REF = context;
      this.productREF = product;
      this.viewREF = view;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      int length = editable.length();
      Wizard_presupuesto_3_det a = this.screen;
      if (length > 0) {
         String text = a.editText4.getText().toString();
         // When charFromEditableEnd returns '.', digit counting restarts at 0 and
         // DecimalInputFilter is installed on the field.
         if (UiHelpers.charFromEditableEnd(editable, 1, text) == '.') {
            a.currentIndex = 0;
            a.editText4.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
         }

         // Limit the field to two digits after the decimal point
         if (a.currentIndex >= 0 && text.contains(".")) {
            // Once currentIndex is 2 on entry, the length filter is fixed at the current text
            // length, for example 4 for "5.25", so no further characters fit.
            if (a.currentIndex == 2) {
               InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(editable.length())};
               a.editText4.setFilters(filters);
            }

            a.currentIndex++;
         }

         String value = a.editText4.getText().toString();
         // A lone "." is cleared and treated as 0 for the checks below. The setText re-enters this
         // watcher with empty text, which skips this block and runs only the price update.
         if (value.equals(".")) {
            a.editText4.setText("");
            value = "0";
         }

         // Above 100, the text is rewritten through AppUtils.setTextTrimmed and selected. value is
         // then re-read from the field, so the gift check below sees the new text.
         if (HelperApp.parseDouble(value, true) > 100.0D) {
            AppUtils.setTextTrimmed(a.editText4, 1, value, 0);
            a.editText4.selectAll();
            value = a.editText4.getText().toString();
         }

         // Anything above 99.99, meaning a full 100, marks the item as a gift. The other discounts
         // are zeroed and disabled, and discountSummary keeps its previous value.
         if (HelperApp.parseDouble(value, true) > 99.99D) {
            a.editText.setText(String.valueOf(0));
            a.editText2.setText(String.valueOf(0));
            a.editText3.setText(String.valueOf(0));
            a.editText5.setText(String.valueOf(0));
            a.editText.setEnabled(false);
            a.editText2.setEnabled(false);
            a.editText3.setEnabled(false);
            a.editText5.setEnabled(false);
            if (this.tokenA || this.duplicateKind == 1) {
               this.subTitleTextView.setText("Producto Duplicado | REGALO");
            }
         } else {
            a.discountSummary = HelperApp.buildDiscountKey(
               a.user,
               a.quantityInput,
               a.editText,
               a.editText2,
               a.editText3,
               a.editText4,
               a.editText5
            );
            if (this.tokenA || this.duplicateKind == 1) {
               this.subTitleTextView.setText("Producto Duplicado");
            }
         }

         // The check uses discountSummary, not the dto4 text.
         value = a.discountSummary;
         HelperApp.markDiscountField(a.editText4, value, "4");
      }

      // The final price is recomputed on every edit, including one that empties the field, as long
      // as quantityInput has a value. The quantity is parsed as a double from its text.
      if (HelperApp.hasValue(a.quantityInput)) {
         HelperApp.updateFinalPrice(
            this.context_REF,
            this.productREF,
            a.client,
            a.bonusCode,
            (TextView)this.viewREF.findViewById(R.id.tvPrecioFinal),
            AppUtils.parseDoubleText(a.quantityInput),
            a.bonusAmount001,
            a.editText,
            a.editText2,
            a.editText3,
            a.editText4,
            a.editText5
         );
      }
   }

   @Override
   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence s, int start, int before, int count) {
   }
}
