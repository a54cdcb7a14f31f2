/*
 * Holds what the password dialog's confirm handler needs: the wizard, the dialog and its view, the
 * password field, six string values, a type and the input layout. When the dialog is shown, it
 * puts a PresupuestoPasswordConfirmClickListener on the positive button, and that listener reads
 * all of this through the instance passed to it.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Installs a {@link PasswordConfirmClickListener} on the password dialog's positive button
 * when the dialog is shown.
 */
public final class PresupuestoPasswordDialogShowListener implements DialogInterface.OnShowListener {

    public final Wizard_presupuesto_2_pro wizard;
    public final AlertDialog dialog;
    public final View dialogView;
    public final TextView passwordField;
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;
    public final String value5;
    public final String value6;
    public final int type;
    public final TextInputLayout inputLayout;

    public PresupuestoPasswordDialogShowListener(Wizard_presupuesto_2_pro wizard, AlertDialog dialog, View dialogView,
                               TextView passwordField, String value1, String value2, String value3,
                               String value4, String value5, String value6,
                               int type, TextInputLayout inputLayout) {
        this.wizard = wizard;
        this.dialog = dialog;
        this.dialogView = dialogView;
        this.passwordField = passwordField;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.type = type;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton only returns the button once the dialog is showing, so the handler is
        // installed here and not when the dialog is built. Replacing the button's own click
        // listener also stops the dialog from closing by itself on a click.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The handler receives this object, so its state comes from the public fields set in the
        // constructor.
        positiveButton.setOnClickListener(new PresupuestoPasswordConfirmClickListener(this));
    }
}
