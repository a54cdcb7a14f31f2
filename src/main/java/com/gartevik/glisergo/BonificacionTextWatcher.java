/*
 * Watches the first bonus-percentage field of Wizard_presupuesto_3_det. After each non-empty edit
 * it refreshes the three bonus inputs and their layouts from the user's permissions, then keeps
 * the first value at or below 100. Decimal digits are limited through the wizard's shared
 * bonificationIndex counter. At exactly 100 the other two bonus fields are set to "0".
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import helper.HelperApp;

public final class BonificacionTextWatcher implements TextWatcher {
    public final Wizard_presupuesto_3_det wizard;
    public final AutoCompleteTextView bonificacion1Input;
    public final AutoCompleteTextView bonificacion2Input;
    public final AutoCompleteTextView bonificacion3Input;
    public final LinearLayout bonificacion1Layout;
    public final LinearLayout bonificacion2Layout;
    public final LinearLayout bonificacion3Layout;

    public BonificacionTextWatcher(Wizard_presupuesto_3_det wizard, AutoCompleteTextView bonificacion1Input, AutoCompleteTextView bonificacion2Input, AutoCompleteTextView bonificacion3Input, LinearLayout bonificacion1Layout, LinearLayout bonificacion2Layout, LinearLayout bonificacion3Layout) {
        this.wizard = wizard;
        this.bonificacion1Input = bonificacion1Input;
        this.bonificacion2Input = bonificacion2Input;
        this.bonificacion3Input = bonificacion3Input;
        this.bonificacion1Layout = bonificacion1Layout;
        this.bonificacion2Layout = bonificacion2Layout;
        this.bonificacion3Layout = bonificacion3Layout;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // An edit that leaves the text empty skips all work, including the permission-driven view
        // setup.
        if (editable.length() > 0) {
            // The inputs and layouts are configured from four permission values of the wizard's
            // user, read again on every edit.
            HelperApp.configureBonificationViews(this.bonificacion1Input, this.bonificacion2Input, this.bonificacion3Input, this.bonificacion1Layout, this.bonificacion2Layout, this.bonificacion3Layout, this.wizard.user.getPermisos().p_pedidos_bonificacion, this.wizard.user.getPermisos().getBonificacion2(), this.wizard.user.getPermisos().getBonificacion3(), this.wizard.user.getPermisos().bonificacionbackend);
            String texto = this.bonificacion1Input.getText().toString();
            // bonificationIndex restarts at 0 when a '.' is detected, and the field's
            // PercentInputFilter is put back in place of an earlier lock. It then counts up on each
            // edit, and when it reaches 2 the length filter freezes the input at its current length.
            if (UiHelpers.charFromEditableEnd(editable, 1, texto) == '.') {
                this.wizard.bonificationIndex = 0;
                this.bonificacion1Input.setFilters(new InputFilter[]{new helper.PercentInputFilter()});
            }
            // A negative index skips both the counting and the lock. Example: after the reset that
            // edit raises the index to 1, and the next edit raises it to 2. The edit after that
            // sees 2, freezes the length at its own text length, and raises the index to 3.
            if (this.wizard.bonificationIndex >= 0 && texto.contains(".")) {
                if (this.wizard.bonificationIndex == 2) {
                    this.bonificacion1Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                }
                this.wizard.bonificationIndex++;
            }
            String valor = this.bonificacion1Input.getText().toString();
            // A lone "." clears the field and is then checked as "0", which needs no further
            // change.
            if (valor.equals(".")) {
                this.bonificacion1Input.setText("");
                valor = "0";
            }
            if (!valor.trim().equals("") && !valor.startsWith(".")) {
                if (HelperApp.parseDouble(valor, true) > 100.0d) {
                    // Above 100 the last character is cut, using the field's current length, and
                    // the text is selected so the next key replaces it; for example "1005" becomes
                    // "100".
                    this.bonificacion1Input.setText(valor.substring(0, this.bonificacion1Input.length() - 1));
                    this.bonificacion1Input.selectAll();
                } else if (HelperApp.parseDouble(valor, true) == 100.0d) {
                    this.bonificacion2Input.setText("0");
                    this.bonificacion3Input.setText("0");
                    HelperApp.setDecimalFilter(this.bonificacion1Input, "2", "2");
                }
            }
        }
    }
}
