/*
 * Lowers the remision quantity field by the decrement amount. An empty field counts as 0, and any
 * result at or below zero is shown as "0".
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.UiHelpers;

public final class DecrementClickListener2 implements View.OnClickListener {
   public final Wizard_order_3_det_remision remision;
   public final String decrement;

   public DecrementClickListener2(Wizard_order_3_det_remision wizard_order_3_det_remision, String decrement) {
      this.remision = wizard_order_3_det_remision;
      this.decrement = decrement;
   }

   @Override
   public void onClick(View view) {
      Wizard_order_3_det_remision screen = this.remision;
      if (UiHelpers.textEquals(screen.quantityInput, "")) {
         screen.quantityInput.setText("0");
      }

      // Both strings go through Double.parseDouble, so text that is not numeric in either one
      // throws NumberFormatException. For example, 3.5 minus 1 shows "2.5".
      double value = Double.parseDouble(screen.quantityInput.getText().toString()) - Double.parseDouble(this.decrement);
      if (value > 0.0D) {
         screen.quantityInput.setText(String.valueOf(value));
      } else {
         screen.quantityInput.setText("0");
      }
   }
}
