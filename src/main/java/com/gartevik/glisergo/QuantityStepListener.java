/*
 * Steps the quantity in wizard.quantityInput down (mode 0, first constructor) or up (mode 1,
 * second constructor) by the amount in text, using BigDecimal so that decimal steps avoid binary
 * rounding error. After the new quantity is written, HelperApp.applyAutoDiscounts recalculates the
 * five discount inputs. It uses that quantity along with the client's discount group, discount and
 * price, the company code, the user's five discount permissions, and the product's incremento and
 * bulto. Focus then returns to the quantity field with its text selected and the keyboard shown.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

import helper.HelperApp;

import java.math.BigDecimal;

import modelos.ProductModel;

// Incremento/decremento de cantidad. mode 0 = decremento, mode 1 = incremento.
public final class QuantityStepListener implements View.OnClickListener {
    public final int mode;
    public final Wizard_order_2_pro wizard;
    public final String text;
    public final Context context;
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final ProductModel product;

    /**
     * The two constructors differ only in parameter order. Calling this one sets mode 0, the
     * decrement.
     */
    public QuantityStepListener(Wizard_order_2_pro w, String step, Context ctx, String discountGroup, double clientDiscount, String clientPrice, ProductModel p) {
        this.mode = 0;
        this.wizard = w; this.text = step; this.context = ctx; this.discountGroup = discountGroup; this.clientDiscount = clientDiscount; this.clientPrice = clientPrice; this.product = p;
    }

    /**
     * Calling this parameter order sets mode 1, the increment.
     */
    public QuantityStepListener(Wizard_order_2_pro w, String step, String discountGroup, double clientDiscount, String clientPrice, ProductModel p, Context ctx) {
        this.mode = 1;
        this.wizard = w; this.text = step; this.discountGroup = discountGroup; this.clientDiscount = clientDiscount; this.clientPrice = clientPrice; this.product = p; this.context = ctx;
    }

    @Override public final void onClick(View view) {
        switch (mode) {
            case 0: {
                final Context context = this.context;
                final String discountGroup = this.discountGroup;
                final double clientDiscount = this.clientDiscount;
                final String clientPrice = this.clientPrice;
                // An empty field becomes "0" first, because new BigDecimal("") throws. text must
                // also be a valid decimal string for the same reason.
                if (UiHelpers.textEquals(wizard.quantityInput, "")) wizard.quantityInput.setText("0");
                BigDecimal bigDecimal = new BigDecimal(wizard.quantityInput.getText().toString());
                // The decrement is floored at 0. For example, 1 minus a step of 2 gives -1, so "0"
                // is written, while 3 minus 1 gives 2.0, which the double-to-string concatenation
                // writes as "2.0".
                double dUnidades = HelperApp.parseDouble(bigDecimal.subtract(new BigDecimal(text)).toString(), false);
                if (dUnidades > 0) wizard.quantityInput.setText(dUnidades + "");
                else wizard.quantityInput.setText("0");
                // This branch passes the stored context, while the increment branch passes the
                // wizard's application context.
                HelperApp.applyAutoDiscounts(context, false, wizard.quantityInput.getText().toString(), discountGroup, clientDiscount, clientPrice, wizard.discountInput1, wizard.discountInput2, wizard.discountInput3, wizard.discountInput4, wizard.discountInput5, wizard.client, wizard.companyCode, wizard.user.getPermisos().p_pedidos_descuento, wizard.user.getPermisos().descuento2, wizard.user.getPermisos().descuento3, wizard.user.getPermisos().descuento4, wizard.user.getPermisos().descuento5, product.incremento, product.getBulto());
                wizard.quantityInput.requestFocus();
                wizard.quantityInput.selectAll();
                HelperApp.showKeyboard(context, wizard.quantityInput);
                break;
            }
            default: {
                final String discountGroup = this.discountGroup;
                final double clientDiscount = this.clientDiscount;
                final String clientPrice = this.clientPrice;
                if (UiHelpers.textEquals(wizard.quantityInput, "")) wizard.quantityInput.setText("0");
                BigDecimal bigDecimal = new BigDecimal(wizard.quantityInput.getText().toString());
                // Unlike the decrement, the sum has no bound, so repeated increments keep growing
                // the quantity.
                String sCadena = bigDecimal.add(new BigDecimal(text)).toString();
                wizard.quantityInput.setText(HelperApp.parseDouble(sCadena, false) + "");
                HelperApp.applyAutoDiscounts(wizard.getApplicationContext(), false, wizard.quantityInput.getText().toString(), discountGroup, clientDiscount, clientPrice, wizard.discountInput1, wizard.discountInput2, wizard.discountInput3, wizard.discountInput4, wizard.discountInput5, wizard.client, wizard.companyCode, wizard.user.getPermisos().p_pedidos_descuento, wizard.user.getPermisos().descuento2, wizard.user.getPermisos().descuento3, wizard.user.getPermisos().descuento4, wizard.user.getPermisos().descuento5, product.incremento, product.getBulto());
                wizard.quantityInput.requestFocus();
                wizard.quantityInput.selectAll();
                final EditText pEt = wizard.quantityInput;
                HelperApp.showKeyboard(context, pEt);
                break;
            }
        }
    }
}
