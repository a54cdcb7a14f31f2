/*
 * Checks the password typed into the authorization dialog. On a match it records the password on
 * the order, applies the pending discounts captured by PasswordDialogShowListener, closes the
 * dialog and refreshes the wizard display.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.TextView;

import adaptadores.UiUtils;

public final class PasswordConfirmClickListener implements View.OnClickListener {
    public PasswordConfirmClickListener(final PasswordDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        final TextView passwordInput = (TextView) this.listener.view.findViewById(R.id.txtinvisible);
        final String enteredPassword = passwordInput.getText().toString();

        // An empty entry or a mismatch reported by UiUtils.textEquals puts an error on the input
        // layout, and the dialog stays open for another try.
        if (enteredPassword.equals("") || !UiUtils.textEquals(this.listener.textView, enteredPassword)) {
            this.listener.layout.setError("La contraseña es incorrecta");
            return;
        }

        this.listener.wizard.order.setAuthorizedPassword(enteredPassword);
        this.listener.wizard.applyDiscounts(this.listener.mode, this.listener.modeText, this.listener.quantityText, this.listener.priceText, this.listener.discount1Text, this.listener.discount2Text, this.listener.discount3Text);
        this.listener.dialog.dismiss();
        this.listener.wizard.refreshDisplay();
        // The scanner opens only after a successful apply, and only when discounts are enabled.
        if (this.listener.wizard.discountsEnabled) {
            this.listener.wizard.openBarcodeScanner();
        }
    }

    public final PasswordDialogShowListener listener;
}
