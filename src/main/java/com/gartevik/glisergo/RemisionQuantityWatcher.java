/*
 * Reacts to edits of a remision order line's fourth discount field, dto4Input. It counts digits
 * after the decimal point to lock the field length, then caps the value. Above 99.99 it zeroes and
 * disables discount fields 1, 2, 3 and 5. Otherwise it passes all five fields back through the
 * user's discount permissions. Finally it recalculates the final price whenever the quantity field
 * has a value.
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

public final class RemisionQuantityWatcher implements TextWatcher {

    public final Wizard_order_3_det_remision wizard;
    public final boolean showDuplicateMsg;
    public final TextView messageView;
    public final ProductMinModel product;
    public final View rootView;

    public RemisionQuantityWatcher(Wizard_order_3_det_remision wizard,
                                   boolean showDuplicateMsg,
                                   TextView messageView,
                                   ProductMinModel product,
                                   View rootView) {
        this.wizard = wizard;
        this.showDuplicateMsg = showDuplicateMsg;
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
        Wizard_order_3_det_remision w = wizard;
        if (s.length() > 0) {
            String currentText = w.dto4Input.getText().toString();

            // Once two digits follow the decimal point, lock the field length.
            if (UiHelpers.charFromEditableEnd(s, 1, currentText) == '.') {
                // Only the digit counter restarts on a detected point; the field keeps its filters
                // until the two-digit lock below replaces them.
                w.dto4FieldIndex = 0;
            }
            if ( w.dto4FieldIndex >= 0 && currentText.contains(".")) {
                if (w.dto4FieldIndex == 2) {
                    InputFilter[] inputFilterArray = new InputFilter[] {
                            new InputFilter.LengthFilter(s.length())
                    };
                    w.dto4Input.setFilters(inputFilterArray);
                }
                w.dto4FieldIndex++;
            }
        }

        if (s.length() > 0)    {
            String dto4Text = w.dto4Input.getText().toString();
            // A lone point is treated as zero for parsing but stays in the field as typed.
            if (".".equals(dto4Text)) {
                dto4Text = "0";
            }
            // Double.parseDouble throws NumberFormatException on text it cannot read, so the
            // field's content must stay numeric.
            double symbolX = Double.parseDouble(dto4Text);
            // Values over 100 are rewritten by setTextTrimmed, selected and read again before the
            // full-discount check.
            if(symbolX > 100) {
                AppUtils.setTextTrimmed(w.dto4Input, 1, dto4Text, 0);
                w.dto4Input.selectAll();
                dto4Text = w.dto4Input.getText().toString();
            }
            double dtoVal = Double.parseDouble(dto4Text);
            if (dtoVal > 99.99) {
                w.dto1Input.setText(String.valueOf(0));
                w.dto2Input.setText(String.valueOf(0));
                w.dto3Input.setText(String.valueOf(0));
                w.dto5Input.setText(String.valueOf(0));

                w.dto1Input.setEnabled(false);
                w.dto2Input.setEnabled(false);
                w.dto3Input.setEnabled(false);
                w.dto5Input.setEnabled(false);

                if(showDuplicateMsg) {
                    messageView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // Below the threshold, the five fields go to configureDiscountFields together with
                // the user's permission flags, p_pedidos_descuento and descuento2 to descuento5.
                HelperApp.configureDiscountFields(
                        w.user.getPermisos().p_pedidos_descuento,
                        w.user.getPermisos().descuento2,
                        w.user.getPermisos().descuento3,
                        w.user.getPermisos().descuento4,
                        w.user.getPermisos().descuento5,
                        w.dto1Input, w.dto2Input, w.dto3Input, w.dto4Input, w.dto5Input
                );
                if(showDuplicateMsg) {
                    messageView.setText("Producto Duplicado");
                }
            }
        }

        // This runs whether or not s is empty; the wizard itself is passed as the Context, along
        // with its bonusPercent.
        if(HelperApp.hasValue(w.quantityInput)) {
            TextView priceView =
                    (TextView) rootView.findViewById(R.id.tvPrecioFinal);
            HelperApp.updateFinalPrice(
                    w,
                    product,
                    w.client,
                    w.companyId,
                    priceView,
                    AppUtils.parseDoubleText(w.quantityInput),
                    w.bonusPercent,
                    w.dto1Input,
                    w.dto2Input,
                    w.dto3Input,
                    w.dto4Input,
                    w.dto5Input
            );
        }
    }
}
