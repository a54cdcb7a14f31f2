/*
 * Watches text edits and keeps the third discount field, dto3Edit, consistent. The focusDto3
 * counter is shared with the activity and, together with input filters, limits decimal entry. The
 * watcher caps values above 100 and, above 99.99, zeroes and disables the other four discount
 * fields, otherwise handing their state to configureDiscountFields. When a quantity is present, it
 * finally recomputes the price shown in tvPrecioFinal. The duplicate flag only changes the label
 * written to priceView.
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

public final class QuantityTextWatcher6 implements TextWatcher {
    public final Wizard_order_3_det_comodato detailActivity;
    public final boolean duplicate;
    public final TextView priceView;

    public final ProductMinModel product;
    public final View rootView;

    public QuantityTextWatcher6(Wizard_order_3_det_comodato detailActivity, boolean duplicate, TextView priceView, ProductMinModel product, View rootView) {
        this.detailActivity = detailActivity;
        this.duplicate = duplicate;
        this.priceView = priceView;
        this.product = product;
        this.rootView = rootView;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable editable) {
        // An empty editable skips the discount handling, but the price update below still runs.
        if (editable.length() > 0) {
            String dto3Text = detailActivity.dto3Edit.getText().toString();

            // When the character from UiHelpers.charFromEditableEnd is '.', the counter restarts
            // at 0 and a DecimalInputFilter replaces any filters on dto3Edit.
            char lastEditedChar = UiHelpers.charFromEditableEnd(editable, 1, dto3Text);
            if (lastEditedChar == '.') {
                detailActivity.focusDto3 = 0;
                detailActivity.dto3Edit.setFilters(new InputFilter[]{new helper.DecimalInputFilter()});
            }
            // once two decimals are typed, lock the field length
            if (detailActivity.focusDto3 > -1 && dto3Text.contains(".")) {
                if (detailActivity.focusDto3 == 2) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(editable.length());
                    detailActivity.dto3Edit.setFilters(filterArray);
                }
                detailActivity.focusDto3 = detailActivity.focusDto3 + 1;
            }

            String text = detailActivity.dto3Edit.getText().toString();
            // A lone "." becomes "0" because Double.parseDouble(".") throws NumberFormatException.
            if (".".equals(text)) {
                text = "0";
            }

            // Values above 100 are passed to AppUtils.setTextTrimmed and then selected, so the
            // next keystroke overwrites them.
            if (Double.parseDouble(text) > 100) {
                AppUtils.setTextTrimmed(detailActivity.dto3Edit, 1, text, 0);
                detailActivity.dto3Edit.selectAll();
            }

            // The text is read again because the call above may have changed it.
            text = detailActivity.dto3Edit.getText().toString();
            if (".".equals(text)) {
                text = "0";
            }
            TextView textView = priceView;
            // Any value above 99.99, such as 100, zeroes fields 1, 2, 4 and 5 and disables them,
            // so only dto3Edit stays editable.
            if (Double.parseDouble(text) > 99.99) {
                detailActivity.dto1Edit.setText(String.valueOf(0));
                detailActivity.dto2Edit.setText(String.valueOf(0));
                detailActivity.dto4Edit.setText(String.valueOf(0));
                detailActivity.dto5Edit.setText(String.valueOf(0));

                detailActivity.dto1Edit.setEnabled(false);
                detailActivity.dto2Edit.setEnabled(false);
                detailActivity.dto4Edit.setEnabled(false);
                detailActivity.dto5Edit.setEnabled(false);

                if (duplicate) {
                    textView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // At or below 99.99, the state of the five fields is left to
                // configureDiscountFields, driven by the user's five permission values.
                HelperApp.configureDiscountFields(detailActivity.usuario.getPermisos().p_pedidos_descuento,
                        detailActivity.usuario.getPermisos().descuento2,
                        detailActivity.usuario.getPermisos().descuento3,
                        detailActivity.usuario.getPermisos().descuento4,
                        detailActivity.usuario.getPermisos().descuento5,
                        detailActivity.dto1Edit,
                        detailActivity.dto2Edit,
                        detailActivity.dto3Edit,
                        detailActivity.dto4Edit,
                        detailActivity.dto5Edit);

                if (duplicate) {
                    textView.setText("Producto Duplicado");
                }
            }
        }

        // The price is recomputed only when cantidadEdit has a value, using its parsed quantity,
        // bonifica1 and all five discount fields.
        if (HelperApp.hasValue(detailActivity.cantidadEdit)) {
            HelperApp.updateFinalPrice(detailActivity,
                    product,
                    detailActivity.cliente,
                    detailActivity.codigoEmpresa,
                    (TextView) rootView.findViewById(R.id.tvPrecioFinal),
                    AppUtils.parseDoubleText(detailActivity.cantidadEdit),
                    detailActivity.bonifica1,
                    detailActivity.dto1Edit,
                    detailActivity.dto2Edit,
                    detailActivity.dto3Edit,
                    detailActivity.dto4Edit,
                    detailActivity.dto5Edit);
        }
    }
}
