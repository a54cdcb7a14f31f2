/*
 * Checks a typed confirmation inside an AlertDialog. The listener must be set before the dialog is
 * shown, because the buttons exist only once onShow fires. It then swaps in its own click
 * handlers. Positive dismisses only when the input equals the expected text exactly. Otherwise it
 * reveals the error label and refocuses the input.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Handles validation of the confirmation input when an {@link AlertDialog} is shown. If the typed
 * text does not match the expected value, the dialog stays open and the error label is shown.
 */
public final class ConfirmDialogShowListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final String expectedText;
    public final TextView errorView;

    public ConfirmDialogShowListener2(AlertDialog dialog, EditText input,
                               String expectedText, TextView errorView) {
        this.dialog = dialog;
        this.input = input;
        this.expectedText = expectedText;
        this.errorView = errorView;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Setting a plain click listener on the button view replaces the dialog's own handler,
        // which would otherwise dismiss on any click; that is what keeps the dialog open after a
        // mismatch.
        View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        View negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match uses String.equals, so it is case-sensitive with no trimming: "abc "
                // does not match "abc".
                if (input.getText().toString().equals(expectedText)) {
                    dialog.dismiss();
                } else {
                    // Nothing here hides the label again, so after one mismatch it stays visible
                    // until the dialog closes.
                    errorView.setVisibility(View.VISIBLE);
                    input.requestFocus();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
