/*
 * Shares the counter lastIndex6 with the wizard to track decimals typed after a dot, locking the
 * field's length once two have been entered. Values are parsed with Double.parseDouble, so the
 * field must hold only digits and a dot. When duplicate is set, messageView reads "Producto
 * Duplicado", with " | REGALO" added when the discount is above 99.99. The permissions come from a
 * static user on the wizard class.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

/**
 * Watches the return wizard's fifth discount field (dtoField5). It counts decimals typed, caps the value at 100, and
 * then either zeroes and disables the four extra discounts or applies the discount rules.
 */
public final class ReturnDiscountWatcher implements TextWatcher {
    public final TextView messageView;
    public final Wizard_order_2_pro_p1_devolucion wizard;
    public final int type;
    public final boolean duplicate;

    public ReturnDiscountWatcher(Wizard_order_2_pro_p1_devolucion wizard, boolean duplicate, TextView messageView) {
        this.wizard = wizard;
        this.duplicate = duplicate;
        type = -1;
        this.messageView = messageView;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            Wizard_order_2_pro_p1_devolucion wizard = this.wizard;
            String quantityStr = wizard.dtoField5.getText().toString();
            char c = UiHelpers.charFromEditableEnd(s, 1, quantityStr);
            // Unlike the other two watchers, a new dot here only resets the counter and leaves the
            // field's filters as they are.
            if(c == '.') {
                wizard.lastIndex6 = 0;
            }

            if (wizard.lastIndex6 >= 0 && quantityStr.contains(".")) {
                if (wizard.lastIndex6 == 2) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(s.length());
                    wizard.dtoField5.setFilters(filterArray);
                }

                wizard.lastIndex6++;
            }

            String discountStr = wizard.dtoField5.getText().toString();
            // A lone dot returns before parsing, since Double.parseDouble(".") throws
            // NumberFormatException.
            if (".".equals(discountStr)) {
                return;
            }
            double discount;
            // Above 100 the text is cut by AppUtils.setTextTrimmed and selected, then read again,
            // so the checks below use the shortened value.
            if((discount = Double.parseDouble(discountStr)) > 100) {
                AppUtils.setTextTrimmed(wizard.dtoField5, 1, discountStr, 0);
                wizard.dtoField5.selectAll();
                discountStr = wizard.dtoField5.getText().toString();
            }

            discount = Double.parseDouble(discountStr);
            int type = this.type;
            TextView messageView = this.messageView;
            boolean duplicate = this.duplicate;
            // Above 99.99, for example at 100, the four other discount fields are set to 0 and
            // disabled.
            if(discount > 99.99) {
                wizard.dtoField1.setText(String.valueOf(0));
                wizard.dtoField2.setText(String.valueOf(0));
                wizard.dtoField3.setText(String.valueOf(0));
                wizard.dtoField4.setText(String.valueOf(0));
                wizard.dtoField1.setEnabled(false);
                wizard.dtoField2.setEnabled(false);
                wizard.dtoField3.setEnabled(false);
                wizard.dtoField4.setEnabled(false);
                if(duplicate || type == 1) {
                    String message = "Producto Duplicado | REGALO";
                    messageView.setText(message);
                }
            } else {
                // At or below 99.99 the five fields are reconfigured from the static user's five
                // discount permissions.
                HelperApp.configureDiscountFields(Wizard_order_2_pro_p1_devolucion.user.getPermisos().p_pedidos_descuento,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento2,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento3,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento4,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento5, wizard.dtoField1, wizard.dtoField2, wizard.dtoField3, wizard.dtoField4, wizard.dtoField5);
                if(duplicate || type == 1) {
                    String message = "Producto Duplicado";
                    messageView.setText(message);
                }
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
