/*
 * Watches the quantity text of Wizard_order_3_det. After each edit that leaves text, it clears the
 * quantity field's error once the parsed value is positive. It then recomputes the five discount
 * fields through HelperApp.applyAutoDiscounts, from the grupoDto, dtoCliente and precioCliente
 * given at construction, the user's discount permissions and the product's incremento and
 * getBulto() values. Next it marks dto1Field against discountSummary. An emptied field gets "0"
 * back.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.TextWatcher;

import helper.HelperApp;

import modelos.ProductMinModel;

public final class QuantityWatcher implements TextWatcher {

    public final Wizard_order_3_det activity;
    public final String grupoDto;
    public final double dtoCliente;
    public final String precioCliente;
    public final ProductMinModel producto;

    public QuantityWatcher(final Wizard_order_3_det activity, final String grupoDto, final double dtoCliente, final String precioCliente, final ProductMinModel producto) {

        this.activity   =   activity;
        this.grupoDto     =   grupoDto;
        this.dtoCliente     =   dtoCliente;
        this.precioCliente     =   precioCliente;
        this.producto   =   producto;
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

    @Override
    public final void afterTextChanged(final Editable s) {

        if (s.length() > 0) {

            if (HelperApp.parseDouble(activity.quantityField, true) > 0) {
                // The error is cleared only for a positive quantity; "0" leaves any earlier error
                // in place.
                activity.quantityField.setError(null);
            }

            // This runs after every nonempty edit, so the discount fields follow each keystroke in
            // the quantity field.
            HelperApp.applyAutoDiscounts(activity.getApplicationContext(), false, activity.quantityField.getText().toString(), grupoDto, dtoCliente, precioCliente,
                    activity.dto1Field, activity.dto2Field, activity.dto3Field, activity.dto4Field, activity.dto5Field,
                    activity.cliente, activity.codigoEmpresa,
                    activity.usuario.getPermisos().p_pedidos_descuento, activity.usuario.getPermisos().descuento2, activity.usuario.getPermisos().descuento3, activity.usuario.getPermisos().descuento4, activity.usuario.getPermisos().descuento5,
                    producto.incremento, producto.getBulto());

            HelperApp.markDiscountField(activity.dto1Field, activity.discountSummary, "1");
        }
        else {
            activity.quantityField.setText("0");
            // Selecting the restored "0" makes the next digit replace it, so typing 5 gives "5"
            // rather than "05".
            activity.quantityField.selectAll();
        }
    }
}
