/*
 * Watches the quantity field of the return wizard. On each edit it counts the digits typed after a
 * decimal point in the wizard's lastIndex1 counter and caps the field length once two decimals are
 * in. It then passes the current quantity text, or "0" when the field is empty, to
 * HelperApp.applyAutoDiscounts, together with the wizard's five discount fields and the user's
 * discount permissions. The counter lives on the wizard, so it carries over from one edit to the
 * next.
 */
package com.gartevik.glisergo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import adaptadores.UiHelpers;

import helper.HelperApp;

/**
 * Limits the quantity field to two decimals and refills the automatic discounts on each edit.
 */
public final class DevolucionTextWatcher implements TextWatcher {
    public final Wizard_order_2_pro_p1_devolucion wizard;
    public final EditText field;
    /**
     * Client pricing inputs that are handed unchanged to applyAutoDiscounts on every edit.
     */
    public final String discountGroup;
    public final double clientDiscount;
    public final String clientPrice;
    public final String increment;
    public final String bulto;

    public DevolucionTextWatcher(Wizard_order_2_pro_p1_devolucion wizard, EditText field,
                          String discountGroup, double clientDiscount, String clientPrice, String string, String increment, String bulto) {
        this.wizard = wizard;
        this.field = field;

        this.discountGroup = discountGroup;
        this.clientDiscount = clientDiscount;
        this.clientPrice = clientPrice;
        this.increment = increment;
        this.bulto = bulto;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // An empty field is looked up as quantity "0" in the else branch.
        if (s.length() > 0) {
            String units = field.getText().toString();
            char next = UiHelpers.charFromEditableEnd(s, 1, units);
            if (next == '.') {
                // A point resets the counter to 0, and the check below raises it to 1 within the
                // same edit.
                wizard.lastIndex1 = 0;
            }
            // limit input to two decimal places once a point has been typed
            if (wizard.lastIndex1 >= 0 && units.contains(".")) {
                // With one digit typed per edit, "12." sets the counter to 1 and "12.5" sets it to
                // 2. "12.55" finds 2 and caps the length at 5, so a third decimal cannot be typed;
                // after that the counter passes 2 and the cap is not set again.
                if (wizard.lastIndex1 == 2) {
                    InputFilter[] filters = {new InputFilter.LengthFilter(s.length())};
                    field.setFilters(filters);
                }
                wizard.lastIndex1++;
            }

            // Runs after the length handling on every non-empty edit, so the discounts are
            // recalculated from the quantity text as typed, including a trailing point such as
            // "12.".
            HelperApp.applyAutoDiscounts(wizard.getApplicationContext(), false,
                    units, discountGroup, clientDiscount, clientPrice, wizard.dtoField1, wizard.dtoField2, wizard.dtoField3, wizard.dtoField4, wizard.dtoField5,
                    Wizard_order_2_pro_p1_devolucion.customer,
                    wizard.companyCode,
                    Wizard_order_2_pro_p1_devolucion.user.getPermisos().p_pedidos_descuento,
                    Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento2,
                    Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento3,
                    Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento4,
                    Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento5, increment, bulto);
        } else {
            // an empty field drops the two-decimal length limit so a new quantity can be typed
            field.setFilters(new InputFilter[0]);
            // Same call as above but with a fixed "0", so clearing the quantity still refreshes
            // the automatic discounts.
            HelperApp.applyAutoDiscounts(wizard.getApplicationContext(), false,
                    "0", discountGroup, clientDiscount, clientPrice, wizard.dtoField1, wizard.dtoField2, wizard.dtoField3, wizard.dtoField4, wizard.dtoField5,
                    Wizard_order_2_pro_p1_devolucion.customer,
                    wizard.companyCode,
                    Wizard_order_2_pro_p1_devolucion.user.getPermisos().p_pedidos_descuento,
                    Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento2,
                    Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento3,
                    Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento4,
                    Wizard_order_2_pro_p1_devolucion.user.getPermisos().descuento5, increment, bulto);
        }
    }
}
