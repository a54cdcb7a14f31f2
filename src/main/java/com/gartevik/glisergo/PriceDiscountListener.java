/*
 * Subtracts a fixed amount from quantityInput of Wizard_order_2_pro and writes the result back. It
 * then passes the new text, the client, company, product and the user's five discount permissions
 * to HelperApp.applyAutoDiscounts. Last, it returns focus to the field for further editing.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

import helper.HelperApp;

import java.math.BigDecimal;

import modelos.ClienteModel;
import modelos.ProductModel;

/**
 * Click handler that subtracts a fixed discount from the amount in the quantity field, writes the
 * result back with a floor of zero, and then adds the product to the cart with that amount.
 */
public final class PriceDiscountListener implements View.OnClickListener {
    public final Wizard_order_2_pro activity;
    /**
     * Amount to subtract, as text; it must parse as a BigDecimal.
     */
    public final String discount;
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final ProductModel product;

    public PriceDiscountListener(Wizard_order_2_pro wizardOrder2Pro, String discount, String discountGroup,
                          double clientDiscount, String clientPrice, ProductModel productModel) {
        activity = wizardOrder2Pro;
        this.discount = discount;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        product = productModel;
    }

    @Override
    public final void onClick(View view) {
        Wizard_order_2_pro activity = this.activity;
        // An empty field becomes "0" first, because new BigDecimal("") throws. Any other
        // non-numeric text still throws below.
        if (UiHelpers.textEquals(activity.quantityInput, "")) {
            activity.quantityInput.setText("0");
        }
        // BigDecimal keeps the difference exact: "0.3" minus "0.1" is 0.2, not the
        // 0.19999999999999998 a double subtraction gives.
        BigDecimal amount2 = (new BigDecimal(activity.quantityInput.getText().toString())).subtract(new BigDecimal(this.discount));
        String new_amount = amount2.toString();
        double amount = HelperApp.parseDouble(new_amount, false);
        // Only a positive result is written, via String.valueOf, so "5" minus "2" shows "3.0".
        // Zero or negative results, such as "1" minus "2", show "0".
        if (amount > 0.0D) {
            activity.quantityInput.setText(String.valueOf(amount));
        } else {
            activity.quantityInput.setText("0");
        }
        Context applicationContext = activity.getApplicationContext();
        // Re-read so the discounts use the text actually written to the field.
        new_amount = activity.quantityInput.getText().toString();
        EditText discountInput1 = activity.discountInput1;
        EditText discountInput2 = activity.discountInput2;
        EditText discountInput3 = activity.discountInput3;
        EditText discountInput4 = activity.discountInput4;
        EditText discountInput5 = activity.discountInput5;
        ClienteModel client = activity.client;
        String companyCode = activity.companyCode;
        String p_pedidos_descuento = activity.user.getPermisos().p_pedidos_descuento;
        String descuento2 = activity.user.getPermisos().descuento2;
        String descuento3 = activity.user.getPermisos().descuento3;
        String descuento4 = activity.user.getPermisos().descuento4;
        String descuento5 = activity.user.getPermisos().descuento5;
        ProductModel product = this.product;
        String tipoincremento = product.tipoincremento;
        HelperApp.applyAutoDiscounts(applicationContext, false, new_amount, this.discountGroup, this.clientDiscount, this.clientPrice, discountInput1, discountInput2, discountInput3, discountInput4, discountInput5, client, companyCode, p_pedidos_descuento, descuento2, descuento3, descuento4, descuento5, product.incremento, product.getBulto());

        // Focus, selection and keyboard return to the quantity field, so the next entry overwrites
        // the new value.
        activity.quantityInput.requestFocus();
        activity.quantityInput.selectAll();
        HelperApp.showKeyboard(activity.getApplicationContext(), activity.quantityInput);
    }
}
