/*
 * Attaches the task dialog's button handlers after the dialog appears. The positive button builds
 * a ServiceDispatcher on the activity and sends activity.tarea as "Enviar" when its id is empty
 * and as "Editar" otherwise, passing the user's identifier and company code, then dismisses the
 * dialog. The negative button only dismisses.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import helper.ServiceDispatcher;

import modelos.TareasModel;

// Listeners de los botones del dialog de tareas, asignados al mostrarse.
public final class TareasDialogShowListener2 implements android.content.DialogInterface.OnShowListener {
    public final TareasActivity activity;
    public final AlertDialog dialog;

    public TareasDialogShowListener2(TareasActivity a, AlertDialog d) {
        this.activity = a; this.dialog = d;
    }

    @Override public final void onShow(android.content.DialogInterface dialogInter) {
        final AlertDialog dialogAlert = dialog;
        // AlertDialog.getButton returns the buttons only once the dialog has been created, which
        // is why the handlers are attached in onShow rather than earlier.
        Button pBut = dialogAlert.getButton(AlertDialog.BUTTON_POSITIVE);
        Button nBut = dialogAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
        pBut.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                ServiceDispatcher serviceDispatcher = new ServiceDispatcher(activity);
                TareasModel tarea = activity.tarea;
                // tarea.getId() must not be null, since equals is called on it directly.
                serviceDispatcher.sendTarea(tarea, tarea.getId().equals("") ? "Enviar" : "Editar", -1, activity.usuario.getIdentificador(), activity.usuario.getPermisos().codigoempresa, 1);
                dialog.dismiss();
            }
        });
        nBut.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) { dialog.dismiss(); }
        });
    }
}
