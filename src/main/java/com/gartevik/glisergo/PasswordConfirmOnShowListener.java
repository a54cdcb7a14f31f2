/*
 * Wires a text-confirmation dialog's buttons once it is shown, since AlertDialog buttons are only
 * available after showing. The positive button's own click listener replaces the default
 * auto-dismiss, so a wrong entry keeps the dialog open. The typed text must equal expectedText
 * exactly, with case and spaces counted, before sendPendingModel receives the item id and text.
 * The negative button only dismisses.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/** Binds OK/Cancel behaviour on a text-confirmation dialog. */
public final class PasswordConfirmOnShowListener implements DialogInterface.OnShowListener {

    public final MisActividades activities;
    public final AlertDialog dialog;
    public final EditText input;
    public final String expectedText;
    public final String itemId;
    public final TextView errorView;

    public PasswordConfirmOnShowListener(MisActividades activities, AlertDialog dialog, EditText input, String expectedText, String itemId, TextView errorView) {
        this.activities = activities;
        this.dialog = dialog;
        this.input = input;
        this.expectedText = expectedText;
        this.itemId = itemId;
        this.errorView = errorView;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        final AlertDialog d = dialog;

        // getButton returns the buttons only after the dialog is shown, which is why the wiring
        // happens in onShow and not when the dialog is built.
        final Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only accept when the typed text matches the expected one
                if (input.getText().toString().equals(expectedText)) {
                    activities.sendPendingModel(itemId, input.getText().toString());
                    d.dismiss();
                } else {
                    // On a mismatch, the error label is shown and focus goes back to the input.
                    // Nothing is sent.
                    errorView.setVisibility(View.VISIBLE);
                    input.requestFocus();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
    }
}
