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

/**
 * Adds a fixed amount to the host screen's available-quantity field and then records the product
 * line. actionType 0 expects the host to be Wizard_order_2_pro and the model a ProductModel. Any
 * other value expects Wizard_presupuesto_3_det and a ProductMinModel, or the casts throw
 * ClassCastException.
 */
public final class IncrementClickListener implements View.OnClickListener {
    public final int actionType;
    public final androidx.appcompat.app.AppCompatActivity host;
    public final String amount;
    public final Context context;
    public final String reference;
    public final double rate;
    public final String label;
    public final GenericModel model;

    @Override
    public final void onClick(View view) {
        switch (this.actionType) {
            case 0: {
                Wizard_order_2_pro wizard_order_2_pro = (Wizard_order_2_pro) this.host;
                Context context = this.context;
                String reference = this.reference;
                double rate = this.rate;
                String label = this.label;
                String amount = this.amount;
                ProductModel productModel = (ProductModel) this.model;
                // An empty field is set to "0" first so the BigDecimal parse below has a number to
                // start from, because new BigDecimal("") throws NumberFormatException.
                if (UiHelpers.textEquals(wizard_order_2_pro.disponibleEdit, "")) {
                    wizard_order_2_pro.disponibleEdit.setText("0");
                }
                // The sum uses BigDecimal so decimal steps add exactly: "0.1" plus "0.2" gives
                // 0.3, not a binary floating-point approximation.
                wizard_order_2_pro.disponibleEdit.setText(String.valueOf(HelperApp.parseDouble(new BigDecimal(wizard_order_2_pro.disponibleEdit.getText().toString()).add(new BigDecimal(amount)).toString(), false)));
                // The line is recorded from the field's formatted text, so it must run after
                // setText to see the value the user sees.
                HelperApp.applyAutoDiscounts(context, false, wizard_order_2_pro.disponibleEdit.getText().toString(), reference, rate, label, wizard_order_2_pro.cantidadEdit, wizard_order_2_pro.precioEdit, wizard_order_2_pro.dtoEdit, wizard_order_2_pro.numerolinEdit, wizard_order_2_pro.user_cliente, wizard_order_2_pro.client, wizard_order_2_pro.plistcodigo, wizard_order_2_pro.user.getParametros().p_pedidos_descuento, wizard_order_2_pro.user.getParametros().descuento2, wizard_order_2_pro.user.getParametros().descuento3, wizard_order_2_pro.user.getParametros().descuento4, wizard_order_2_pro.user.getParametros().descuento5, productModel.incremento, productModel.getBulto());
                // Focus plus select-all lets the next keystroke replace the new value.
                wizard_order_2_pro.disponibleEdit.requestFocus();
                wizard_order_2_pro.disponibleEdit.selectAll();
                HelperApp.hideKeyboard(context, wizard_order_2_pro.disponibleEdit);
                return;
            }
            default: {
                Wizard_presupuesto_3_det wizard_presupuesto_3_det = (Wizard_presupuesto_3_det) this.host;
                Context context = this.context;
                String reference = this.reference;
                double rate = this.rate;
                String label = this.label;
                String amount = this.amount;
                ProductMinModel productMinModel = (ProductMinModel) this.model;
                if (UiHelpers.textEquals(wizard_presupuesto_3_det.disponibleEdit, "")) {
                    wizard_presupuesto_3_det.disponibleEdit.setText("0");
                }
                // This branch sums in double and formats as a price, unlike the BigDecimal path
                // above, so results can differ in the last digits.
                double total = AppUtils.parseDoubleText(wizard_presupuesto_3_det.disponibleEdit) + Double.parseDouble(amount);
                TextView textView = wizard_presupuesto_3_det.disponibleEdit;
                textView.setText(String.valueOf(HelperApp.formatAmount(context, total)));
                HelperApp.applyAutoDiscounts(context, false, wizard_presupuesto_3_det.disponibleEdit.getText().toString(), reference, rate, label, wizard_presupuesto_3_det.stockEdit, wizard_presupuesto_3_det.cantidadEdit, wizard_presupuesto_3_det.dtoEdit2, wizard_presupuesto_3_det.dtoEdit3, wizard_presupuesto_3_det.dtoEdit4, wizard_presupuesto_3_det.client, wizard_presupuesto_3_det.plistcodigo, wizard_presupuesto_3_det.user.getParametros().p_pedidos_descuento, wizard_presupuesto_3_det.user.getParametros().descuento2, wizard_presupuesto_3_det.user.getParametros().descuento3, wizard_presupuesto_3_det.user.getParametros().descuento4, wizard_presupuesto_3_det.user.getParametros().descuento5, productMinModel.incremento, productMinModel.getBulto());
                wizard_presupuesto_3_det.disponibleEdit.requestFocus();
                wizard_presupuesto_3_det.disponibleEdit.selectAll();
                HelperApp.hideKeyboard(context, wizard_presupuesto_3_det.disponibleEdit);
                return;
            }
        }
    }

    /**
     * actionType decides which host and model casts onClick performs.
     */
    public IncrementClickListener(androidx.appcompat.app.AppCompatActivity activity, String amount, Context context, String reference, double rate, String label, GenericModel genericModel, int actionType) {
        this.actionType = actionType;
        this.host = activity;
        this.amount = amount;
        this.context = context;
        this.reference = reference;
        this.rate = rate;
        this.label = label;
        this.model = genericModel;
    }
}
