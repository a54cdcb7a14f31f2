/*
 * Watches discount field two on the comodato order screen. It limits the field's decimals, caps
 * the value at 100 and treats values above 99.99 as a gift by zeroing and disabling the other four
 * discounts; otherwise those fields are set again from the user's permissions. The value is read
 * from dto2Edit, and wizard.focusDto2 is shared state that counts edits after the decimal point.
 * After every change, if the quantity has a value, the final price in tvPrecioFinal is
 * recalculated.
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

public final class PriceTextWatcher5 implements TextWatcher {
    public final Wizard_order_3_det_comodato wizard;
    public final boolean isDuplicate;
    public final TextView messageView;
    public final ProductMinModel product;
    public final View rootView;

    public PriceTextWatcher5(Wizard_order_3_det_comodato wizard, boolean isDuplicate, TextView messageView, ProductMinModel product, View rootView) {
        this.wizard = wizard;
        this.isDuplicate = isDuplicate;
        this.messageView = messageView;
        this.product = product;
        this.rootView = rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isDuplicate;
        TextView messageView;
        int length = s.length();
        Wizard_order_3_det_comodato wizard = this.wizard;
        // An empty field skips all validation, but the final price is still recalculated below.
        if (length > 0) {
            String dto2Value = wizard.dto2Edit.getText().toString();
            if (UiHelpers.charFromEditableEnd(s, 1, dto2Value) == '.') {
                // A trailing point restarts the decimal counter and installs a DecimalInputFilter.
                wizard.focusDto2 = 0;
                wizard.dto2Edit.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }

            // Once focusDto2 is 0 or more, each edit with a point raises it by one. On the edit
            // where it is already 2, the length filter freezes the text at its current length, for
            // example 4 for "5.25".
            if (wizard.focusDto2 >= 0 && dto2Value.contains(".")) {
                if (wizard.focusDto2 == 2) {
                    wizard.dto2Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
                }
                wizard.focusDto2++;
            }

            dto2Value = wizard.dto2Edit.getText().toString();
            // A lone point is read as 0 so that parseDouble does not throw while the user is
            // typing.
            if (".".equals(dto2Value)) {
                dto2Value = "0";
            }
            double parsedDto2 = Double.parseDouble(dto2Value);
            // Values above 100 go to AppUtils.setTextTrimmed and are then selected. The text is
            // read again because setting it changes the field and re-enters this watcher.
            if (parsedDto2 > 100) {
                AppUtils.setTextTrimmed(wizard.dto2Edit, 1, dto2Value, 0);
                wizard.dto2Edit.selectAll();
                dto2Value = wizard.dto2Edit.getText().toString();
            }

            double parsedDto2Again = Double.parseDouble(dto2Value);
            messageView = this.messageView;
            isDuplicate = this.isDuplicate;
            // The threshold is strict: 100 counts as a gift, while 99.99 takes the normal branch.
            if (parsedDto2Again > 99.99) {
                wizard.dto1Edit.setText(String.valueOf(0));
                wizard.dto3Edit.setText(String.valueOf(0));
                wizard.dto4Edit.setText(String.valueOf(0));
                wizard.dto5Edit.setText(String.valueOf(0));
                wizard.dto1Edit.setEnabled(false);
                wizard.dto3Edit.setEnabled(false);
                wizard.dto4Edit.setEnabled(false);
                wizard.dto5Edit.setEnabled(false);

                if (isDuplicate) {
                    messageView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // This hands the five fields and the user's discount permissions to
                // HelperApp.configureDiscountFields, which is the counterpart of the disabling
                // done in the gift branch.
                HelperApp.configureDiscountFields(wizard.usuario.getPermisos().p_pedidos_descuento, wizard.usuario.getPermisos().descuento2, wizard.usuario.getPermisos().descuento3
                    , wizard.usuario.getPermisos().descuento4, wizard.usuario.getPermisos().descuento5, wizard.dto1Edit, wizard.dto2Edit
                    , wizard.dto3Edit, wizard.dto4Edit, wizard.dto5Edit);

                if (isDuplicate) {
                    messageView.setText("Producto Duplicado");
                }
            }
        }
        // The price is refreshed even when discount two was emptied.
        if (HelperApp.hasValue(wizard.cantidadEdit)) {
            HelperApp.updateFinalPrice(wizard, this.product, wizard.cliente, wizard.codigoEmpresa
                , (TextView) this.rootView.findViewById(R.id.tvPrecioFinal)
                , AppUtils.parseDoubleText(wizard.cantidadEdit), wizard.bonifica1, wizard.dto1Edit
                , wizard.dto2Edit, wizard.dto3Edit, wizard.dto4Edit, wizard.dto5Edit);
        }
    }
}
