/*
 * Holds the pending discount values and the views of a password dialog. Once the dialog is shown,
 * it installs PasswordConfirmClickListener on the positive button, so a wrong code does not close
 * the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class PasswordDialogOnShowListener implements DialogInterface.OnShowListener {

    /**
     * View whose text the entered code must match.
     */
    public final TextView expectedView;
    /**
     * Six values passed, in this order, to updateLineDiscounts after a correct code.
     */
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;
    public final String value5;
    public final String value6;
    /**
     * Content view of the dialog; the code is read from its txtinvisible field.
     */
    public final View view;
    /**
     * Shows the incorrect-password error.
     */
    public final TextInputLayout inputLayout;
    public final Wizard_order_2_pro_p1 wizard;
    public final int index;
    public final AlertDialog dialog;

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The positive button is only available after the dialog is shown.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final PasswordConfirmClickListener confirmListener = new PasswordConfirmClickListener(this);
        button.setOnClickListener(confirmListener);
    }

    public PasswordDialogOnShowListener(Wizard_order_2_pro_p1 wizard, AlertDialog alertDialog, View view, TextView textView, String value1, String value2, String value3, String value4, String value5, String value6, int index, TextInputLayout textInputLayout) {
        this.wizard = wizard;
        dialog = alertDialog;
        this.view = view;
        expectedView = textView;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.index = index;
        inputLayout = textInputLayout;
    }
}
