/*
 * Checks the typed confirmation code when the dialog button is tapped. On a match it disables the
 * wizard's send button and sets it loading, stores the code on the wizard's order, starts sending
 * and closes the dialog. On a mismatch the dialog stays open and the error view is shown.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Sends the order when the entered code matches the expected one; otherwise shows the error view.
 */
public final class ConfirmCodeClickListener implements View.OnClickListener {

    public final Wizard_order_4_fin wizard;
    public final EditText input;
    public final String expectedCode;
    public final String value;
    public final AlertDialog dialog;
    public final TextView errorView;

    public ConfirmCodeClickListener(AlertDialog dialog,
                                    EditText input,
                                    TextView errorView,
                                    Wizard_order_4_fin wizard,
                                    String expectedCode,
                                    String value) {
        this.wizard = wizard;
        this.input = input;
        this.expectedCode = expectedCode;
        this.value = value;
        this.dialog = dialog;
        this.errorView = errorView;
    }

    @Override
    public void onClick(View v) {
        // The match is exact and case-sensitive; a null expectedCode never matches.
        if (input.getText().toString().equals(expectedCode)) {
            Wizard_order_4_fin w = wizard;
            w.sendButton.setEnabled(false);
            w.sendButton.setClickable(false);
            w.sendButton.startLoading();
            w.order.setConfirmationCode(input.getText().toString());
            w.sendOrder(value, 1, false);
            // The dialog is dismissed only here, because a plain View click listener does not
            // close the dialog by itself.
            dialog.dismiss();
        } else {
            errorView.setVisibility(View.VISIBLE);
            input.requestFocus();
        }
    }
}
