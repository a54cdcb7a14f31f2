/*
 * Once a code-entry dialog is shown, replaces its button handlers. The positive button gets a
 * ConfirmCodeClickListener, built from the dialog, input field, summary view, order screen and the
 * two values. The negative button gets a DialogDismissClickListener.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class ShowDialogHandler implements DialogInterface.OnShowListener {
    public final Wizard_order_4_fin order;
    public final AlertDialog dialog;
    public final EditText input;
    public final String firstValue;
    public final String secondValue;
    public final TextView summary;

    public ShowDialogHandler(AlertDialog dialog, EditText input, TextView summary, Wizard_order_4_fin order, String firstValue, String secondValue) {
        this.order = order;
        this.dialog = dialog;
        this.input = input;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.summary = summary;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        EditText input = this.input;
        String firstValue = this.firstValue;
        String secondValue = this.secondValue;
        TextView summary = this.summary;
        String currentActivityName = Wizard_order_4_fin.currentActivityName;

        // getButton only returns the buttons once the dialog is shown, which is why this runs in
        // onShow; view listeners set directly also stop the buttons from closing the dialog on
        // their own, so it stays open unless a listener dismisses it.
        View button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        View button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        button.setOnClickListener(new ConfirmCodeClickListener(dialog, input, summary, this.order, firstValue, secondValue));
        button2.setOnClickListener(new com.gartevik.glisergo.DialogDismissClickListener(dialog, 2));
    }
}
