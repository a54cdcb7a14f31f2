/*
 * Wires the two buttons of an alert dialog once it is shown: the positive button sets the
 * activity's sendState to 1, sends its cliente through a ServiceDispatcher with the "Enviar" label
 * and then dismisses, while the negative button only dismisses.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import helper.ServiceDispatcher;

public final class ActivityDialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final AMClientesFromJsonActivity activity;

    public ActivityDialogShowListener(AMClientesFromJsonActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        // getButton returns a button only after the dialog has been created, which is why the
        // wiring happens in onShow; a view listener set directly also replaces the default handler
        // that would dismiss the dialog on its own.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.sendState =1;
                new ServiceDispatcher(activity).sendClienteForm("Enviar", activity.cliente);
                dialog.dismiss();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
