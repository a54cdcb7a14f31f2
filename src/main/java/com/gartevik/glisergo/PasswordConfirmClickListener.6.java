/*
 * Positive-button handler of the password dialog: checks the typed text and, if it matches,
 * applies the pending discounts carried by the owner. A match also stores the password on the
 * static budget for later checks.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.TextView;

import adaptadores.UiUtils;

public final class PasswordConfirmClickListener implements View.OnClickListener {
    public final PasswordDialogShowListener owner;

    public PasswordConfirmClickListener(PasswordDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        PasswordDialogShowListener listener = owner;
        // The entered text is read from the txtinvisible view of the dialog layout, not from
        // passwordField itself.
        TextView txt = (TextView) listener.dialogView.findViewById(R.id.txtinvisible);

        String textoingresado = txt.getText().toString();

        // Empty input is rejected before the comparison with passwordField through
        // UiUtils.textEquals.
        if (!textoingresado.equals("") && UiUtils.textEquals(listener.passwordField, textoingresado)) {
            // ConfirmDiscountDialogListener compares this stored value with the company's
            // credentials to skip the dialog next time.
            Wizard_presupuesto_2_pro_p1.budget.setValidatedPassword(textoingresado);

            listener.wizard.applyDiscounts(listener.discountIndex, listener.status, listener.discount1, listener.discount2, listener.discount3, listener.discount4, listener.discount5);
            listener.dialog.dismiss();
            listener.wizard.adjustSoftInput();
            if(listener.wizard.autoRefresh){
            	listener.wizard.refreshView();
            }
        } else {
            // The dialog stays open on a wrong password, because the show listener replaced the
            // default dismissing click.
            listener.passwordLayout.setError("La contraseña es incorrecta");
        }
    }
}
