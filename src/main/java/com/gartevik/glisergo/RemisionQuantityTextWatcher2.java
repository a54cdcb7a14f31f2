/*
 * Watches the second discount field of a Wizard_order_3_det_remision screen and follows the same
 * logic as the first-discount watcher. The screen's dto2FieldIndex counter drives a length cap
 * after the decimal point, and values above 99.99 zero and lock the other four fields. The final
 * price in tvPrecioFinal of rootView is refreshed whenever a quantity is present. Only the
 * duplicated flag decides which message goes to messageView.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import helper.HelperApp;

import modelos.ProductMinModel;

/**
 * TextWatcher for the discount 2 field in the remission wizard.
 * Limits the input to two decimals, caps the value at 100, and updates
 * the final price.
 */
public final class RemisionQuantityTextWatcher2 implements TextWatcher {
    public final boolean duplicated;
    public final TextView messageView;
    public final Wizard_order_3_det_remision screen;
    public final ProductMinModel product;
    public final View rootView;

    public RemisionQuantityTextWatcher2(Wizard_order_3_det_remision screen, boolean duplicated, TextView messageView, ProductMinModel product, View rootView) {
        this.screen = screen;
        this.duplicated = duplicated;
        this.messageView = messageView;
        this.product = product;
        this.rootView = rootView;
    }

    /**
     * The counter works as in the first discount field: "12." resets it and lifts an earlier
     * length cap (the field has no filter of its own), "12.5" brings it to 2, and "12.50" caps
     * the length at 5.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        Wizard_order_3_det_remision screen = this.screen;
        // Only the checks inside need text; clearing the field still reaches the price update at
        // the end.
        if (editable.length() > 0) {
            String dto2Raw = screen.dto2Input.getText().toString();
            if (adaptadores.UiHelpers.charFromEditableEnd(editable, 1, dto2Raw) == '.') {
                screen.dto2FieldIndex = 0;
                screen.dto2Input.setFilters(new InputFilter[0]);
            }
            if (screen.dto2FieldIndex >= 0 && dto2Raw.contains(".")) {
                if (screen.dto2FieldIndex == 2) {
                    InputFilter[] inputFilterArr = new InputFilter[1];
                    inputFilterArr[0] = new InputFilter.LengthFilter(editable.length());
                    screen.dto2Input.setFilters(inputFilterArr);
                }
                screen.dto2FieldIndex++;
            }
            String dto2Str = screen.dto2Input.getText().toString();
            // A lone dot becomes an empty field and "0", because Double.parseDouble below rejects
            // "." and nothing here catches the exception.
            if (dto2Str.equals(".")) {
                screen.dto2Input.setText("");
                dto2Str = "0";
            }
            // Parsing here uses Double.parseDouble directly, so the text must already be a plain
            // number. Above 100 the field is rewritten by AppUtils.setTextTrimmed, selected so
            // that the next keystroke replaces it, and re-read.
            if (Double.parseDouble(dto2Str) > 100.0d) {
                AppUtils.setTextTrimmed(screen.dto2Input, 1, dto2Str, 0);
                screen.dto2Input.selectAll();
                dto2Str = screen.dto2Input.getText().toString();
            }
            // At 100, fields 1, 3, 4 and 5 are zeroed and disabled; at 99.99 or less the else
            // branch runs instead.
            if (Double.parseDouble(dto2Str) > 99.99d) {
                screen.dto1Input.setText(String.valueOf(0));
                screen.dto3Input.setText(String.valueOf(0));
                screen.dto4Input.setText(String.valueOf(0));
                screen.dto5Input.setText(String.valueOf(0));
                screen.dto1Input.setEnabled(false);
                screen.dto3Input.setEnabled(false);
                screen.dto4Input.setEnabled(false);
                screen.dto5Input.setEnabled(false);
                if (this.duplicated) {
                    this.messageView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // This branch calls no setEnabled itself; whether fields locked by an earlier 100
                // come back depends on configureDiscountFields and the user's permissions.
                HelperApp.configureDiscountFields(screen.user.getPermisos().p_pedidos_descuento, screen.user.getPermisos().descuento2, screen.user.getPermisos().descuento3, screen.user.getPermisos().descuento4, screen.user.getPermisos().descuento5, screen.dto1Input, screen.dto2Input, screen.dto3Input, screen.dto4Input, screen.dto5Input);
                if (this.duplicated) {
                    this.messageView.setText("Producto Duplicado");
                }
            }
        }
        // screen2 is the same object as screen; the price uses the parsed quantity, bonusPercent
        // and all five discount inputs.
        if (HelperApp.hasValue(screen.quantityInput)) {
            Wizard_order_3_det_remision screen2 = this.screen;
            HelperApp.updateFinalPrice(screen2, this.product, screen2.client, screen2.companyId, (TextView) this.rootView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(screen2.quantityInput), screen2.bonusPercent, screen2.dto1Input, screen2.dto2Input, screen2.dto3Input, screen2.dto4Input, screen2.dto5Input);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
