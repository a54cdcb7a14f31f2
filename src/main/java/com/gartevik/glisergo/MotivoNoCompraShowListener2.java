/*
 * Wires the two buttons of the MotivoNoCompraRegistro dialog when it appears. The positive button
 * submits the registro's motivo through ServiceDispatcher and then closes the dialog. The negative
 * button only closes it.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import helper.ServiceDispatcher;

public final class MotivoNoCompraShowListener2 implements DialogInterface.OnShowListener {
    public final MotivoNoCompraRegistro registro;
    public final AlertDialog dialog;

    public MotivoNoCompraShowListener2(MotivoNoCompraRegistro registro, AlertDialog dialog) {
        this.registro = registro;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Replacing the click listeners of the positive and negative buttons removes automatic
        // dismissal, so each handler dismisses explicitly.
        View enviar = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        View cancelar = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        enviar.setOnClickListener(new View.OnClickListener() {
            // An empty id on the motivo marks a new record, sent as "Enviar"; any other id is sent
            // as "Editar". Dismissal follows the call directly rather than the request's result.
            public void onClick(View view) {
                (new ServiceDispatcher(registro)).sendMotivoNoCompra(registro.motivo, registro.motivo.getId().equals("") ? "Enviar" : "Editar", -1, registro.usuario.getIdentificador(), registro.usuario.getPermisos().codigoempresa, 1);
                dialog.dismiss();
            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
