package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

/**
 * Watches priceEdit on the return wizard. It counts typed decimals, trims values above 100, and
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
        // position is fixed at -1, so only the duplicated flag decides the duplicate label.
        this.position = -1;
        this.messageView = tv;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Cleared text is skipped entirely, and no counter or discount field changes.
        if (editable.length() > 0) {
            Wizard_order_2_pro_p1_devolucion wizard_order_2_pro_p1_devolucion = this.wizard;
            String text = wizard_order_2_pro_p1_devolucion.priceEdit.getText().toString();
            // A dot reported at the end resets decimalCount to 0, so the digits after it are
            // counted from there.
            if (UiHelpers.charFromEditableEnd(editable, 1, text) == '.') {
                wizard_order_2_pro_p1_devolucion.decimalCount = 0;
            }
            if (wizard_order_2_pro_p1_devolucion.decimalCount >= 0 && text.contains(".")) {
                // At two decimals the length cap is set to the current length, which blocks a
                // third. Example: "5." gives 1, "5.2" gives 2, and "5.25" locks the field at 4
                // characters.
                if (wizard_order_2_pro_p1_devolucion.decimalCount == 2) {
                    InputFilter[] inputFilterArray = new InputFilter[]{new InputFilter.LengthFilter(editable.length())};
                    wizard_order_2_pro_p1_devolucion.priceEdit.setFilters(inputFilterArray);
                }
                wizard_order_2_pro_p1_devolucion.decimalCount++;
            }
            String value = wizard_order_2_pro_p1_devolucion.priceEdit.getText().toString();
            // Above 100 the text is trimmed and reread, then selected so the next keystroke
            // replaces it.
            if (Double.parseDouble(value) > 100.0) {
                AppUtils.setTextTrimmed(wizard_order_2_pro_p1_devolucion.priceEdit, 1, value, 0);
                wizard_order_2_pro_p1_devolucion.priceEdit.selectAll();
                value = wizard_order_2_pro_p1_devolucion.priceEdit.getText().toString();
            }
            double d = Double.parseDouble(value);
            int position = this.position;
            TextView textView = this.messageView;
            boolean duplicated = this.duplicated;
            // Above 99.99 all four discount fields are set to 0 and locked against editing.
            if (d > 99.99) {
                wizard_order_2_pro_p1_devolucion.discount1Text.setText(String.valueOf(0));
                wizard_order_2_pro_p1_devolucion.discount2Text.setText(String.valueOf(0));
                wizard_order_2_pro_p1_devolucion.discount3Text.setText(String.valueOf(0));
                wizard_order_2_pro_p1_devolucion.discount4Text.setText(String.valueOf(0));
                wizard_order_2_pro_p1_devolucion.discount1Text.setEnabled(false);
                wizard_order_2_pro_p1_devolucion.discount2Text.setEnabled(false);
                wizard_order_2_pro_p1_devolucion.discount3Text.setEnabled(false);
                wizard_order_2_pro_p1_devolucion.discount4Text.setEnabled(false);
                // The label marks a duplicate line, with REGALO added in this no-discount case.
                if (duplicated || position == 1) {
                    textView.setText("Producto Duplicado | REGALO");
                }
            } else {
                // Otherwise applyDiscounts gets the user's auxiliary discount values together with
                // the price field and the four discount fields.
                HelperApp.applyDiscounts(Wizard_order_2_pro_p1_devolucion.user.getAuxiliar().p_pedidos_descuento,
                        Wizard_order_2_pro_p1_devolucion.user.getAuxiliar().descuento2,
                        Wizard_order_2_pro_p1_devolucion.user.getAuxiliar().descuento3,
                        Wizard_order_2_pro_p1_devolucion.user.getAuxiliar().descuento4,
                        Wizard_order_2_pro_p1_devolucion.user.getAuxiliar().descuento5,
                        wizard_order_2_pro_p1_devolucion.priceEdit,
                        wizard_order_2_pro_p1_devolucion.discount1Text,
                        wizard_order_2_pro_p1_devolucion.discount2Text,
                        wizard_order_2_pro_p1_devolucion.discount3Text,
                        wizard_order_2_pro_p1_devolucion.discount4Text);
                if (duplicated || position == 1) {
                    textView.setText("Producto Duplicado");
                }
            }
        }
    }
}
