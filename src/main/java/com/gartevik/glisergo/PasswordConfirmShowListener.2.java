/*
 * Once the dialog is shown, replaces the handlers of its positive and negative buttons. OK closes
 * the dialog only when the input equals expected, and otherwise shows hint and moves focus back to
 * the input. Cancel just dismisses.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class PasswordConfirmShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final EditText input;
    public final String expected;
    public final TextView hint;

    public PasswordConfirmShowListener(AlertDialog dialog, EditText input, String expected, TextView hint) {
        this.dialog = dialog;
        this.input = input;
        this.expected = expected;
        this.hint = hint;
    }

    @Override
    public final void onShow(DialogInterface dialog1) {
        AlertDialog dialog = this.dialog;
        // The buttons are fetched in onShow because AlertDialog creates them only when shown.
        // Listeners set this way take the place of the builder's auto-dismiss, so a wrong password
        // keeps the dialog open.
        final Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button buttonCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String passwordValue = input.getText().toString();
                // The comparison is exact and case-sensitive; for example, "abc" does not match
                // "ABC".
                if (passwordValue.equals(expected)) {
                    dialog.dismiss();
                } else {
                    hint.setVisibility(View.VISIBLE);
                    input.requestFocus();
                }
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
