/*
 * Checks the password dialog set up by PasswordDialogShowListener. The text of the txtinvisible
 * view must be non-empty and match passwordField by UiUtils.textEquals. On a match, the password
 * is stored on the order, the discount is applied with the six stored texts, and the dialog and
 * soft input are closed.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.TextView;

import adaptadores.UiUtils;

public final class PasswordConfirmClickListener implements View.OnClickListener {
    public final PasswordDialogShowListener owner;

    @Override
    public final void onClick(View view) {
        PasswordDialogShowListener l = owner;
        String password = ((TextView) l.view.findViewById(R.ViewIds.txtinvisible))
                .getText().toString();
        if (!password.equals("") && UiUtils.textEquals(l.passwordField, password)) {
            l.wizard.order.setPassdtomax(password);
            l.wizard.applyDiscountDialog(l.discountType, l.text1, l.text2, l.text3, l.text4,
                    l.text5, l.text6);
            l.dialog.dismiss();
            l.wizard.resetSoftInput();
        } else {
            // The dialog stays open because this listener replaced the button's default dismiss,
            // so the user can try again.
            l.passwordLayout.setError("La contraseña es incorrecta");
        }
    }

    public PasswordConfirmClickListener(PasswordDialogShowListener owner) {
        this.owner = owner;
    }
}
