/*
 * Watches the text of dtoField2 in the devolución wizard. It tracks typed decimal digits in
 * wizard.lastIndex3 and cuts back values above 100. A value over 99.99 sets discount fields 1, 3,
 * 4 and 5 to 0 and disables them. Any lower value lets HelperApp.configureDiscountFields set all
 * five fields from the user's permissions. When isDuplicate is set, message shows the duplicate
 * label, with " | REGALO" appended at the top value.
 */
package com.gartevik.glisergo;

import android.text.InputFilter;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

// Listener de texto del campo de descuento: limita los decimales y el valor a 100;
// por encima de 99.99 anula y deshabilita los demás descuentos.
public final class DuplicateDiscountWatcher implements android.text.TextWatcher {
    public final Wizard_order_2_pro_p1_devolucion wizard;
    public final boolean isDuplicate;
    public final int mode;
    public final TextView message;

    public DuplicateDiscountWatcher(Wizard_order_2_pro_p1_devolucion w, boolean dup, TextView msg) {
        this.wizard = w; this.isDuplicate = dup; this.mode = -1; this.message = msg;
    }

    @Override public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
    @Override public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override public final void afterTextChanged(android.text.Editable editable) {
        // An empty field exits early, which also keeps parseDouble below from throwing on "".
        if (editable.length() <= 0) return;
        final Wizard_order_2_pro_p1_devolucion wizard = this.wizard;
        String sCadena = wizard.dtoField2.getText().toString();
        // When charFromEditableEnd reports '.', lastIndex3 restarts at 0. Each change with a '.'
        // in the text then adds one, and the change seen at count 2 pins the length filter to the
        // current length. For example, the counter becomes 1 after the point, 2 after the next
        // digit, and the following digit locks the field at that length.
        if (UiHelpers.charFromEditableEnd(editable, 1, sCadena) == '.') wizard.lastIndex3 = 0;
        if (wizard.lastIndex3 >= 0 && sCadena.contains(".")) {
            if (wizard.lastIndex3 == 2) wizard.dtoField2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
            wizard.lastIndex3++;
        }
        sCadena = wizard.dtoField2.getText().toString();
        // A lone "." would make parseDouble throw, so the method returns before parsing.
        if (".".equals(sCadena)) return;
        if (Double.parseDouble(sCadena) > 100) {
            // Text above 100 is shortened by AppUtils.setTextTrimmed and selected, then read again
            // so that discountValue reflects the trimmed text rather than the typed one.
            AppUtils.setTextTrimmed(wizard.dtoField2, 1, sCadena, 0);
            wizard.dtoField2.selectAll();
            sCadena = wizard.dtoField2.getText().toString();
        }
        final double discountValue = Double.parseDouble(sCadena);
        final int mode = this.mode;
        final TextView message = this.message;
        final boolean dup = this.isDuplicate;
        // Only values above 99.99 disable the other fields; exactly 99.99 still takes the
        // permission-based branch.
        if (discountValue > 99.99) {
            wizard.dtoField1.setText(String.valueOf(0)); wizard.dtoField3.setText(String.valueOf(0));
            wizard.dtoField4.setText(String.valueOf(0)); wizard.dtoField5.setText(String.valueOf(0));
            wizard.dtoField1.setEnabled(false); wizard.dtoField3.setEnabled(false);
            wizard.dtoField4.setEnabled(false); wizard.dtoField5.setEnabled(false);
            if (dup || mode == 1) message.setText("Producto Duplicado | REGALO");
        } else {
            HelperApp.configureDiscountFields(Wizard_order_2_pro_p1_devolucion.user.getPermisos().p_pedidos_descuento, Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento2, Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento3, Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento4, Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento5, wizard.dtoField1, wizard.dtoField2, wizard.dtoField3, wizard.dtoField4, wizard.dtoField5);
            if (dup || mode == 1) message.setText("Producto Duplicado");
        }
    }
}
