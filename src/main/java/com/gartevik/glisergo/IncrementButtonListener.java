/*
 * Steps the order-line quantity field on Wizard_order_3_det by the quantity step, and the
 * constructor used decides the mode: mode 0 decrements and stops at zero, mode 1 increments. Both
 * paths first reset an empty or non-decimal field to "0" and do the arithmetic with BigDecimal.
 * They then recompute the automatic discounts for the new quantity into the five dto fields, using
 * the user's discount permissions, the product's increment and its bulk size. Finally they focus
 * and select the field and show the keyboard.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;

import adaptadores.UiHelpers;

import helper.HelperApp;

import java.math.BigDecimal;

import modelos.ProductMinModel;

public final class IncrementButtonListener implements View.OnClickListener {
   public final int mode;
   public final Wizard_order_3_det target;
   public final String quantity;
   public final Context context;
   public final String discountGroup;
   public final double clientDiscount;
   public final String clientPrice;
   public final ProductMinModel product;

   /**
    * Decrement constructor. The two constructors take the same kinds of arguments in a different
    * order, and only that order sets mode to 0 here.
    */
   public IncrementButtonListener(Wizard_order_3_det target, String quantity, Wizard_order_3_det context, String discountGroup, double clientDiscount, String clientPrice, ProductMinModel product) {
      this.mode = 0;
      this.target = target;
      this.quantity = quantity;
      this.context = context;
      this.discountGroup = discountGroup;
      this.clientDiscount = clientDiscount;
      this.clientPrice = clientPrice;
      this.product = product;
   }

   /**
    * Increment constructor, which sets mode 1. onClick increments for every mode other than 0.
    */
   public IncrementButtonListener(Wizard_order_3_det target, String quantity, String discountGroup, double clientDiscount, String clientPrice, ProductMinModel product, Wizard_order_3_det context) {
      this.mode = 1;
      this.target = target;
      this.quantity = quantity;
      this.discountGroup = discountGroup;
      this.clientDiscount = clientDiscount;
      this.clientPrice = clientPrice;
      this.product = product;
      this.context = context;
   }

   @Override
   public void onClick(View v) {
      Wizard_order_3_det screen = this.target;
      String step = this.quantity;
      ProductMinModel product = this.product;
      switch (this.mode) {
         case 0: {
            // Decrease by one step, never below zero
            if (UiHelpers.textEquals(screen.quantityField, "") || UiHelpers.isNotDecimal(screen.quantityField.getText().toString())) {
               screen.quantityField.setText("0");
            }

            // BigDecimal subtraction of the strings is exact, so "0.3" minus a step of "0.1" gives
            // "0.2" before it becomes a double. A step larger than the current value yields a
            // negative result, which the check below turns into "0".
            double value = HelperApp.parseDouble(new BigDecimal(screen.quantityField.getText().toString()).subtract(new BigDecimal(step)).toString(), false);
            if (value > 0.0D) {
               screen.quantityField.setText(String.valueOf(value));
            } else {
               screen.quantityField.setText("0");
            }

            HelperApp.applyAutoDiscounts(this.context, false, screen.quantityField.getText().toString(), this.discountGroup, this.clientDiscount, this.clientPrice, screen.dto1Field, screen.dto2Field, screen.dto3Field, screen.dto4Field, screen.dto5Field, screen.cliente, screen.codigoEmpresa, screen.usuario.getPermisos().p_pedidos_descuento, screen.usuario.getPermisos().descuento2, screen.usuario.getPermisos().descuento3, screen.usuario.getPermisos().descuento4, screen.usuario.getPermisos().descuento5, product.incremento, product.getBulto());
            screen.quantityField.requestFocus();
            screen.quantityField.selectAll();
            HelperApp.showKeyboard(this.context, screen.quantityField);
            return;
         }
         default: {
            // Increase by one step
            if (UiHelpers.textEquals(screen.quantityField, "") || UiHelpers.isNotDecimal(screen.quantityField.getText().toString())) {
               screen.quantityField.setText("0");
            }

            String sum = new BigDecimal(screen.quantityField.getText().toString()).add(new BigDecimal(step)).toString();
            // The field shows String.valueOf of a double, so whole numbers come back with ".0":
            // "2" plus a step of "1" shows "3.0".
            screen.quantityField.setText(String.valueOf(HelperApp.parseDouble(sum, false)));
            // The discounts are computed from the text just written, so the setText above has to
            // come first.
            HelperApp.applyAutoDiscounts(screen.getApplicationContext(), false, screen.quantityField.getText().toString(), this.discountGroup, this.clientDiscount, this.clientPrice, screen.dto1Field, screen.dto2Field, screen.dto3Field, screen.dto4Field, screen.dto5Field, screen.cliente, screen.codigoEmpresa, screen.usuario.getPermisos().p_pedidos_descuento, screen.usuario.getPermisos().descuento2, screen.usuario.getPermisos().descuento3, screen.usuario.getPermisos().descuento4, screen.usuario.getPermisos().descuento5, product.incremento, product.getBulto());
            screen.quantityField.requestFocus();
            screen.quantityField.selectAll();
            HelperApp.showKeyboard(this.context, screen.quantityField);
            return;
         }
      }
   }
}
