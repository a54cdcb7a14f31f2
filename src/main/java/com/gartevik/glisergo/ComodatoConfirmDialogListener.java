/*
 * Guards a confirmation dialog on the comodato wizard's final step: the user must type an exact
 * expected string before finalizeComodato runs. The button listeners are attached in onShow
 * because the dialog's buttons are only available once it is showing. Setting them on the buttons
 * directly also stops the dialog from closing on its own, so a wrong entry keeps it open with the
 * error view shown.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class ComodatoConfirmDialogListener implements DialogInterface.OnShowListener {
    public final Wizard_order_4_fin_comodato screen;
    public final AlertDialog dialog;
    public final EditText input;
    public final String expected;
    public final String itemId;
    public final TextView errorView;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        View positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        View negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ComodatoConfirmDialogListener outer = ComodatoConfirmDialogListener.this;
                // The match is exact and case-sensitive, with no trimming of spaces.
                if (outer.input.getText().toString().equals(outer.expected)) {
                    // The next button is disabled and put into its loading state before
                    // finalizing, so it cannot be pressed again while the call is running.
                    outer.screen.btnNext.setEnabled(false);
                    outer.screen.btnNext.setClickable(false);
                    outer.screen.btnNext.startLoading();
                    outer.screen.finalizeComodato(outer.itemId, 1, false);
                    outer.dialog.dismiss();
                } else {
                    // The error view is only ever made visible here; a later correct entry
                    // dismisses the dialog without hiding it again.
                    outer.errorView.setVisibility(View.VISIBLE);
                    outer.input.requestFocus();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ComodatoConfirmDialogListener.this.dialog.dismiss();
            }
        });
    }

    public ComodatoConfirmDialogListener(Wizard_order_4_fin_comodato screen, AlertDialog dialog, EditText input,
            String expected, String itemId, TextView errorView) {
        this.screen = screen;
        this.dialog = dialog;
        this.input = input;
        this.expected = expected;
        this.itemId = itemId;
        this.errorView = errorView;
    }
}
