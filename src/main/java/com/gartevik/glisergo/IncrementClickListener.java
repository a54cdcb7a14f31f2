/*
 * Adds a fixed amount to a quantity field on one of two screens, chosen by actionType. Mode 0 is
 * Wizard_order_2_pro with a ProductModel; any other value is Wizard_presupuesto_3_det with a
 * ProductMinModel. After the new quantity is set, automatic discounts are re-run for it with the
 * client, code, user discount permissions, product increment and bulto. Then the quantity is
 * focused and selected and the keyboard hidden. host and model are cast according to actionType,
 * so a mismatched pair throws ClassCastException.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import helper.HelperApp;

import java.math.BigDecimal;

import modelos.GenericModel;
import modelos.ProductMinModel;
import modelos.ProductModel;

public final class IncrementClickListener implements View.OnClickListener {
    public final int actionType;
    public final androidx.appcompat.app.AppCompatActivity host;
    /**
     * Decimal text added to the quantity. It must parse as a BigDecimal in mode 0 and as a double
     * otherwise.
     */
    public final String amount;
    public final Context context;
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final GenericModel model;

    @Override
    public final void onClick(View view) {
        switch (this.actionType) {
            case 0: {
                Wizard_order_2_pro wizard_order_2_pro = (Wizard_order_2_pro) this.host;
                Context context = this.context;
                String discountGroup = this.discountGroup;
                double clientDiscount = this.clientDiscount;
                String clientPrice = this.clientPrice;
                String amount = this.amount;
                ProductModel productModel = (ProductModel) this.model;
                // An empty field is set to "0" first so the parse below does not throw.
                if (UiHelpers.textEquals(wizard_order_2_pro.quantityInput, "")) {
                    wizard_order_2_pro.quantityInput.setText("0");
                }
                // The sum is done in BigDecimal, so "0.1" plus "0.2" gives exactly "0.3". The
                // result then goes through HelperApp.parseDouble and String.valueOf before being
                // shown.
                wizard_order_2_pro.quantityInput.setText(String.valueOf(HelperApp.parseDouble(new BigDecimal(wizard_order_2_pro.quantityInput.getText().toString()).add(new BigDecimal(amount)).toString(), false)));
                // Recomputes the five discount fields for the new quantity, using the order
                // screen's companyCode.
                HelperApp.applyAutoDiscounts(context, false, wizard_order_2_pro.quantityInput.getText().toString(), discountGroup, clientDiscount, clientPrice, wizard_order_2_pro.discountInput1, wizard_order_2_pro.discountInput2, wizard_order_2_pro.discountInput3, wizard_order_2_pro.discountInput4, wizard_order_2_pro.discountInput5, wizard_order_2_pro.client, wizard_order_2_pro.companyCode, wizard_order_2_pro.user.getPermisos().p_pedidos_descuento, wizard_order_2_pro.user.getPermisos().descuento2, wizard_order_2_pro.user.getPermisos().descuento3, wizard_order_2_pro.user.getPermisos().descuento4, wizard_order_2_pro.user.getPermisos().descuento5, productModel.incremento, productModel.getBulto());
                wizard_order_2_pro.quantityInput.requestFocus();
                // Selecting the text lets the next typed value replace the quantity.
                wizard_order_2_pro.quantityInput.selectAll();
                HelperApp.hideKeyboard(wizard_order_2_pro.quantityInput);
                return;
            }
            default: {
                Wizard_presupuesto_3_det wizard_presupuesto_3_det = (Wizard_presupuesto_3_det) this.host;
                Context context = this.context;
                String discountGroup = this.discountGroup;
                double clientDiscount = this.clientDiscount;
                String clientPrice = this.clientPrice;
                String amount = this.amount;
                ProductMinModel productMinModel = (ProductMinModel) this.model;
                if (UiHelpers.textEquals(wizard_presupuesto_3_det.quantityInput, "")) {
                    wizard_presupuesto_3_det.quantityInput.setText("0");
                }
                // This path adds as doubles and shows the sum through formatAmount, unlike the
                // BigDecimal sum in mode 0.
                double total = AppUtils.parseDoubleText(wizard_presupuesto_3_det.quantityInput) + Double.parseDouble(amount);
                TextView textView = wizard_presupuesto_3_det.quantityInput;
                textView.setText(String.valueOf(HelperApp.formatAmount(context, total)));
                // Same discount refresh, with this screen's editText fields and bonusCode in the
                // code position.
                HelperApp.applyAutoDiscounts(context, false, wizard_presupuesto_3_det.quantityInput.getText().toString(), discountGroup, clientDiscount, clientPrice, wizard_presupuesto_3_det.editText, wizard_presupuesto_3_det.editText2, wizard_presupuesto_3_det.editText3, wizard_presupuesto_3_det.editText4, wizard_presupuesto_3_det.editText5, wizard_presupuesto_3_det.client, wizard_presupuesto_3_det.bonusCode, wizard_presupuesto_3_det.user.getPermisos().p_pedidos_descuento, wizard_presupuesto_3_det.user.getPermisos().descuento2, wizard_presupuesto_3_det.user.getPermisos().descuento3, wizard_presupuesto_3_det.user.getPermisos().descuento4, wizard_presupuesto_3_det.user.getPermisos().descuento5, productMinModel.incremento, productMinModel.getBulto());
                wizard_presupuesto_3_det.quantityInput.requestFocus();
                wizard_presupuesto_3_det.quantityInput.selectAll();
                HelperApp.hideKeyboard(wizard_presupuesto_3_det.quantityInput);
                return;
            }
        }
    }

    public IncrementClickListener(androidx.appcompat.app.AppCompatActivity activity, String amount, Context context, String discountGroup, double clientDiscount, String clientPrice, GenericModel genericModel, int actionType) {
        this.actionType = actionType;
        this.host = activity;
        this.amount = amount;
        this.context = context;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.model = genericModel;
    }
}
