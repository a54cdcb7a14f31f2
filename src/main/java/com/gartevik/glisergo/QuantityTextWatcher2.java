/*
 * Runs after each edit of the return wizard's first discount field. It works on state that belongs
 * to the wizard: dtoField1 to dtoField5, the decimal counter lastIndex2 and the filters on
 * dtoField1. Permissions come from the wizard's static user. An edit that leaves the field empty
 * changes none of this.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;
import helper.PercentInputFilter;

/**
 * Watches the first discount (dtoField1) on the return wizard. It counts typed decimals, trims values above 100, and
 * above 99.99 zeroes and disables the four discount fields.
 */
public final class QuantityTextWatcher2 implements TextWatcher {
    public final Wizard_order_2_pro_p1_devolucion wizard;
    public final boolean duplicated;
    public final int position;
    public final TextView messageView;

    public QuantityTextWatcher2(Wizard_order_2_pro_p1_devolucion wizard_order_2_pro_p1_devolucion, boolean dup, TextView tv) {
        this.wizard = wizard_order_2_pro_p1_devolucion;
        this.duplicated = dup;
        // Position is always -1 here, so only the duplicated flag decides whether the label is
        // written at the two label checks below.
        this.position = -1;
        this.messageView = tv;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Clearing the field skips all handling, so the other four fields keep their current
        // values and enabled state, and lastIndex2 is left as it was.
        if (editable.length() > 0) {
            Wizard_order_2_pro_p1_devolucion wizard_order_2_pro_p1_devolucion = this.wizard;
            String text = wizard_order_2_pro_p1_devolucion.dtoField1.getText().toString();
            // A dot reported at the end resets lastIndex2 to 0, so the digits after it are
            // counted from there, and puts back the field's PercentInputFilter in place of an
            // earlier value's length cap.
            if (UiHelpers.charFromEditableEnd(editable, 1, text) == '.') {
                wizard_order_2_pro_p1_devolucion.lastIndex2 = 0;
                wizard_order_2_pro_p1_devolucion.dtoField1.setFilters(new InputFilter[]{new PercentInputFilter()});
            }
            // After a dot resets lastIndex2 to 0, this block runs on each edit while the text
            // holds a dot. For example, typing 12. raises the counter to 1, and typing 12.5 raises
            // it to 2. Typing 12.55 finds 2, so the length is capped at 5 before the counter rises
            // to 3, and a third decimal no longer fits. A negative counter skips the block.
            if (wizard_order_2_pro_p1_devolucion.lastIndex2 >= 0 && text.contains(".")) {
                if (wizard_order_2_pro_p1_devolucion.lastIndex2 == 2) {
                    InputFilter[] inputFilterArray = new InputFilter[]{new InputFilter.LengthFilter(editable.length())};
                    wizard_order_2_pro_p1_devolucion.dtoField1.setFilters(inputFilterArray);
                }
                wizard_order_2_pro_p1_devolucion.lastIndex2++;
            }
            String value = wizard_order_2_pro_p1_devolucion.dtoField1.getText().toString();
            // A lone dot cannot be parsed as a double, so the method returns before any parse and
            // leaves the other fields untouched.
            if (".".equals(value)) {
                return;
            }
            // A value over 100 is cut down by AppUtils.setTextTrimmed and read back from the
            // field. Selecting all of the text means the next key typed replaces it.
            if (Double.parseDouble(value) > 100.0) {
                AppUtils.setTextTrimmed(wizard_order_2_pro_p1_devolucion.dtoField1, 1, value, 0);
                wizard_order_2_pro_p1_devolucion.dtoField1.selectAll();
                value = wizard_order_2_pro_p1_devolucion.dtoField1.getText().toString();
            }
            double d = Double.parseDouble(value);
            int position = this.position;
            TextView textView = this.messageView;
            boolean duplicated = this.duplicated;
            // The limit is 99.99, not 100. A value of exactly 100, or one such as 99.995, counts
            // as a full discount, which zeroes and disables discounts 2 to 5.
            if (d > 99.99) {
                wizard_order_2_pro_p1_devolucion.dtoField2.setText(String.valueOf(0));
                wizard_order_2_pro_p1_devolucion.dtoField3.setText(String.valueOf(0));
                wizard_order_2_pro_p1_devolucion.dtoField4.setText(String.valueOf(0));
                wizard_order_2_pro_p1_devolucion.dtoField5.setText(String.valueOf(0));
                wizard_order_2_pro_p1_devolucion.dtoField2.setEnabled(false);
                wizard_order_2_pro_p1_devolucion.dtoField3.setEnabled(false);
                wizard_order_2_pro_p1_devolucion.dtoField4.setEnabled(false);
                wizard_order_2_pro_p1_devolucion.dtoField5.setEnabled(false);
                // At a full discount, duplicated rows get the REGALO label; the label is left
                // unchanged for other rows.
                if (duplicated || position == 1) {
                    textView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // At 99.99 or below, the fields are not locked here. Instead the five fields and
                // the user's five discount permission values are passed to
                // HelperApp.configureDiscountFields.
                HelperApp.configureDiscountFields(Wizard_order_2_pro_p1_devolucion.user.getPermisos().p_pedidos_descuento,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento2,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento3,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento4,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento5,
                        wizard_order_2_pro_p1_devolucion.dtoField1,
                        wizard_order_2_pro_p1_devolucion.dtoField2,
                        wizard_order_2_pro_p1_devolucion.dtoField3,
                        wizard_order_2_pro_p1_devolucion.dtoField4,
                        wizard_order_2_pro_p1_devolucion.dtoField5);
                if (duplicated || position == 1) {
                    textView.setText("Producto Duplicado");
                }
            }
        }
    }
}
