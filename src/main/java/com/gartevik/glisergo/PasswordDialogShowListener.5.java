/*
 * Holds everything the password dialog needs and wires its positive button to
 * PasswordConfirmClickListener when the dialog appears. The wizard, the dialog and its views come
 * in with the constructor together with the pending discount values. The confirm handler reads
 * them back through its owner field.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class PasswordDialogShowListener implements DialogInterface.OnShowListener {
    public final Wizard_presupuesto_2_pro_p1 wizard;
    public final AlertDialog dialog;
    public final View dialogView;
    public final TextView passwordField;
    /**
     * Quantity text and the five discount strings are passed unchanged to applyDiscounts once the
     * password is accepted.
     */
    public final String status;
    public final String discount1;
    public final String discount2;
    public final String discount3;
    public final String discount4;
    public final String discount5;
    /**
     * Index of the line the discounts belong to, forwarded to applyDiscounts.
     */
    public final int discountIndex;
    /**
     * Layout on which a wrong-password error is displayed.
     */
    public final TextInputLayout passwordLayout;

    public PasswordDialogShowListener(Wizard_presupuesto_2_pro_p1 wizard, AlertDialog dialog, View dialogView, TextView passwordField, String status, String discount1, String discount2, String discount3, String discount4, String discount5, int discountIndex, TextInputLayout passwordLayout) {
        this.wizard = wizard;
        this.dialog = dialog;
        this.dialogView = dialogView;
        this.passwordField = passwordField;
        this.status = status;
        this.discount1 = discount1;
        this.discount2 = discount2;
        this.discount3 = discount3;
        this.discount4 = discount4;
        this.discount5 = discount5;
        this.discountIndex = discountIndex;
        this.passwordLayout = passwordLayout;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Replacing the listener after show keeps the dialog open until the confirm handler
        // dismisses it.
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new PasswordConfirmClickListener(this));
    }
}
