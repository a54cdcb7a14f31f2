package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;
import helper.HelperApp;

import modelos.ClienteModel;
import modelos.ProductModel;

/**
 * Adds a fixed amount to the quantity field, then recalculates the line totals from the client,
 * price list and configured discounts. Finally it refocuses the field for further editing.
 */
public final class ProductQuantityListener implements View.OnClickListener {

    public final Wizard_order_2_pro_p1 wizard;
    public final String amount;
    public final Context context;
    public final String productCode;
    public final double price;
    public final String unitName;
    public final ProductModel product;
    public final int mode;

    public ProductQuantityListener(Wizard_order_2_pro_p1 wizard, String amount, Context context, String productCode,
                                   double price, String unitName, ProductModel product, int mode) {
        this.mode = mode;
        this.wizard = wizard;
        this.amount = amount;
        this.context = context;
        this.productCode = productCode;
        this.price = price;
        this.unitName = unitName;
        this.product = product;
    }

    @Override
    public void onClick(View v) {

        // The two modes differ only in the context passed to updateTotals. Mode 0 uses this
        // listener's context, and any other mode uses the wizard's application context.
        switch (mode) {
            case 0:
                String str = this.productCode;
                double d = this.price;
                String str2 = this.unitName;
                // An empty field is written as "0" first, so getDouble reads a number.
                if (UiHelpers.textEquals(this.wizard.quantityInput, "")) {
                    this.wizard.quantityInput.setText("0");
                }
                double a = AppUtils.parseDoubleText(this.wizard.quantityInput);
                // amount must parse as a double, or NumberFormatException is thrown. Example:
                // amount "6" with the field at "4" gives 10 before rounding.
                double sum = Double.parseDouble(this.amount) + a;
                Context context = this.context;
                EditText editText = this.wizard.quantityInput;
                editText.setText(String.valueOf(HelperApp.roundQuantity(context, sum)));
                // The rounded value is read back from the field, so updateTotals gets exactly the
                // text the user sees.
                String obj = this.wizard.quantityInput.getText().toString();
                EditText editText2 = this.wizard.discountInput1;
                EditText editText3 = this.wizard.discountInput2;
                EditText editText4 = this.wizard.discountInput3;
                EditText editText5 = this.wizard.codeEdit;
                EditText editText6 = this.wizard.discountInput5;
                ClienteModel clienteModel = Wizard_order_2_pro_p1.client;
                String str3 = this.wizard.priceList3;
                // Discount settings are read from the static user's config at click time, not when
                // the listener was created.
                String str4 = Wizard_order_2_pro_p1.user.getPermisos().p_pedidos_descuento;
                String str5 = Wizard_order_2_pro_p1.user.getPermisos().descuento2;
                String str6 = Wizard_order_2_pro_p1.user.getPermisos().descuento3;
                String str7 = Wizard_order_2_pro_p1.user.getPermisos().descuento4;
                String str8 = Wizard_order_2_pro_p1.user.getPermisos().descuento5;
                String str9 = this.product.tipoincremento;
                HelperApp.applyAutoDiscounts(context, false, obj, str, d, str2, editText2, editText3, editText4, editText5, editText6,
                        clienteModel, str3, str4, str5, str6, str7, str8, this.product.incremento, this.product.getBulto());
                // Focus and select-all let the next typed digits replace the new quantity. The
                // keyboard is shown once the field has focus.
                this.wizard.quantityInput.requestFocus();
                this.wizard.quantityInput.selectAll();
                HelperApp.showKeyboard(this.context, this.wizard.quantityInput);
                break;
            default:
                str = this.productCode;
                d = this.price;
                str2 = this.unitName;
                if (UiHelpers.textEquals(this.wizard.quantityInput,
                        "")) {
                    this.wizard.quantityInput.setText("0");
                }
                a = AppUtils.parseDoubleText(this.wizard.quantityInput);
                sum = Double.parseDouble(this.amount) + a;
                context = this.context;
                EditText editText7 = this.wizard.quantityInput;
                editText7.setText(String.valueOf(HelperApp.roundQuantity(context, sum)));
                // This application context is the only thing that differs from mode 0.
                Context applicationContext = this.wizard.getApplicationContext();
                String str10 = this.productCode;
                obj = this.wizard.quantityInput.getText()
                        .toString();
                editText2 = this.wizard.discountInput1;
                editText3 = this.wizard.discountInput2;
                editText4 = this.wizard.discountInput3;
                editText5 = this.wizard.codeEdit;
                editText6 = this.wizard.discountInput5;
                ClienteModel clienteModel2 = Wizard_order_2_pro_p1.client;
                String str11 = this.wizard.priceList3;
                String str12 = Wizard_order_2_pro_p1.user.getPermisos().p_pedidos_descuento;
                String str13 = Wizard_order_2_pro_p1.user.getPermisos().descuento2;
                String str14 = Wizard_order_2_pro_p1.user.getPermisos().descuento3;
                String str15 = Wizard_order_2_pro_p1.user.getPermisos().descuento4;
                String str16 = Wizard_order_2_pro_p1.user.getPermisos().descuento5;
                String str17 = this.product.tipoincremento;
                HelperApp.applyAutoDiscounts(applicationContext, false, obj, str10, d, str2, editText2, editText3, editText4,
                        editText5, editText6, clienteModel2, str11, str12, str13, str14, str15, str16, this.product.incremento, this.product.getBulto());
                this.wizard.quantityInput.requestFocus();
                this.wizard.quantityInput.selectAll();
                HelperApp.showKeyboard(this.context, this.wizard.quantityInput);
                break;
        }
    }
}
