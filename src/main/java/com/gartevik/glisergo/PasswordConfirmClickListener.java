package com.gartevik.glisergo;

import android.view.View;
import android.widget.TextView;

import adaptadores.StringViewUtils;

public final class PasswordConfirmClickListener implements View.OnClickListener {
    public final PasswordDialogShowListener owner;

    @Override
    public final void onClick(View view) {
        PasswordDialogShowListener parent = this.owner;
        String password2 = ((TextView) parent.dialogView.findViewById(R.id.txtinvisible)).getText().toString();
        // Only non-empty input that matches the text held in passwordView is accepted.
        if (!password2.equals("") && StringViewUtils.textEquals(parent.passwordView, password2)) {
            // Save the password on the order, apply the held values, and only then close the
            // dialog.
            parent.activity.pedido.setPassword(password2);
            parent.activity.applyProductDiscounts(parent.position, parent.discount1, parent.discount2, parent.discount3, parent.discount4, parent.discount5, parent.discount6);
            parent.dialog.dismiss();
            parent.activity.onDialogClosed();
            return;
        }
        // The error stays on the field and the dialog stays open for another try.
        parent.inputLayout.setError("La contraseña es incorrecta");
    }

    public PasswordConfirmClickListener(PasswordDialogShowListener owner2) {
        this.owner = owner2;
    }
}
