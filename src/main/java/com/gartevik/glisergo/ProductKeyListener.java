/*
 * Key handler for three fields of the quotation detail screen. The quantity field blocks keys once
 * two decimals are typed and rejects an empty or zero value on enter. The two discount fields step
 * their decimal counters back on delete and reset their length filter, and the text watchers use
 * those counters to cap decimals.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;

import adaptadores.UiHelpers;

/**
 * type picks the field: 0 is quantityInput, 1 is editText2, and anything else is editText4. Key
 * codes 67 and 66 are KEYCODE_DEL and KEYCODE_ENTER.
 */
public final class ProductKeyListener implements View.OnKeyListener {
   public final int type;
   public final Wizard_presupuesto_3_det screen;

   public ProductKeyListener(Wizard_presupuesto_3_det wizard_presupuesto_3_det, int id) {
      this.type = id;
      this.screen = wizard_presupuesto_3_det;
   }

   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      int type = this.type;
      boolean handled = true;
      Wizard_presupuesto_3_det screen = this.screen;
      switch (type) {
         case 0: {
            // Block typing past two decimals; reject zero or empty on enter
            String text = screen.quantityInput.getText().toString();
            // The key is consumed here without further checks when it is not delete, the '.' sits
            // three places from the end (two decimals already typed) and the cursor is after the
            // '.'. For example, "12.50" with the cursor at the end blocks every key, enter
            // included.
            if (keyCode == 67 || !text.contains(".") || text.indexOf(".") != text.length() - 3
                  || text.indexOf(".") >= screen.quantityInput.getSelectionStart()) {
               // On this path, enter on "" or on a value that parses to 0 selects the text, sets
               // the error and consumes the key. Every other key returns false, so the field
               // handles it normally.
               if (keyCode == KeyEvent.KEYCODE_ENTER && (text.isEmpty() || helper.HelperApp.parseDouble(text) == 0.0D)) {
                  screen.quantityInput.selectAll();
                  screen.quantityInput.setError("Ingrese un valor válido");
               } else {
                  handled = false;
               }
            }

            return handled;
         }
         case 1:
            if (keyCode == 67) {
               if (!UiHelpers.isTextEmpty(screen.editText2)) {
                  // Delete lowers dto2Digits by one and goes back to a plain length filter of
                  // getMaxEms characters. If charFromStringEnd returns '.', the counter is set to
                  // 1.
                  screen.dto2Digits--;
                  InputFilter[] filters = {new InputFilter.LengthFilter(screen.editText2.getMaxEms())};
                  screen.editText2.setFilters(filters);
                  if (UiHelpers.charFromStringEnd(screen.editText2.getText().toString(), 1) == '.') {
                     screen.dto2Digits = 1;
                  }
               }
            } else {
               String name = Wizard_presupuesto_3_det.activityName;
               screen.getClass();
            }

            // Returning false lets every key, delete included, still reach the discount field.
            return false;
         default:
            if (keyCode == 67) {
               if (!UiHelpers.isTextEmpty(screen.editText4)) {
                  // The same delete handling applies to editText4, using currentIndex, which
                  // PriceTextWatcher3 counts up.
                  screen.currentIndex--;
                  InputFilter[] filters = {new InputFilter.LengthFilter(screen.editText4.getMaxEms())};
                  screen.editText4.setFilters(filters);
                  if (UiHelpers.charFromStringEnd(screen.editText4.getText().toString(), 1) == '.') {
                     screen.currentIndex = 1;
                  }
               }
            } else {
               String name = Wizard_presupuesto_3_det.activityName;
               screen.getClass();
            }

            return false;
      }
   }
}
