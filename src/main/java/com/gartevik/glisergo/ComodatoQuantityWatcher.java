/*
 * Text watcher for the comodato order wizard's quantity field that limits decimals, recomputes
 * automatic discounts and refreshes the final price on each edit. It shares the decimal counter
 * focusCantidad with the wizard and swaps the field's input filters as that counter advances.
 * Discount settings and the product are fixed at construction, while the quantity, discount
 * fields, client, company and permissions are read from the wizard on every change. An emptied
 * field is refilled with "0" rather than left blank.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

import modelos.ProductMinModel;

public final class ComodatoQuantityWatcher implements TextWatcher {
    public ComodatoQuantityWatcher(Wizard_order_3_det_comodato wizard, String discountGroup, double clientDiscount, String clientPrice, ProductMinModel product, View root) {
        this.wizard = wizard;
        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.product = product;
        this.root = root;
    }

    public final Wizard_order_3_det_comodato wizard;
    public final double clientDiscount;
    public final String discountGroup;
    public final String clientPrice;
    public final ProductMinModel product;
    public final View root;

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            Wizard_order_3_det_comodato wizard = this.wizard;
            String quantityStr = wizard.cantidadEdit.getText().toString();
            char c = UiHelpers.charFromEditableEnd(s, 1, quantityStr);
            // focusCantidad is the decimal counter; a dot just typed restarts it at 0 and lifts an
            // earlier length lock (the field has no filter of its own).
            if (c == '.') {
                wizard.focusCantidad = 0;
                wizard.cantidadEdit.setFilters(new InputFilter[0]);
            }

            int focusCantidad = wizard.focusCantidad;
            // Counting runs only while the counter is non-negative and the text holds a dot.
            // Typing "5.25" moves it from 0 to 1 on ".", from 1 to 2 on "2", and on "5" locks the
            // length at 4 before moving to 3, so at most two decimals fit.
            if (focusCantidad >= 0 && quantityStr.contains(".")) {
                if (focusCantidad == 2) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(s.length());
                    wizard.cantidadEdit.setFilters(filterArray);
                }
                wizard.focusCantidad++;
            }

            // Discounts are recomputed on every non-empty change from the discount group, client discount and
            // client price captured at construction, plus the product's increment values.
            HelperApp.applyAutoDiscounts(wizard.getApplicationContext(), false, quantityStr, discountGroup, clientDiscount, clientPrice, wizard.dto1Edit, wizard.dto2Edit, wizard.dto3Edit, wizard.dto4Edit, wizard.dto5Edit, wizard.cliente, wizard.codigoEmpresa, wizard.usuario.getPermisos().p_pedidos_descuento, wizard.usuario.getPermisos().descuento2, wizard.usuario.getPermisos().descuento3, wizard.usuario.getPermisos().descuento4, wizard.usuario.getPermisos().descuento5, product.incremento, product.getBulto()) ;
            // The price goes to the root view's tvPrecioFinal only when the quantity field has a
            // value, and it reads the five discount fields after the discount step above.
            if (HelperApp.hasValue(wizard.cantidadEdit))
                HelperApp.updateFinalPrice(wizard, product, wizard.cliente, wizard.codigoEmpresa, (TextView) root.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(wizard.cantidadEdit), wizard.bonifica1, wizard.dto1Edit, wizard.dto2Edit, wizard.dto3Edit, wizard.dto4Edit, wizard.dto5Edit);
        }
        else {
            // Writing "0" runs this watcher again on non-empty text, so discounts are recomputed
            // for a zero quantity; selecting it lets the next key replace it.
            wizard.cantidadEdit.setText("0");
            wizard.cantidadEdit.selectAll();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
