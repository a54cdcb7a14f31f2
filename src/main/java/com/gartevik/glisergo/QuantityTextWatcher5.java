/*
 * Keeps the first discount, dto1Edit, in range and refreshes the final price in tvPrecioFinal on
 * each edit. focusDto on the wizard carries between calls and caps the input's length after a dot.
 * Values above 99.99 zero and disable the other four discounts. Lower values restore those fields
 * from the user's permissions. The wizard's dto and quantity inputs are read and written directly.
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

public final class QuantityTextWatcher5 implements TextWatcher {

    /**
     * isDuplicate decides whether messageView gets text; product and rootView are used only for
     * the final price.
     */
    public final  Wizard_order_3_det_comodato wizard; public final  boolean isDuplicate; public final  TextView messageView; public final  ProductMinModel product; public final  View rootView;

    public QuantityTextWatcher5(Wizard_order_3_det_comodato wizard, boolean isDuplicate, TextView messageView, ProductMinModel product, View rootView) {
        this.wizard = wizard;
        this.isDuplicate = isDuplicate;
        this.messageView = messageView;
        this.product = product;
        this.rootView = rootView;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String dto1;
        // An empty edit skips every discount check but still reaches the price update.
        if (editable.length() > 0) {
            String d1Edit = this.wizard.dto1Edit.getText().toString();
            if (UiHelpers.charFromEditableEnd(editable, 1, d1Edit) == '.') {
                // Resetting to 0 restarts the count and installs DecimalInputFilter on dto1Edit.
                this.wizard.focusDto = 0;
                this.wizard.dto1Edit.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            // Once focusDto is 0 or more, each change where dto1 holds a dot adds 1. The call that
            // resets it also ends at 1, the next at 2, and the one after finds 2 and freezes the
            // length at its current value.
            if (this.wizard.focusDto >= 0) {
                if (d1Edit.contains(".")) {
                    if (this.wizard.focusDto == 2) {
                        this.wizard.dto1Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                    }
                    this.wizard.focusDto++;
                }
            }
            dto1 = this.wizard.dto1Edit.getText().toString();
            // A lone dot counts as "0" so the parse below does not fail.
            if (".".equals(dto1)) {
                dto1 = "0";
            }
            // Above 100, one trailing character is dropped: "150" becomes "15". A single pass only
            // cuts one character, so "1500" leaves "150".
            if (Double.parseDouble(dto1) > 100.0) {
                AppUtils.setTextTrimmed(this.wizard.dto1Edit, 1, dto1, 0);
                this.wizard.dto1Edit.selectAll();
                dto1 = this.wizard.dto1Edit.getText().toString();
            }
            // dto1 is re-read after any trim, so the comparison uses the shown value; 100 or any
            // value above 99.99 disables discounts 2 to 5 and marks a duplicate "REGALO".
            if (Double.parseDouble(dto1) > 99.99) {
                this.wizard.dto2Edit.setText(String.valueOf(0));
                this.wizard.dto3Edit.setText(String.valueOf(0));
                this.wizard.dto4Edit.setText(String.valueOf(0));
                this.wizard.dto5Edit.setText(String.valueOf(0));
                this.wizard.dto2Edit.setEnabled(false);
                this.wizard.dto3Edit.setEnabled(false);
                this.wizard.dto4Edit.setEnabled(false);
                this.wizard.dto5Edit.setEnabled(false);
                if (this.isDuplicate) {
                    this.messageView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // Below that bound, the five discount fields are configured from the user's
                // permission values.
                HelperApp.configureDiscountFields(this.wizard.usuario.getPermisos().p_pedidos_descuento, this.wizard.usuario.getPermisos().descuento2, this.wizard.usuario.getPermisos().descuento3, this.wizard.usuario.getPermisos().descuento4, this.wizard.usuario.getPermisos().descuento5, this.wizard.dto1Edit, this.wizard.dto2Edit, this.wizard.dto3Edit, this.wizard.dto4Edit, this.wizard.dto5Edit);
                if (this.isDuplicate) {
                    this.messageView.setText("Producto Duplicado");
                }
            }
        }
        // The price update only runs when the quantity field has a value, because its text is
        // parsed as a double.
        if (HelperApp.hasValue(this.wizard.cantidadEdit)) {
            HelperApp.updateFinalPrice(this.wizard, this.product, this.wizard.cliente, this.wizard.codigoEmpresa, (TextView) this.rootView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(this.wizard.cantidadEdit), this.wizard.bonifica1, this.wizard.dto1Edit, this.wizard.dto2Edit, this.wizard.dto3Edit, this.wizard.dto4Edit, this.wizard.dto5Edit);
        }
    }
}
