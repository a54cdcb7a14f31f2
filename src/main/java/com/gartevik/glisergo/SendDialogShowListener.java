/*
 * Runs when the observation dialog appears and replaces the click handling of its ENVIAR button
 * with a SendObservationClickListener. Set on the button itself, that listener keeps a press from
 * closing the dialog on its own, and it dismisses the dialog after starting the request. The
 * fields carry what it needs: activity, dialog, observation field, order, title and estado (2
 * authorize, 3 reject).
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import modelos.PedidoModel;

public final class SendDialogShowListener implements DialogInterface.OnShowListener {
    public final PedidosAutorizacion activity;
    public final AlertDialog dialog;
    public final EditText observationInput;
    public final PedidoModel pedido;
    public final String title;
    public final int estado;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The positive button is the ENVIAR button.
        Button sendButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        sendButton.setOnClickListener(new SendObservationClickListener(this));
    }

    public SendDialogShowListener(PedidosAutorizacion activity, AlertDialog dialog, EditText observationInput, PedidoModel pedido,
            String title, int estado) {
        this.activity = activity;
        this.dialog = dialog;
        this.observationInput = observationInput;
        this.pedido = pedido;
        this.title = title;
        this.estado = estado;
    }
}
