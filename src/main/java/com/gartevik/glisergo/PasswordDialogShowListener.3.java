/*
 * Holds what the password check of Wizard_order_3_det_remision needs, and installs
 * PasswordConfirmClickListener on the positive button once the dialog is shown. The dialog view,
 * password field and TextInputLayout feed the comparison and the error display. The six texts and
 * discountType are passed unchanged to applyDiscountDialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class PasswordDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;
    public final String text5;
    public final String text6;
    public final TextInputLayout passwordLayout;
    public final TextView passwordField;
    public final View view;
    /**
     * Fixed at 0 at the declaration and never set by the constructor, so every discount applied
     * through this listener uses type 0.
     */
    public final int discountType = 0;
    public final Wizard_order_3_det_remision wizard;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Replacing the View listener after show keeps the dialog open on a wrong password, where
        // AlertDialog's own handler would dismiss it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new PasswordConfirmClickListener(this));
    }

    public PasswordDialogShowListener(Wizard_order_3_det_remision wizard, AlertDialog dialog, View view, TextView passwordField, String text1, String text2, String text3, String text4, String text5, String text6, TextInputLayout passwordLayout) {
        this.wizard = wizard;
        this.dialog = dialog;
        this.view = view;
        this.passwordField = passwordField;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.passwordLayout = passwordLayout;
    }
}
