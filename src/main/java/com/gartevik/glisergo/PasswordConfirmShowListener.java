/*
 * Holds what the password check needs for one card of Wizard_presupuesto_3_det. That is the
 * dialog, its root view, the view compared against, the card position with six text values, and
 * the layout that shows errors. Once the dialog is showing, it points the positive button at a
 * PasswordConfirmClickListener, which reads these fields.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class PasswordConfirmShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Wizard_presupuesto_3_det owner;
    public final TextInputLayout passwordLayout;
    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;
    public final String text5;
    public final String text6;
    public final int position;
    public final View root;
    public final TextView passwordView;

    public PasswordConfirmShowListener(Wizard_presupuesto_3_det owner, AlertDialog dialog, View root,
            TextView passwordView, String text1, String text2, String text3, String text4,
            String text5, String text6, int position, TextInputLayout passwordLayout) {
        this.owner = owner;
        this.dialog = dialog;
        this.root = root;
        this.passwordView = passwordView;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.position = position;
        this.passwordLayout = passwordLayout;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button is read from the stored dialog after it is shown, when getButton returns it.
        // Setting its listener directly keeps the dialog open after a wrong password.
        Button confirmBtn = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmBtn.setOnClickListener(new PasswordConfirmClickListener(this));
    }
}
