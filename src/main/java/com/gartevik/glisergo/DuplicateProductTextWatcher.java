/*
 * Handles changes tied to the remision detail screen's fifth discount field, dto5Input. It limits
 * decimals to two after the point and trims values over 100. At full discount (over 99.99) it
 * zeroes and disables the other four discount fields; otherwise it restores them according to the
 * user's discount permissions. It optionally labels the product as a duplicate. When the quantity
 * field has a value, the final price in tvPrecioFinal is then recalculated.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import helper.HelperApp;

import modelos.ProductMinModel;

public final class DuplicateProductTextWatcher implements TextWatcher {
    public final Wizard_order_3_det_remision screen;
    /**
     * When false, messageView is never written.
     */
    public final boolean showDuplicateMessage;
    public final TextView messageView;
    public final ProductMinModel product;
    public final View rootView;

    @Override
    public final void afterTextChanged(Editable editable) {
        // Empty text skips all discount handling, but the price recalculation below still runs.
        if (editable.length() > 0) {
            Wizard_order_3_det_remision wizard_order_3_det_remision = this.screen;
            String dto5Text = wizard_order_3_det_remision.dto5Input.getText().toString();
            // A trailing '.' restarts the counter at 0, so digits typed after the point can be
            // counted, and lifts an earlier length lock (the field has no filter of its own).
            if (UiHelpers.charFromEditableEnd(editable, 1, dto5Text) == '.') {
                wizard_order_3_det_remision.dto5FieldIndex = 0;
                wizard_order_3_det_remision.dto5Input.setFilters(new InputFilter[0]);
            }
            // dto5FieldIndex counts changes since the point was typed, and at 2 the field is
            // locked to its current length. For example, typing "12." makes it 1, "12.5" makes it
            // 2, and "12.50" locks the length at 5. A negative counter turns this counting off.
            if (wizard_order_3_det_remision.dto5FieldIndex >= 0 && dto5Text.contains(".")) {
                int fieldIndex = wizard_order_3_det_remision.dto5FieldIndex;
                if (fieldIndex == 2) {
                    wizard_order_3_det_remision.dto5Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                }
                wizard_order_3_det_remision.dto5FieldIndex = fieldIndex + 1;
            }
            String dto5Value = wizard_order_3_det_remision.dto5Input.getText().toString();
            // A lone "." would make Double.parseDouble throw, so it is read as 0.
            if (".".equals(dto5Value)) {
                dto5Value = "0";
            }
            // A value over 100 is trimmed through AppUtils.setTextTrimmed and selected, so the
            // next keystroke replaces it. The value is then reread for the check below.
            if (Double.parseDouble(dto5Value) > 100.0d) {
                AppUtils.setTextTrimmed(wizard_order_3_det_remision.dto5Input, 1, dto5Value, 0);
                wizard_order_3_det_remision.dto5Input.selectAll();
                dto5Value = wizard_order_3_det_remision.dto5Input.getText().toString();
            }
            // With at most two decimals, only 100 passes this test. The other discount fields are
            // then forced to 0 and disabled.
            if (Double.parseDouble(dto5Value) > 99.99d) {
                wizard_order_3_det_remision.dto1Input.setText(String.valueOf(0));
                wizard_order_3_det_remision.dto2Input.setText(String.valueOf(0));
                wizard_order_3_det_remision.dto3Input.setText(String.valueOf(0));
                wizard_order_3_det_remision.dto4Input.setText(String.valueOf(0));
                wizard_order_3_det_remision.dto1Input.setEnabled(false);
                wizard_order_3_det_remision.dto2Input.setEnabled(false);
                wizard_order_3_det_remision.dto3Input.setEnabled(false);
                wizard_order_3_det_remision.dto4Input.setEnabled(false);
                if (this.showDuplicateMessage) {
                    this.messageView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // Below full discount, each of the five fields is configured from the user's
                // matching permission flags.
                HelperApp.configureDiscountFields(wizard_order_3_det_remision.user.getPermisos().p_pedidos_descuento, wizard_order_3_det_remision.user.getPermisos().descuento2, wizard_order_3_det_remision.user.getPermisos().descuento3, wizard_order_3_det_remision.user.getPermisos().descuento4, wizard_order_3_det_remision.user.getPermisos().descuento5, wizard_order_3_det_remision.dto1Input, wizard_order_3_det_remision.dto2Input, wizard_order_3_det_remision.dto3Input, wizard_order_3_det_remision.dto4Input, wizard_order_3_det_remision.dto5Input);
                if (this.showDuplicateMessage) {
                    this.messageView.setText("Producto Duplicado");
                }
            }
        }
        // Runs after every change, including one that empties the field.
        if (HelperApp.hasValue(this.screen.quantityInput)) {
            Wizard_order_3_det_remision remision = this.screen;
            HelperApp.updateFinalPrice(remision, this.product, remision.client, remision.companyId, (TextView) this.rootView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(remision.quantityInput), remision.bonusPercent, remision.dto1Input, remision.dto2Input, remision.dto3Input, remision.dto4Input, remision.dto5Input);
        }
    }

    public DuplicateProductTextWatcher(Wizard_order_3_det_remision wizard_order_3_det_remision, boolean showDuplicateMessage, TextView textView, ProductMinModel productMinModel, View view) {
        this.screen = wizard_order_3_det_remision;
        this.showDuplicateMessage = showDuplicateMessage;
        this.messageView = textView;
        this.product = productMinModel;
        this.rootView = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
