/*
 * Handles a quantity-step button shared by four product-entry screens, with kind picking the
 * screen. The activity and model are cast to match that screen, so a mismatched pair throws
 * ClassCastException. Each branch resets an empty or non-decimal quantity to 0, adds amount and
 * writes the sum back. It then reapplies automatic discounts from the new quantity into that
 * screen's five discount fields and refocuses the quantity with the keyboard shown.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import adaptadores.UiHelpers;

import helper.HelperApp;

import java.math.BigDecimal;

import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.ProductMinModel;
import modelos.ProductModel;

public final class QuantityIncrementListener implements View.OnClickListener {
    /**
     * 0 is CargaRapidaActivity, 1 is Wizard_order_3_det, 2 is Wizard_presupuesto_2_pro, and any
     * other value is Wizard_presupuesto_2_pro_p1.
     */
    public final int kind;
    /**
     * The step added per click, as text; it must parse both as BigDecimal and as a double, and a
     * negative value decrements.
     */
    public final String amount;
    public final Context context;
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final GenericModel model;
    public final androidx.appcompat.app.AppCompatActivity activity;

    public QuantityIncrementListener(androidx.appcompat.app.AppCompatActivity activity, String amount,
                              Context context, String discountGroup, double clientDiscount, String clientPrice, GenericModel model, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.amount = amount;
        this.context = context;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0 -> {
                CargaRapidaActivity act = (CargaRapidaActivity) activity;
                ProductModel productModel = (ProductModel) model;

                // Empty or non-decimal text is first replaced by 0, so the sum below starts from 0
                // rather than from text that cannot be parsed.
                if (UiHelpers.textEquals(act.txtCantidad, "") || UiHelpers.isNotDecimal(act.txtCantidad.getText().toString()))
                    act.txtCantidad.setText("0");

                // Adding in BigDecimal keeps the decimal sum exact: 0.1 plus 0.2 gives 0.3, not
                // 0.30000000000000004. The result then passes through HelperApp.parseDouble with
                // false before being shown.
                act.txtCantidad.setText(String.valueOf(HelperApp.parseDouble(
                        new BigDecimal(act.txtCantidad.getText().toString()).add(new BigDecimal(amount)).toString(),
                        false)));

                // The discounts are computed from the text just written, so this call has to come
                // after setText. It also receives the client, the company code, the user's five
                // discount permissions and the product's incremento and bulto.
                HelperApp.applyAutoDiscounts(context, false, act.txtCantidad.getText().toString(), discountGroup, clientDiscount,
                        clientPrice, act.txtDto, act.txtDto2, act.txtDto3, act.txtDto4, act.txtDto5,
                        act.cliente, act.companyCode, act.usuario.getPermisos().p_pedidos_descuento, act.usuario.getPermisos().descuento2, act.usuario.getPermisos().descuento3,
                        act.usuario.getPermisos().descuento4, act.usuario.getPermisos().descuento5, productModel.incremento, productModel.getBulto());
                // Focusing the field, selecting all of it and showing the keyboard let the user
                // overwrite the new quantity by typing straight away.
                act.txtCantidad.requestFocus();
                act.txtCantidad.selectAll();
                HelperApp.showKeyboard(context, act.txtCantidad);
            }
            case 1 -> {
                Wizard_order_3_det act = (Wizard_order_3_det) activity;
                ProductMinModel productModel = (ProductMinModel) model;

                if (UiHelpers.textEquals(act.quantityField, "") || UiHelpers.isNotDecimal(act.quantityField.getText().toString()))
                    act.quantityField.setText("0");

                act.quantityField.setText(String.valueOf(HelperApp.parseDouble(
                        new BigDecimal(act.quantityField.getText().toString()).add(new BigDecimal(amount)).toString(),
                        false)));

                // For a ProductMinModel the five discount targets are dto1Field to dto5Field, and
                // the company code comes from codigoEmpresa.
                HelperApp.applyAutoDiscounts(context, false, act.quantityField.getText().toString(), discountGroup, clientDiscount,
                        clientPrice, act.dto1Field, act.dto2Field, act.dto3Field, act.dto4Field, act.dto5Field, act.cliente,
                        act.codigoEmpresa, act.usuario.getPermisos().p_pedidos_descuento, act.usuario.getPermisos().descuento2, act.usuario.getPermisos().descuento3,
                        act.usuario.getPermisos().descuento4, act.usuario.getPermisos().descuento5, productModel.incremento, productModel.getBulto());
                act.quantityField.requestFocus();
                act.quantityField.selectAll();
                HelperApp.showKeyboard(context, act.quantityField);
            }
            case 2 -> {
                Wizard_presupuesto_2_pro act = (Wizard_presupuesto_2_pro) activity;
                ProductModel productModel = (ProductModel) model;

                if (UiHelpers.textEquals(act.quantityField, "") || UiHelpers.isNotDecimal(act.quantityField.getText().toString()))
                    act.quantityField.setText("0");

                // Kinds 2 and above add in double arithmetic instead, and the sum is rounded
                // through HelperApp.roundQuantity. The shown quantity therefore follows that
                // rounding rather than the exact decimal sum used by kinds 0 and 1.
                double current_value = AppUtils.parseDoubleText(act.quantityField);
                double amount_value = Double.parseDouble(amount);

                act.quantityField.setText(String.valueOf(HelperApp.roundQuantity(context, amount_value + current_value)));

                // On this screen the second discount slot is discountField, and the permissions
                // are read from act.user.
                HelperApp.applyAutoDiscounts(context, false, act.quantityField.getText().toString(), discountGroup, clientDiscount,
                        clientPrice, act.discountInput1, act.discountField, act.discountInput3, act.discountInput4, act.discountInput5, act.cliente,
                        act.companyCode, act.user.getPermisos().p_pedidos_descuento, act.user.getPermisos().descuento2, act.user.getPermisos().descuento3, act.user.getPermisos().descuento4, act.user.getPermisos().descuento5, productModel.incremento, productModel.getBulto());
                act.quantityField.requestFocus();
                act.quantityField.selectAll();
                HelperApp.showKeyboard(context, act.quantityField);
            }
            default -> {
                // Every kind other than 0..2 lands here; the client and the user are read from
                // static fields of Wizard_presupuesto_2_pro_p1, not from the instance.
                Wizard_presupuesto_2_pro_p1 act = (Wizard_presupuesto_2_pro_p1) activity;
                ProductModel productModel = (ProductModel) model;

                // On this screen the quantity is held in nameInput.
                if (UiHelpers.textEquals(act.nameInput, "") || UiHelpers.isNotDecimal(act.nameInput.getText().toString()))
                    act.nameInput.setText("0");

                double current_value = AppUtils.parseDoubleText(act.nameInput);
                double amount_value = Double.parseDouble(amount);

                act.nameInput.setText(String.valueOf(HelperApp.roundQuantity(context, amount_value + current_value)));

                // The five discount slots receive discountInput1, discountInput2, discountInput,
                // discountInput4 and codeInput, in that order.
                HelperApp.applyAutoDiscounts(context, false, act.nameInput.getText().toString(), discountGroup, clientDiscount,
                        clientPrice, act.discountInput1, act.discountInput2, act.discountInput, act.discountInput4, act.codeInput, Wizard_presupuesto_2_pro_p1.client,
                        act.companyCode, Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().p_pedidos_descuento, Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento2,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento3, Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento4,
                        Wizard_presupuesto_2_pro_p1.currentUser.getPermisos().descuento5, productModel.incremento, productModel.getBulto());
                act.nameInput.requestFocus();
                act.nameInput.selectAll();
                HelperApp.showKeyboard(context, act.nameInput);
            }
        }
    }
}
