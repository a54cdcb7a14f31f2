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
        // mode is always -1 here, so only hasFlag decides whether the label changes.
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
            String texto = wizard.dtoEdit4.getText().toString();
            char onchar = UiHelpers.charFromEditableEnd(s, 1, texto);
            // A '.' as the checked character resets dto4DecimalIndex to 0.
            if (onchar == '.') {
                wizard.dto4DecimalIndex = 0;
            }

            if (wizard.dto4DecimalIndex >= 0) {
                if (texto.contains(".")) {
                    if (wizard.dto4DecimalIndex == 2) {
                        wizard.dtoEdit4.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(s.length())});
                    }
                    wizard.dto4DecimalCount = wizard.dto4DecimalCount + 1;
                }
            }

            String novaal = wizard.dtoEdit4.getText().toString();
            // parseDouble throws on a lone "." or other non-numeric text. Values over 100 are
            // trimmed and fully selected, so the next digit replaces them.
            if (Double.parseDouble(novaal) > 100) {
                AppUtils.setTextTrimmed(wizard.dtoEdit4, 1, novaal, 0);
                wizard.dtoEdit4.selectAll();
                // This is re-read after trimming so the check below uses the adjusted text.
                // setText inside this callback runs the watcher again.
                novaal = wizard.dtoEdit4.getText().toString();
            }
            double val = Double.parseDouble(novaal);

            // Above 99.99 the product is treated as a gift: the other four discounts are set to 0
            // and locked.
            if (val > 99.99) {
                wizard.dtoEdit1.setText(String.valueOf(0));
                wizard.dtoEdit2.setText(String.valueOf(0));
                wizard.dtoEdit3.setText(String.valueOf(0));
                wizard.dtoEdit5.setText(String.valueOf(0));
                wizard.dtoEdit1.setEnabled(false);
                wizard.dtoEdit2.setEnabled(false);
                wizard.dtoEdit3.setEnabled(false);
                wizard.dtoEdit5.setEnabled(false);
                if (hasFlag || mode == 1) {
                    label.setText("Producto Duplicado | REGALO");
                }
            } else {
                // Otherwise all five fields are configured from the session user's discount
                // settings.
                HelperApp.configureDiscountFields(
                        Wizard_order_2_pro_p1_devolucion.session.getUser().p_pedidos_descuento,
                        Wizard_order_2_pro_p1_devolucion.session.getUser().descuento2,
                        Wizard_order_2_pro_p1_devolucion.session.getUser().descuento3,
                        Wizard_order_2_pro_p1_devolucion.session.getUser().descuento4,
                        Wizard_order_2_pro_p1_devolucion.session.getUser().descuento5,
                        wizard.dtoEdit1, wizard.dtoEdit2, wizard.dtoEdit3,
                        wizard.dtoEdit4, wizard.dtoEdit5);
                if (hasFlag || mode == 1) {
                    label.setText("Producto Duplicado");
                }
            }
        }
    }
}
