/*
 * Once the password dialog is shown, replaces its positive-button handler so that a wrong password
 * keeps the dialog open with an error instead of closing it. The entry is read from txtinvisible
 * inside container, and it must be non-empty and equal the text held by passwordView. On a match
 * it is saved on the static order, and position with value1 to value6 goes to
 * wizard.confirmProductQuantity. The dialog is then dismissed.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import adaptadores.StringViewUtils;

public final class DevolucionPasswordDialogShowListener implements DialogInterface.OnShowListener {
    public final View container;
    public final AlertDialog dialog;
    public final Wizard_order_2_pro_p1_devolucion wizard;
    public final TextInputLayout layout;
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;
    public final String value5;
    public final String value6;
    public final int position;
    public final TextView passwordView;

    public DevolucionPasswordDialogShowListener(Wizard_order_2_pro_p1_devolucion wizard, AlertDialog dialog, View container, TextView passwordView, String value1, String value2, String value3, String value4, String value5, String value6, int position, TextInputLayout layout) {
        this.wizard = wizard;
        this.dialog = dialog;
        this.container = container;
        this.passwordView = passwordView;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.position = position;
        this.layout = layout;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Installed here because getButton has no button to return until the dialog has been
        // shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String password = ((TextView) container.findViewById(R.id.txtinvisible)).getText().toString();
                // The non-empty test means a blank entry is refused even when passwordView is also
                // blank.
                if (!password.equals("") && StringViewUtils.textEquals(passwordView, password)) {
                    Wizard_order_2_pro_p1_devolucion.order.setPassword(password);
                    wizard.confirmProductQuantity(position, value1, value2, value3, value4, value5, value6);
                    dialog.dismiss();
                    // The keyboard is hidden after dismissal. When the item came from a barcode
                    // scan, the scanner is reopened for the next one.
                    wizard.hideKeyboard();
                    if (wizard.barcodeScanned) {
                        wizard.openBarcodeScanner();
                    }
                } else {
                    // The error is set on the TextInputLayout, and the dialog stays open for
                    // another attempt.
                    layout.setError("La contrase\u00f1a es incorrecta");
                }
            }
        });
    }
}
