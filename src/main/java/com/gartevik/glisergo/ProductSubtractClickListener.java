/*
 * Minus-button handler that lowers a quantity field by subtractValue, then lets
 * HelperApp.applyAutoDiscounts fill the discount fields again for the new quantity. mode picks the
 * screen: 0 casts the activity to CargaRapidaActivity and the model to ProductModel, and any other
 * value expects Wizard_order_3_det with a ProductMinModel. The constructor arguments must match
 * the mode, or the casts throw ClassCastException on click. Both branches take the same steps:
 * clean the field, subtract, keep the result at zero or above, recompute the discounts, then
 * select the field and open the keyboard.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import helper.HelperApp;

import java.math.BigDecimal;

import modelos.GenericModel;
import modelos.ProductMinModel;
import modelos.ProductModel;

public final class ProductSubtractClickListener implements View.OnClickListener {

    /**
     * 0 for CargaRapidaActivity, any other value for Wizard_order_3_det.
     */
    public final int mode;
    public final AppCompatActivity activity;
    /**
     * Amount removed per click. It is parsed with new BigDecimal, so it must be decimal text like
     * "1" or "0.5"; any other text throws NumberFormatException on click.
     */
    public final String subtractValue;
    /**
     * discountGroup, clientDiscount and clientPrice are only passed on, unchanged, to
     * applyAutoDiscounts.
     */
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final GenericModel model;

    public ProductSubtractClickListener(AppCompatActivity activity, String subtractValue,
                                        String discountGroup, double clientDiscount, String clientPrice, GenericModel model, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.subtractValue = subtractValue;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.model = model;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        String subtractValue = this.subtractValue;
        GenericModel genericModel = this.model;
        AppCompatActivity activity = this.activity;
        double newQty;
        switch (mode) {
            case 0: {
                CargaRapidaActivity cargaRapidaActivity = (CargaRapidaActivity) activity;
                String discountGroup = this.discountGroup;
                double clientDiscount = this.clientDiscount;
                String clientPrice = this.clientPrice;
                ProductModel productModel = (ProductModel) genericModel;
                // An empty field is set to "0" first, because new BigDecimal("") throws
                // NumberFormatException. Other non-numeric text is set to "0" the same way.
                if (UiHelpers.textEquals(cargaRapidaActivity.txtCantidad, "") || UiHelpers.isNotDecimal(cargaRapidaActivity.txtCantidad.getText().toString())) {
                    cargaRapidaActivity.txtCantidad.setText("0");
                }
                // BigDecimal keeps the subtraction exact: "0.3" minus "0.1" gives "0.2", where
                // double arithmetic would give 0.19999999999999998.
                String qty = new BigDecimal(cargaRapidaActivity.txtCantidad.getText().toString()).subtract(new BigDecimal(subtractValue)).toString();
                newQty = HelperApp.parseDouble(qty, false);
                // Results of zero or below become "0", so the field never shows a negative amount:
                // 1 minus 2 gives -1, which is shown as 0. A positive result is written through
                // String.valueOf(double), so 3 minus 1 is shown as "2.0".
                if (newQty > 0) {
                    cargaRapidaActivity.txtCantidad.setText(String.valueOf(newQty));
                } else {
                    cargaRapidaActivity.txtCantidad.setText("0");
                }
                String tipoincremento = productModel.tipoincremento;
                // Runs after the clamp, so the discounts use the quantity text now in the field.
                // The five permission flags, one per discount field, are passed together with the
                // product's incremento and bulto.
                HelperApp.applyAutoDiscounts(cargaRapidaActivity.getApplicationContext(), false, cargaRapidaActivity.txtCantidad.getText().toString(), discountGroup, clientDiscount, clientPrice, cargaRapidaActivity.txtDto, cargaRapidaActivity.txtDto2, cargaRapidaActivity.txtDto3, cargaRapidaActivity.txtDto4, cargaRapidaActivity.txtDto5, cargaRapidaActivity.cliente, cargaRapidaActivity.companyCode,
                        cargaRapidaActivity.usuario.getPermisos().p_pedidos_descuento, cargaRapidaActivity.usuario.getPermisos().descuento2, cargaRapidaActivity.usuario.getPermisos().descuento3, cargaRapidaActivity.usuario.getPermisos().descuento4, cargaRapidaActivity.usuario.getPermisos().descuento5,
                        productModel.incremento, productModel.getBulto()
                );
                // Focus, selection and the keyboard go back to the quantity, so the next value
                // typed replaces it.
                cargaRapidaActivity.txtCantidad.requestFocus();
                cargaRapidaActivity.txtCantidad.selectAll();
                HelperApp.showKeyboard(cargaRapidaActivity.getApplicationContext(), cargaRapidaActivity.txtCantidad);
                break;
            }

            default: {
                Wizard_order_3_det wizardOrder3Det = (Wizard_order_3_det) activity;
                String discountGroup = this.discountGroup;
                double clientDiscount = this.clientDiscount;
                String clientPrice = this.clientPrice;
                ProductMinModel productModel = (ProductMinModel) genericModel;
                // Same cleanup as in mode 0: an empty or non-decimal quantityField is set to "0"
                // before the BigDecimal parse.
                if (UiHelpers.textEquals(wizardOrder3Det.quantityField, "") || UiHelpers.isNotDecimal(wizardOrder3Det.quantityField.getText().toString())) {
                    wizardOrder3Det.quantityField.setText("0");
                }

                // Exact subtraction and clamping at zero work as in mode 0; for example, "0.5"
                // minus "1" leaves "0".
                String qty = new BigDecimal(wizardOrder3Det.quantityField.getText().toString()).subtract(new BigDecimal(subtractValue)).toString();
                newQty = HelperApp.parseDouble(qty, false);
                if (newQty > 0) {
                    wizardOrder3Det.quantityField.setText(String.valueOf(newQty));
                } else {
                    wizardOrder3Det.quantityField.setText("0");
                }
                String tipoincremento = productModel.tipoincremento;
                // Same call as in mode 0, using this screen's dto1Field to dto5Field, cliente and
                // codigoEmpresa.
                HelperApp.applyAutoDiscounts(wizardOrder3Det.getApplicationContext(), false, wizardOrder3Det.quantityField.getText().toString(), discountGroup, clientDiscount, clientPrice, wizardOrder3Det.dto1Field, wizardOrder3Det.dto2Field, wizardOrder3Det.dto3Field, wizardOrder3Det.dto4Field, wizardOrder3Det.dto5Field, wizardOrder3Det.cliente, wizardOrder3Det.codigoEmpresa,
                        wizardOrder3Det.usuario.getPermisos().p_pedidos_descuento, wizardOrder3Det.usuario.getPermisos().descuento2, wizardOrder3Det.usuario.getPermisos().descuento3, wizardOrder3Det.usuario.getPermisos().descuento4, wizardOrder3Det.usuario.getPermisos().descuento5,
                        productModel.incremento, productModel.getBulto()
                );
                wizardOrder3Det.quantityField.requestFocus();
                wizardOrder3Det.quantityField.selectAll();
                HelperApp.showKeyboard(wizardOrder3Det.getApplicationContext(), wizardOrder3Det.quantityField);
            }
        }
    }
}
