/*
 * Holds what the quick-load activity needs to finish a line update once its password dialog is
 * answered. That is the dialog and its view, the view holding the expected password, six strings,
 * the line position and the input layout for errors. When the dialog is shown it hands itself to a
 * new PasswordConfirmClickListener on the positive button, which reads these fields.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class PasswordDialogShowListener implements DialogInterface.OnShowListener {
    public final CargaRapidaActivity activity;
    public final AlertDialog dialog;
    public final View dialogView;
    /**
     * Its text is the password the typed entry must match.
     */
    public final TextView passwordView;
    public final String discount1;
    public final String discount2;
    public final String discount3;
    public final String discount4;
    public final String discount5;
    /**
     * These six strings are passed unchanged, after position, to applyProductChanges.
     */
    public final String discount6;
    public final int position;
    public final TextInputLayout inputLayout;

    public PasswordDialogShowListener(CargaRapidaActivity activity, AlertDialog dialog, View dialogView, TextView passwordView, String discount1, String discount2, String discount3, String discount4, String discount5, String discount6, int position, TextInputLayout inputLayout) {
        this.activity = activity;
        this.dialog = dialog;
        this.dialogView = dialogView;
        this.passwordView = passwordView;
        this.discount1 = discount1;
        this.discount2 = discount2;
        this.discount3 = discount3;
        this.discount4 = discount4;
        this.discount5 = discount5;
        this.discount6 = discount6;
        this.position = position;
        this.inputLayout = inputLayout;
    }

    @Override
    public final void onShow(DialogInterface dialog2) {
        // Replacing the positive button's handler keeps the dialog open after a wrong password,
        // because the handler must dismiss it itself.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PasswordConfirmClickListener(this));
    }
}
