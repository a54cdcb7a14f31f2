/*
 * Steps the quantity field of Wizard_presupuesto_2_pro by a fixed amount and reapplies automatic
 * discounts to the five discount fields for the new quantity. Modes 0 and 1 subtract the amount
 * and clamp the result at 0, and any other mode adds it. After each step the field is focused, its
 * text selected and the keyboard shown, so the user can type over the value.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;

import adaptadores.UiHelpers;

import helper.HelperApp;

import modelos.ProductModel;

/**
 * Increment/decrement button handler for the quantity field.
 */
public final class QuantityStepClickListener2 implements View.OnClickListener {
    /**
     * Taken from the constructor's last argument: 0 and 1 decrement, and any other value
     * increments.
     */
    public final int mode;
   public final double clientDiscount;
   /**
    * Step size as text. Double.parseDouble runs on every click, so non-numeric text throws
    * NumberFormatException at that point.
    */
   public final String amount;
   public final Context context;
    public final Wizard_presupuesto_2_pro wizard;
    public final ProductModel product;
    public final String discountGroup;
    public final String clientPrice;

    public QuantityStepClickListener2(Wizard_presupuesto_2_pro wizard, String amount,
                                      Wizard_presupuesto_2_pro context, String discountGroup, double clientDiscount,
                                      String clientPrice, ProductModel product, int i) {
        this.mode=i;
        this.wizard = wizard;
        this.amount = amount;
        this.context = context;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice=clientPrice;
        this.product = product;
    }

    @Override
    public final void onClick(View v) {
        switch (mode){
            case 1:{

        // An empty field is set to "0" first so that the parse below reads a number.
        if (UiHelpers.textEquals(wizard.quantityField, "")) {
            wizard.quantityField.setText("0");
        }
        final double minus2 = AppUtils.parseDoubleText(wizard.quantityField) - Double.parseDouble(amount);
        // A result of zero or below shows "0": a field of 1 with an amount of 2 gives -1 and shows
        // 0, while a field of 5 gives 3, passed through roundQuantity.
        if (minus2 > 0) {
            wizard.quantityField.setText(String.valueOf(HelperApp.roundQuantity(context, minus2)));
        } else {
            wizard.quantityField.setText("0");
        }
        // In mode 1, applyAutoDiscounts and showKeyboard receive the application context, while
        // mode 0 passes the stored context.
        HelperApp.applyAutoDiscounts(wizard.getApplicationContext(),false, wizard.quantityField.getText().toString(), discountGroup,
                clientDiscount,clientPrice, wizard.discountInput1, wizard.discountField, wizard.discountInput3,
                wizard.discountInput4, wizard.discountInput5,wizard.cliente,wizard.companyCode,wizard.user.getPermisos().p_pedidos_descuento,
                wizard.user.getPermisos().descuento2,wizard.user.getPermisos().descuento3,
                wizard.user.getPermisos().descuento4,wizard.user.getPermisos().descuento5,product.incremento,product.getBulto());
        wizard.quantityField.requestFocus();
        wizard.quantityField.selectAll();
        HelperApp.showKeyboard(wizard.getApplicationContext(), wizard.quantityField);
        break;
    }
    case 0:{
        if (UiHelpers.textEquals(wizard.quantityField, "")) {
            wizard.quantityField.setText("0");
        }
        final double minus = AppUtils.parseDoubleText(wizard.quantityField) - Double.parseDouble(amount);
        if (minus > 0) {
            wizard.quantityField.setText(String.valueOf(HelperApp.roundQuantity(context, minus)));
        } else {
            wizard.quantityField.setText("0");
        }
        HelperApp.applyAutoDiscounts(context,false, wizard.quantityField.getText().toString(), discountGroup,
                clientDiscount,clientPrice, wizard.discountInput1, wizard.discountField, wizard.discountInput3,
                wizard.discountInput4, wizard.discountInput5,wizard.cliente,wizard.companyCode,wizard.user.getPermisos().p_pedidos_descuento,
                wizard.user.getPermisos().descuento2,wizard.user.getPermisos().descuento3,
                wizard.user.getPermisos().descuento4,wizard.user.getPermisos().descuento5,product.incremento,product.getBulto());
        wizard.quantityField.requestFocus();
        wizard.quantityField.selectAll();
        HelperApp.showKeyboard(context, wizard.quantityField);
    }
        break;
    default:{
        if (UiHelpers.textEquals(wizard.quantityField, "")) {
            wizard.quantityField.setText("0");
        }
        // Increments have no upper bound: 5 plus 2 becomes roundQuantity of 7.
        final double plus = AppUtils.parseDoubleText(wizard.quantityField) + Double.parseDouble(amount);
        wizard.quantityField.setText(String.valueOf(HelperApp.roundQuantity(context, plus)));
        HelperApp.applyAutoDiscounts(wizard.getApplicationContext(),false, wizard.quantityField.getText().toString(), discountGroup,
                clientDiscount,clientPrice, wizard.discountInput1, wizard.discountField, wizard.discountInput3,
                wizard.discountInput4, wizard.discountInput5,wizard.cliente,wizard.companyCode,wizard.user.getPermisos().p_pedidos_descuento,
                wizard.user.getPermisos().descuento2,wizard.user.getPermisos().descuento3,
                wizard.user.getPermisos().descuento4,wizard.user.getPermisos().descuento5,product.incremento,product.getBulto());
        wizard.quantityField.requestFocus();
        wizard.quantityField.selectAll();
        HelperApp.showKeyboard(context, wizard.quantityField);
    }
    }
    }
}
