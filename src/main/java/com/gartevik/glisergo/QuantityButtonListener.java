/*
 * Lowers Wizard_order_2_pro_p1's quantity field by a step given as text and reapplies automatic
 * discounts for the new quantity. Mode 0 uses the context passed at construction. Any other mode
 * switches to the activity's application context once the quantity is set, and otherwise does the
 * same work.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;

import adaptadores.UiHelpers;

import helper.HelperApp;

import modelos.ProductModel;

public final class QuantityButtonListener implements View.OnClickListener {
    public final Wizard_order_2_pro_p1 wizard;
    public final int mode;
    public final String amountText;
    public final Context context;
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final ProductModel product;

    /**
     * mode is passed last, and only the value 0 is treated apart from the rest.
     */
    public QuantityButtonListener(Wizard_order_2_pro_p1 wizard, String amountText, Context context, String discountGroup, double clientDiscount, String clientPrice, ProductModel product, int mode) {
        this.mode = mode;
        this.wizard = wizard;
        this.amountText = amountText;
        this.context = context;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        int mod = this.mode;
        ProductModel product1 = this.product;
        String resta1 = this.amountText;
        Wizard_order_2_pro_p1 u = wizard;
        switch (mod) {
            case 0: {
                Context context = this.context;
                String grupoDto = this.discountGroup;
                double dtoCliente = this.clientDiscount;
                String precioCliente = this.clientPrice;

                double quantity = 0;
                // An empty field is first set to "0" so that parsing has a number to read.
                if (UiHelpers.textEquals(u.quantityInput, ""))

                    u.quantityInput.setText("0");

                quantity = AppUtils.parseDoubleText(u.quantityInput);

                // A result at or below zero sets the field to "0". For example, 3 minus a step of
                // 5 gives -2 and shows 0, while 5 minus 2 gives 3, which roundQuantity then
                // rounds.
                double a = quantity - Double.parseDouble(resta1);

                if (a > 0) {

                    a = HelperApp.roundQuantity(context, a);
                    u.quantityInput.setText(String.valueOf(a));

                } else {
                    u.quantityInput.setText("0");
                }

                // The text shown in the field, not the double a, is what goes to the discount
                // logic.
                String cantidadstringmultiple = u.quantityInput.getText().toString();
                String tipoincremento = product1.tipoincremento;

                // The discount inputs and price list come from the activity, while the client and
                // the user's discount permissions are static fields. The product's increment and
                // bulto are passed as well.
                HelperApp.applyAutoDiscounts(context, false, cantidadstringmultiple, grupoDto, dtoCliente, precioCliente, u.discountInput1, u.discountInput2, u.discountInput3, u.fourthDiscountInput, u.discountInput5, Wizard_order_2_pro_p1.client, u.priceList3, Wizard_order_2_pro_p1.user.getPermisos().p_pedidos_descuento, Wizard_order_2_pro_p1.user.getPermisos().descuento2, Wizard_order_2_pro_p1.user.getPermisos().descuento3, Wizard_order_2_pro_p1.user.getPermisos().descuento4, Wizard_order_2_pro_p1.user.getPermisos().descuento5, product1.incremento, product1.getBulto());

                // Focus, selection and the keyboard return to the quantity field, so the next
                // typing replaces the value.
                u.quantityInput.requestFocus();
                u.quantityInput.selectAll();
                HelperApp.showKeyboard(context, u.quantityInput);

                break;
            }
            default: {
                String grupoDto = this.discountGroup;
                double dtoCliente = this.clientDiscount;
                String precioCliente = this.clientPrice;


                double quantity = 0;

                if (UiHelpers.textEquals(u.quantityInput, ""))
                    u.quantityInput.setText("0");

                quantity = AppUtils.parseDoubleText(u.quantityInput);
                double a = quantity - Double.parseDouble(resta1);
                if (a > 0) {
                    // context here is still the field captured at construction, because the local
                    // of the same name is declared only further down.
                    a = HelperApp.roundQuantity(context, a);
                    u.quantityInput.setText(String.valueOf(a));

                } else {
                    u.quantityInput.setText("0");
                }

                // From here on, context is the activity's application context.
                Context context = u.getApplicationContext();
                String cantidadstringmultiple = u.quantityInput.getText().toString();
                String tipoincremento = product1.tipoincremento;

                HelperApp.applyAutoDiscounts(context, false, cantidadstringmultiple, grupoDto, dtoCliente, precioCliente, u.discountInput1, u.discountInput2, u.discountInput3, u.fourthDiscountInput, u.discountInput5, Wizard_order_2_pro_p1.client, u.priceList3, Wizard_order_2_pro_p1.user.getPermisos().p_pedidos_descuento, Wizard_order_2_pro_p1.user.getPermisos().descuento2, Wizard_order_2_pro_p1.user.getPermisos().descuento3, Wizard_order_2_pro_p1.user.getPermisos().descuento4, Wizard_order_2_pro_p1.user.getPermisos().descuento5, product1.incremento, product1.getBulto());
                u.quantityInput.requestFocus();
                u.quantityInput.selectAll();
                HelperApp.showKeyboard(u.getApplicationContext(), u.quantityInput);

                break;
            }
        }
    }
}
