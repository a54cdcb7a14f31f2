/*
 * Steps the quantity field of a budget detail wizard down or up by a fixed amount, then reruns the
 * automatic discount calculation with the new quantity. Beyond the wizard's own discount fields,
 * client and bonus code, the listener carries what that call needs: the client's discount group,
 * discount and price, and the product whose increment and bulk size are passed on. After every
 * step the quantity field regains focus with its text selected and the keyboard shown, so the user
 * can type over the result.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;

import adaptadores.UiHelpers;
import helper.HelperApp;

import modelos.ProductMinModel;

/**
 * Click handler for a quantity step button on the budget detail wizard. It edits
 * wizard.quantityInput and then recalculates totals with the wizard's discount fields and user
 * discount settings.
 */
public final class AmountAdjustClickListener implements View.OnClickListener {
    public final Wizard_presupuesto_3_det wizard;
    /**
     * Step size kept as text and parsed with Double.parseDouble on each click, so a non-numeric
     * value makes onClick throw NumberFormatException.
     */
    public final String amount;
    /**
     * Filled from the wizard itself, since the constructor takes it as a Wizard_presupuesto_3_det;
     * it is used for rounding and for the keyboard.
     */
    public final Context context;
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final modelos.ProductMinModel product;
    public final int action;

    public AmountAdjustClickListener(Wizard_presupuesto_3_det wizard, String amount, Wizard_presupuesto_3_det context, String discountGroup, double clientDiscount, String clientPrice, modelos.ProductMinModel product, int action) {
        this.action = action;
        this.wizard = wizard;
        this.amount = amount;
        this.context = context;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.product = product;
    }

    // Actions 0 and 1 subtract the amount from the quantity (never below 0), any other action adds it
    @Override
    public final void onClick(View view) {
        Context ctx;
        switch (action) {
            case 0: {
                ctx =this.context;
                // An empty field is first set to "0" so that parsing below always has a number to
                // read.
                if(UiHelpers.textEquals(wizard.quantityInput, "")){
                    wizard.quantityInput.setText("0");
                }
                double montodag1 = AppUtils.parseDoubleText(wizard.quantityInput) - Double.parseDouble(amount);
                // Example: quantity 5 and amount 2 give 3, which is rounded and shown; quantity 1
                // and amount 2 give -1, so "0" is written. A result of exactly 0 also takes the
                // else branch.
                if (montodag1 > 0.0) {
                    wizard.quantityInput.setText ( String.valueOf(HelperApp.round(ctx,montodag1  )));
                }else{
                    wizard.quantityInput.setText ( "0"  );
                }

                // The quantity is read back from the field so the discounts use the rounded text
                // actually shown, not the raw double.
                String montoD =  wizard.quantityInput.getText().toString();
                HelperApp.applyAutoDiscounts( ctx,false, montoD,discountGroup,clientDiscount,clientPrice,  wizard.editText,  wizard.editText2,  wizard.editText3,  wizard.editText4, wizard.editText5,  wizard.client,  wizard.bonusCode,  wizard.user.getPermisos().p_pedidos_descuento,wizard.user.getPermisos().descuento2,wizard.user.getPermisos().descuento3,wizard.user.getPermisos().descuento4,wizard.user.getPermisos().descuento5,  product.incremento,product.getBulto());

                // Focusing and selecting all lets the next keystroke replace the whole value.
                wizard.quantityInput.requestFocus();
                wizard.quantityInput.selectAll();
                HelperApp.showKeyboard(ctx, wizard.quantityInput);
                break;
            }
            case 1: {
                ctx =this.context;
                if(UiHelpers.textEquals(wizard.quantityInput, "")){
                    wizard.quantityInput.setText("0");
                }
                double montodag1 = AppUtils.parseDoubleText(wizard.quantityInput) - Double.parseDouble(amount);
                if (montodag1 > 0.0) {
                    wizard.quantityInput.setText ( String.valueOf(HelperApp.round(ctx,montodag1  )));
                }else{
                    wizard.quantityInput.setText ( "0"  );
                }

                // Case 1 matches case 0 except that the discount call and the keyboard helper get
                // the application context.
                ctx = wizard.getApplicationContext();
                String montoD =  wizard.quantityInput.getText().toString();
                HelperApp.applyAutoDiscounts( ctx,false, montoD,discountGroup,clientDiscount,clientPrice,  wizard.editText,  wizard.editText2,  wizard.editText3,  wizard.editText4, wizard.editText5,  wizard.client,  wizard.bonusCode,  wizard.user.getPermisos().p_pedidos_descuento,wizard.user.getPermisos().descuento2,wizard.user.getPermisos().descuento3,wizard.user.getPermisos().descuento4,wizard.user.getPermisos().descuento5,  product.incremento,product.getBulto());

                wizard.quantityInput.requestFocus();
                wizard.quantityInput.selectAll();
                HelperApp.showKeyboard(wizard.getApplicationContext(), wizard.quantityInput);
                break;
            }
            default: {
                ctx =this.context;
                String cantidad_recibida = amount;
                if(UiHelpers.textEquals(wizard.quantityInput, "")){
                    wizard.quantityInput.setText("0");
                }
                double montodag = AppUtils.parseDoubleText(wizard.quantityInput);
                // Example: quantity 3 plus amount 0.5 gives 3.5, which is rounded before display;
                // no upper bound is applied when adding.
                double nuevo_abonado = montodag + Double.parseDouble(cantidad_recibida);
                wizard.quantityInput.setText ( String.valueOf(HelperApp.round(ctx,nuevo_abonado)) );

                ctx = wizard.getApplicationContext();
                String montoDd =  wizard.quantityInput.getText().toString();
                HelperApp.applyAutoDiscounts( ctx,false, montoDd,discountGroup,clientDiscount,clientPrice,  wizard.editText,  wizard.editText2,  wizard.editText3,  wizard.editText4, wizard.editText5,  wizard.client,  wizard.bonusCode,  wizard.user.getPermisos().p_pedidos_descuento,wizard.user.getPermisos().descuento2,wizard.user.getPermisos().descuento3,wizard.user.getPermisos().descuento4,wizard.user.getPermisos().descuento5,  product.incremento,product.getBulto());

                wizard.quantityInput.requestFocus();
                wizard.quantityInput.selectAll();
                HelperApp.showKeyboard(this.context, wizard.quantityInput);
            }
        }
    }
}
