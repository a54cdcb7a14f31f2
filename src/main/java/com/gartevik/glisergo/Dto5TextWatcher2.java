/*
 * Watches the fifth discount field of the comodato detail screen. After each change it updates
 * owner.focusDto5 and the field's input filters to limit digits after the decimal point. It caps
 * values above 100, and a value above 99.99 zeroes and locks the other four discount fields.
 * Finally it recomputes the final price whenever the quantity field has a value. The watcher
 * shares its state with the owner screen through focusDto5, the dto fields and the permissions it
 * reads.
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

/**
 * Handles input in the dto5 field: tracks the decimal part, clamps values above 100, zeroes and
 * disables the other dto fields when the value exceeds 99.99 (showing a "REGALO" message) and
 * triggers the price refresh.
 */
public final class Dto5TextWatcher2 implements TextWatcher {
    public final Wizard_order_3_det_comodato owner;
    /**
     * When true, the message line reports the product as a duplicate, with " | REGALO" added at
     * full discount.
     */
    public final boolean duplicate;
    public final TextView messageView;
    public final ProductMinModel product;
    public final View rootView;

    public Dto5TextWatcher2(Wizard_order_3_det_comodato owner, boolean duplicate, TextView messageView,
                     ProductMinModel product, View rootView) {
        this.owner = owner;
        this.duplicate = duplicate;
        this.messageView = messageView;
        this.product = product;
        this.rootView = rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Unused.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unused.
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            String textChanged = owner.dto5Edit.getText().toString();
            char char1 = UiHelpers.charFromEditableEnd(s, 1, textChanged);
            // A trailing '.' resets focusDto5 to 0 and puts the field's DecimalInputFilter back in
            // place of an earlier length lock.
            if(char1 =='.'){
                owner.focusDto5 = 0;
                owner.dto5Edit.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            // Once a '.' has reset the counter, every later change bumps it. The change made while
            // it equals 2 fixes the maximum length at the current length. Typing "12." makes it 1,
            // "12.5" makes it 2, and "12.55" locks the field at 5 characters and makes it 3.
            if (owner.focusDto5 >= 0 && textChanged.contains(".")) {
                if(owner.focusDto5==2) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(s.length());
                    owner.dto5Edit.setFilters(filterArray);
                }
                owner.focusDto5++;
            }
            textChanged = owner.dto5Edit.getText().toString();
            // A lone "." is treated as "0" so that Double.parseDouble does not throw on it.
            if (".".equals(textChanged)) {
                textChanged = "0";
            }
            // Only values strictly above 100 are rewritten. The text is read again afterwards
            // because the rewritten value, not the typed one, drives the check below.
            if (Double.parseDouble(textChanged)  > 100) {
                AppUtils.setTextTrimmed(owner.dto5Edit, 1, textChanged, 0);
                owner.dto5Edit.selectAll();
                textChanged = owner.dto5Edit.getText().toString();
            }
            double parseado1 = Double.parseDouble(textChanged);
            // Exactly 100 passes the cap above but exceeds 99.99, so it still zeroes and disables
            // dto1 to dto4. 99.99 instead goes to the permission-based setup of the fields.
            if( parseado1 > 99.99){
                owner.dto1Edit.setText(String.valueOf(0));
                owner.dto2Edit.setText(String.valueOf(0));
                owner.dto3Edit.setText(String.valueOf(0));
                owner.dto4Edit.setText(String.valueOf(0));
                owner.dto1Edit.setEnabled(false);
                owner.dto2Edit.setEnabled(false);
                owner.dto3Edit.setEnabled(false);
                owner.dto4Edit.setEnabled(false);
                if(duplicate){
                    messageView.setText("Producto Duplicado | REGALO");
                }
            }else {
                // Below the threshold, the enabled state of the discount fields is rebuilt from
                // the user's five discount permissions. This undoes the lock from an earlier full
                // discount.
                HelperApp.configureDiscountFields(owner.usuario.getPermisos().p_pedidos_descuento,
                        owner.usuario.getPermisos().descuento2, owner.usuario.getPermisos().descuento3,
                        owner.usuario.getPermisos().descuento4, owner.usuario.getPermisos().descuento5,
                        owner.dto1Edit, owner.dto2Edit, owner.dto3Edit,
                        owner.dto4Edit, owner.dto5Edit);
                if(duplicate){
                    messageView.setText("Producto Duplicado");
                }
            }
        }
        // This runs even when the field was just emptied, so clearing dto5 still refreshes the
        // price if a quantity is present.
        boolean isnum = HelperApp.hasValue(owner.cantidadEdit);
        if (isnum) {
            double cantidad = AppUtils.parseDoubleText(owner.cantidadEdit);
            TextView tvItemPrecioFinal = rootView.findViewById(R.id.tvPrecioFinal);
            HelperApp.updateFinalPrice(owner, product, owner.cliente, owner.codigoEmpresa,
                    tvItemPrecioFinal, cantidad, owner.bonifica1,
                    owner.dto1Edit, owner.dto2Edit, owner.dto3Edit,
                    owner.dto4Edit, owner.dto5Edit);
        }
    }
}
