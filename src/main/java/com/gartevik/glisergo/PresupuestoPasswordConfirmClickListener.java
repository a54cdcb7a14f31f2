package com.gartevik.glisergo;

import android.view.View;
import android.widget.TextView;

import adaptadores.StringViewUtils;

/**
 * Positive-button handler of the password dialog. Checks the entered password against the
 * expected value held in the hidden TextView; on a match stores it on the budget and applies
 * the pending discounts, otherwise flags the input as wrong.
 */
public final class PresupuestoPasswordConfirmClickListener implements View.OnClickListener {

    public final PresupuestoPasswordDialogShowListener showListener;

    public PresupuestoPasswordConfirmClickListener(PresupuestoPasswordDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        final PresupuestoPasswordDialogShowListener b = showListener;
        String invisible = ((TextView) b.dialogView.findViewById(R.id.txtinvisible)).getText().toString();
        if (!invisible.equals("") && StringViewUtils.textEquals(b.passwordField, invisible)) {
            b.wizard.budget.setPassdtomax(invisible);
            b.wizard.applyDiscounts(b.type, b.value1, b.value2, b.value3, b.value4, b.value5, b.value6);
            b.dialog.dismiss();
            b.wizard.configureSoftInput();

            if (b.wizard.discountMode) {
                b.wizard.openBarcodeScanner();
            }
        } else {
            b.inputLayout.setError("La contraseña es incorrecta");
        }
    }
}
