/*
 * TextWatcher on dtoField4 of the devolucion wizard that limits decimals and enforces a maximum of
 * 100. It counts changes after a '.' in wizard.lastIndex5 and locks the field length with a
 * LengthFilter at the second one. A value above 99.99 zeroes and disables fields 1, 2, 3 and 5; a
 * lower value reapplies the user's discount permissions to all five fields. The label switches
 * between "Producto Duplicado" and its REGALO variant only when hasFlag is true.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.TextView;

import adaptadores.UiHelpers;

import helper.HelperApp;

// Valida el descuento 4: lo limita a 100 y, si supera 99.99, anula y bloquea los demás descuentos.
public final class DevolucionQuantityWatcher implements TextWatcher {

    public final Wizard_order_2_pro_p1_devolucion wizard;
    public final boolean hasFlag;
    public final int mode;
    public final TextView label;

    public DevolucionQuantityWatcher(Wizard_order_2_pro_p1_devolucion wizard, boolean flag, TextView label) {
        this.wizard = wizard;
        this.hasFlag = flag;
        this.mode = -1;
        this.label = label;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            String texto = wizard.dtoField4.getText().toString();
            char onchar = UiHelpers.charFromEditableEnd(s, 1, texto);
            // A '.' as the checked character resets lastIndex5 to 0.
            if (onchar == '.') {
                wizard.lastIndex5 = 0;
            }

            // A negative lastIndex5 turns decimal counting off. Otherwise each change while the
            // text holds a '.' adds one: "5." takes the counter to 1, "5.2" to 2, and "5.25" finds
            // 2, locks the field at length 4 and moves the counter to 3.
            if (wizard.lastIndex5 >= 0) {
                if (texto.contains(".")) {
                    if (wizard.lastIndex5 == 2) {
                        wizard.dtoField4.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(s.length())});
                    }
                    wizard.lastIndex5 = wizard.lastIndex5 + 1;
                }
            }

            String novaal = wizard.dtoField4.getText().toString();
            // Double.parseDouble would throw NumberFormatException on a lone ".", so the method
            // stops here.
            if (".".equals(novaal)) {
                return;
            }
            // A lone "." is left as an empty field is. Values over 100 are
            // trimmed and fully selected, so the next digit replaces them.
            if (Double.parseDouble(novaal) > 100) {
                AppUtils.setTextTrimmed(wizard.dtoField4, 1, novaal, 0);
                wizard.dtoField4.selectAll();
                // The field is reread after trimming so that val reflects what it now shows.
                novaal = wizard.dtoField4.getText().toString();
            }
            double val = Double.parseDouble(novaal);

            // The threshold is 99.99, so a value of 100 (reached after the cap) disables the other
            // discounts, while 99.99 keeps them under permission control.
            if (val > 99.99) {
                wizard.dtoField1.setText(String.valueOf(0));
                wizard.dtoField2.setText(String.valueOf(0));
                wizard.dtoField3.setText(String.valueOf(0));
                wizard.dtoField5.setText(String.valueOf(0));
                wizard.dtoField1.setEnabled(false);
                wizard.dtoField2.setEnabled(false);
                wizard.dtoField3.setEnabled(false);
                wizard.dtoField5.setEnabled(false);
                // The REGALO suffix marks this full-discount case on the label.
                if (hasFlag || mode == 1) {
                    label.setText("Producto Duplicado | REGALO");
                }
            } else {
                // Otherwise all five fields are configured from the user's discount
                // settings.
                HelperApp.configureDiscountFields(
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().p_pedidos_descuento,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento2,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento3,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento4,
                        Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento5,
                        wizard.dtoField1, wizard.dtoField2, wizard.dtoField3,
                        wizard.dtoField4, wizard.dtoField5);
                if (hasFlag || mode == 1) {
                    label.setText("Producto Duplicado");
                }
            }
        }
    }
}
