/*
 * Quick-add button handler for the product quantity screen. It adds a fixed amount to the quantity
 * field, rounds the sum and recalculates the five discount fields through
 * HelperApp.applyAutoDiscounts. It then returns focus to the quantity field with the keyboard
 * shown. Discount limits come from the static user's permissions, and the client comes from the
 * static Wizard_order_2_pro_p1.client. Both modes run the same steps. The only difference is that
 * mode 0 passes the stored context to applyAutoDiscounts, while every other mode passes the
 * wizard's application context.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;
import helper.HelperApp;

import modelos.ClienteModel;
import modelos.ProductModel;

public final class ProductQuantityListener implements View.OnClickListener {

    public final Wizard_order_2_pro_p1 wizard;
    /**
     * Kept as text and parsed with Double.parseDouble on each click, so a non-numeric amount
     * throws only when the button is pressed.
     */
    public final String amount;
    public final Context context;
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final ProductModel product;
    /**
     * 0 selects the branch that uses the stored context for discounts; any other value uses the
     * application context.
     */
    public final int mode;

    public ProductQuantityListener(Wizard_order_2_pro_p1 wizard, String amount, Context context, String discountGroup,
                                   double clientDiscount, String clientPrice, ProductModel product, int mode) {
        this.mode = mode;
        this.wizard = wizard;
        this.amount = amount;
        this.context = context;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.product = product;
    }

    @Override
    public void onClick(View v) {

        switch (mode) {
            case 0:
                // An empty field is first set to "0", so the value read next starts from zero.
                if (UiHelpers.textEquals(this.wizard.quantityInput, "")) {
                    this.wizard.quantityInput.setText("0");
                }
                double current = AppUtils.parseDoubleText(this.wizard.quantityInput);
                // Example: field "2" and amount "0.5" give sum 2.5, which roundQuantity adjusts
                // before it is written back.
                double sum = Double.parseDouble(this.amount) + current;
                this.wizard.quantityInput.setText(String.valueOf(HelperApp.roundQuantity(this.context, sum)));
                // The quantity is read back from the field after setText, so the discount step
                // sees the rounded text rather than the raw sum.
                String quantity = this.wizard.quantityInput.getText().toString();
                EditText editText2 = this.wizard.discountInput1;
                EditText editText3 = this.wizard.discountInput2;
                EditText editText4 = this.wizard.discountInput3;
                EditText editText5 = this.wizard.fourthDiscountInput;
                EditText editText6 = this.wizard.discountInput5;
                ClienteModel clienteModel = Wizard_order_2_pro_p1.client;
                String priceList = this.wizard.priceList3;
                // The first discount limit comes from p_pedidos_descuento; the other four come
                // from descuento2 to descuento5.
                String descuento1 = Wizard_order_2_pro_p1.user.getPermisos().p_pedidos_descuento;
                String descuento2 = Wizard_order_2_pro_p1.user.getPermisos().descuento2;
                String descuento3 = Wizard_order_2_pro_p1.user.getPermisos().descuento3;
                String descuento4 = Wizard_order_2_pro_p1.user.getPermisos().descuento4;
                String descuento5 = Wizard_order_2_pro_p1.user.getPermisos().descuento5;
                // The discount fields go in the order discountInput1 to discountInput3, then
                // fourthDiscountInput, then discountInput5; the product's incremento and bulto go
                // last.
                HelperApp.applyAutoDiscounts(this.context, false, quantity, this.discountGroup, this.clientDiscount, this.clientPrice, editText2, editText3, editText4, editText5, editText6,
                        clienteModel, priceList, descuento1, descuento2, descuento3, descuento4, descuento5, this.product.incremento, this.product.getBulto());
                // Focus and select-all come after the discounts, so the next keypress replaces the
                // whole quantity.
                this.wizard.quantityInput.requestFocus();
                this.wizard.quantityInput.selectAll();
                HelperApp.showKeyboard(this.context, this.wizard.quantityInput);
                break;
            default:
                if (UiHelpers.textEquals(this.wizard.quantityInput,
                        "")) {
                    this.wizard.quantityInput.setText("0");
                }
                current = AppUtils.parseDoubleText(this.wizard.quantityInput);
                sum = Double.parseDouble(this.amount) + current;
                this.wizard.quantityInput.setText(String.valueOf(HelperApp.roundQuantity(this.context, sum)));
                // The only difference from mode 0: the discount step gets the application context.
                Context applicationContext = this.wizard.getApplicationContext();
                quantity = this.wizard.quantityInput.getText()
                        .toString();
                editText2 = this.wizard.discountInput1;
                editText3 = this.wizard.discountInput2;
                editText4 = this.wizard.discountInput3;
                editText5 = this.wizard.fourthDiscountInput;
                editText6 = this.wizard.discountInput5;
                ClienteModel clienteModel2 = Wizard_order_2_pro_p1.client;
                priceList = this.wizard.priceList3;
                descuento1 = Wizard_order_2_pro_p1.user.getPermisos().p_pedidos_descuento;
                descuento2 = Wizard_order_2_pro_p1.user.getPermisos().descuento2;
                descuento3 = Wizard_order_2_pro_p1.user.getPermisos().descuento3;
                descuento4 = Wizard_order_2_pro_p1.user.getPermisos().descuento4;
                descuento5 = Wizard_order_2_pro_p1.user.getPermisos().descuento5;
                HelperApp.applyAutoDiscounts(applicationContext, false, quantity, this.discountGroup, this.clientDiscount, this.clientPrice, editText2, editText3, editText4,
                        editText5, editText6, clienteModel2, priceList, descuento1, descuento2, descuento3, descuento4, descuento5, this.product.incremento, this.product.getBulto());
                this.wizard.quantityInput.requestFocus();
                this.wizard.quantityInput.selectAll();
                HelperApp.showKeyboard(this.context, this.wizard.quantityInput);
                break;
        }
    }
}
