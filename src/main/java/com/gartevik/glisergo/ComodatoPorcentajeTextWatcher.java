/*
 * Reacts to edits of the fourth discount percentage on the comodato detail screen. It limits the
 * decimals typed and caps the value at 100. At a full discount it zeroes and disables the other
 * four discount fields and marks a duplicated product as a gift. Below that it reapplies the
 * user's discount permissions. Whenever a quantity is present, it then recomputes the shown final
 * price from all five discounts.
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

public final class ComodatoPorcentajeTextWatcher implements TextWatcher {
    public final Wizard_order_3_det_comodato comodato;
    public final boolean enDuplicado;
    public final TextView etiquetaDuplicado;
    public final ProductMinModel producto;
    public final View vistaRaiz;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public ComodatoPorcentajeTextWatcher(Wizard_order_3_det_comodato wizard_order_3_det_comodato, boolean enDuplicado, TextView textView, ProductMinModel productMinModel, View view) {
        this.comodato = wizard_order_3_det_comodato;
        this.enDuplicado = enDuplicado;
        this.etiquetaDuplicado = textView;
        this.producto = productMinModel;
        this.vistaRaiz = view;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing the field skips all percentage handling, but the price update at the end still
        // runs.
        if (editable.length() > 0) {
            String texto = this.comodato.dto4Edit.getText().toString();
            // focusDto4 counts edits after a '.' and counts only while it is not negative. Typing
            // "12." sets it to 1 and "12.5" to 2. "12.55" then caps the length at 5, allowing two
            // decimals. A '.' puts the field's DecimalInputFilter back in place of an earlier cap.
            if (UiHelpers.charFromEditableEnd(editable, 1, texto) == '.') {
                this.comodato.focusDto4 = 0;
                this.comodato.dto4Edit.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            if (this.comodato.focusDto4 >= 0 && texto.contains(".")) {
                if (this.comodato.focusDto4 == 2) {
                    this.comodato.dto4Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                }
                this.comodato.focusDto4++;
            }
            String valor = this.comodato.dto4Edit.getText().toString();
            // A lone "." would make parseDouble throw, so it is read as 0.
            if (".".equals(valor)) {
                valor = "0";
            }
            // Above 100 (for example after typing "1000"), the text is rewritten through
            // AppUtils.setTextTrimmed. It is then selected so the next keystroke replaces it, and
            // read again for the checks below.
            if (Double.parseDouble(valor) > 100.0d) {
                AppUtils.setTextTrimmed(this.comodato.dto4Edit, 1, valor, 0);
                this.comodato.dto4Edit.selectAll();
                valor = this.comodato.dto4Edit.getText().toString();
            }
            double porcentaje = Double.parseDouble(valor);
            // A full discount such as 100 forces the other four discount fields to 0 and locks
            // them, so they cannot stack on top of it.
            if (porcentaje > 99.99d) {
                this.comodato.dto1Edit.setText(String.valueOf(0));
                this.comodato.dto2Edit.setText(String.valueOf(0));
                this.comodato.dto3Edit.setText(String.valueOf(0));
                this.comodato.dto5Edit.setText(String.valueOf(0));
                this.comodato.dto1Edit.setEnabled(false);
                this.comodato.dto2Edit.setEnabled(false);
                this.comodato.dto3Edit.setEnabled(false);
                this.comodato.dto5Edit.setEnabled(false);
                if (this.enDuplicado) {
                    this.etiquetaDuplicado.setText("Producto Duplicado | REGALO");
                }
            } else {
                // Below the threshold, each field's enabled state is taken again from the user's
                // permission for that discount. This undoes a lock left by an earlier full
                // discount.
                HelperApp.configureDiscountFields(this.comodato.usuario.getPermisos().p_pedidos_descuento, this.comodato.usuario.getPermisos().descuento2, this.comodato.usuario.getPermisos().descuento3, this.comodato.usuario.getPermisos().descuento4, this.comodato.usuario.getPermisos().descuento5, this.comodato.dto1Edit, this.comodato.dto2Edit, this.comodato.dto3Edit, this.comodato.dto4Edit, this.comodato.dto5Edit);
                if (this.enDuplicado) {
                    this.etiquetaDuplicado.setText("Producto Duplicado");
                }
            }
        }
        // The price is computed from the quantity text and the current field values, so it
        // reflects any zeroing done just above.
        if (HelperApp.hasValue(this.comodato.cantidadEdit)) {
            Wizard_order_3_det_comodato comodatoActivity = this.comodato;
            TextView textView = (TextView) this.vistaRaiz.findViewById(R.id.tvPrecioFinal);
            HelperApp.updateFinalPrice(comodatoActivity, this.producto, comodatoActivity.cliente, comodatoActivity.codigoEmpresa, textView, AppUtils.parseDoubleText(comodatoActivity.cantidadEdit), comodatoActivity.bonifica1, comodatoActivity.dto1Edit, comodatoActivity.dto2Edit, comodatoActivity.dto3Edit, comodatoActivity.dto4Edit, comodatoActivity.dto5Edit);
        }
    }
}
