/*
 * Handles the "Generar Remito Entrega" local broadcast, which RemitoEntregaActivity registers for
 * only while resumed, and drives the activity's UI from the result. Each outcome first dismisses
 * the progress dialog left by guardarRemito, deletes the draft report and stops further draft
 * saving. On success it opens the preview and finishes the activity. On failure it shows the
 * server message in a dialog, or, when there is no message, returns home.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.UsuarioModel;

public final class EntregaResultReceiver extends BroadcastReceiver {
    public final RemitoEntregaActivity activity;

    public EntregaResultReceiver(RemitoEntregaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.progresoDialogo != null)
            activity.progresoDialogo.dismiss();

        // A missing preview extra counts as success, because the default passed here is true.
        if (intent.getBooleanExtra("preview", true)) { //Envio exitoso

            if (activity.remito.id == null || activity.remito.id.equals("")) {
                // Only a note without an id takes its number from the broadcast, and an empty
                // numero becomes the (XXXX-XXXXXXXX) placeholder.
                activity.remito.nro = intent.getStringExtra("numero").equals("") ? "(XXXX-XXXXXXXX)" : intent.getStringExtra("numero");
            }

            // Clearing puedeGuardar right after the delete keeps the activity's later onPause from
            // writing the draft back.
            AppDatabase.getInstance(activity).deleteReporte("entrega remitos", activity.clienteId, activity.usuario.getIdentificador(), activity.usuario.getPermisos().codigoempresa);
            activity.puedeGuardar = false;
            activity.botonSiguiente.loadingSuccessful();
            activity.botonSiguiente.setEnabled(true);
            activity.botonSiguiente.setClickable(true);

            activity.abrirVistaPrevia(intent.getBooleanExtra("share", true));

            HelperApp.clearTemporaryData();
            activity.finish();

        } else {

            activity.botonSiguiente.setEnabled(true);
            activity.botonSiguiente.setClickable(true);
            activity.botonSiguiente.loadingFailed();
            activity.botonSiguiente.loadingFailed();

            AppDatabase.getInstance(activity).deleteReporte("entrega remitos", activity.clienteId, activity.usuario.getIdentificador(), activity.usuario.getPermisos().codigoempresa);
            activity.puedeGuardar = false;

            if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals("")) {

                // Result code 9 marks the stored session as closed, and the message button then
                // ends the task instead of dismissing the dialog.
                boolean finish = (intent.hasExtra("res") && intent.getStringExtra("res").equals("9"));

                if (finish) {
                    /* Marca la sesion como cerrada */
                    context.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().putBoolean("open", false).apply();
                }

                // Code 4 asks the user to confirm a resend and hands the server's comment (empty
                // if absent) to ConfirmClickListener as com_server.
                if (intent.hasExtra("res") && intent.getStringExtra("res").equals("4")) {
                    final String comentario = intent.hasExtra("comentario") ? intent.getStringExtra("comentario") : "";
                    final AlertDialog dialogo = HelperApp.createMessageDialog(activity, intent.getStringExtra("msj"), "Confirmar", "Cancelar");
                    dialogo.setOnShowListener(new ConfirmDialogShowListener3(this, dialogo, comentario, intent));
                    dialogo.show();
                } else {

                    AlertDialog dialogo = HelperApp.createMessageDialog(activity, intent.getStringExtra("msj"), "Entendido","");
                    // The listener is set in onShow because the button exists only then; it
                    // captures the code-9 finish flag.
                    dialogo.setOnShowListener(d -> dialogo.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                        if (finish) activity.finishAffinity(); else dialogo.dismiss();
                    }));
                    dialogo.show();
                }

            } else {

                HelperApp.clearTemporaryData();
                UsuarioModel usuario = activity.usuario;
                HelperApp.openHome(activity, HelperApp.buildHomeIntent(activity,usuario), "", usuario);
                activity.finish();
            }
        }
    }
}
