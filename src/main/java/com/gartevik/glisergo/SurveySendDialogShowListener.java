/*
 * Wires the buttons of the survey confirmation dialog once it is shown. The positive button sets
 * the activity's estadoEnvio to 1. It then sends its encuesta through ServiceDispatcher with
 * "Enviar", the user's identifier and codigoEmpresa, and dismisses. The negative button only
 * dismisses.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import helper.ServiceDispatcher;

public final class SurveySendDialogShowListener implements DialogInterface.OnShowListener {
    public final EncuestaActivity activity;
    public final AlertDialog dialog;

    public SurveySendDialogShowListener(EncuestaActivity encuestaActivity, AlertDialog alertDialog) {
        this.activity = encuestaActivity;
        this.dialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        // The dialog creates its buttons on show, so they are fetched here; direct view listeners
        // bypass the default auto-dismiss, so each path calls dismiss itself.
        View button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        View button2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SurveySendDialogShowListener.this.activity.estadoEnvio =1;
                ServiceDispatcher p = new ServiceDispatcher(SurveySendDialogShowListener.this.activity);
                EncuestaActivity encuestaActivity = SurveySendDialogShowListener.this.activity;
                p.sendEncuesta(encuestaActivity.encuesta, "Enviar", 0, 1, encuestaActivity.usuario.getIdentificador(), SurveySendDialogShowListener.this.activity.codigoEmpresa);
                // dismiss runs after sendEncuesta returns, so the dialog closes only once the send
                // has been started.
                SurveySendDialogShowListener.this.dialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SurveySendDialogShowListener.this.dialog.dismiss();
            }
        });
    }
}
