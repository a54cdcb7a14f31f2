/*
 * Focus listener shared by two payment screens, with behaviour chosen by type: 0 and 1 check the
 * cheque form's bank-branch and amount fields, and any other value serves the discount screen. The
 * owner must be the activity class its type expects, or the cast fails.
 */
package com.gartevik.glisergo;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import adaptadores.UiHelpers;

public final class FocusChangeHandler3 implements View.OnFocusChangeListener {

    public final int type;
    public final AppCompatActivity owner;

    public FocusChangeHandler3(AppCompatActivity owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (type) {
            case 0: {
                ClienteEreciboMediopagoCheque chequeActivity = (ClienteEreciboMediopagoCheque) owner;
                // Runs on gaining and on losing focus; a branch is required only when
                // branchRequired is "2", and a null error clears the message.
                if (UiHelpers.textLength(chequeActivity.branchInput) == 0 && chequeActivity.branchRequired.equals("2")) {
                    chequeActivity.branchLayout.setError("Debe ingresar la sucursal del banco");
                } else {
                    chequeActivity.branchLayout.setError(null);
                }
                break;
            }
            case 1: {
                ClienteEreciboMediopagoCheque chequeActivity = (ClienteEreciboMediopagoCheque) owner;
                if (UiHelpers.textLength(chequeActivity.amountInput) == 0) {
                    chequeActivity.amountLayout.setError("Debe ingresar un importe");
                } else {
                    chequeActivity.amountLayout.setError(null);
                }
                break;
            }
            default: {
                ClienteEreciboMediopagoDescuento descuentoActivity = (ClienteEreciboMediopagoDescuento) owner;
                // On gaining focus, focus moves to etImporte and its text is selected, so typing
                // replaces the amount.
                if (hasFocus) {
                    descuentoActivity.etImporte.requestFocus();
                    descuentoActivity.etImporte.selectAll();
                }
                break;
            }
        }
    }
}
