/*
 * Handles the broadcast that reports a receipt's generation result and updates
 * ClienteGeneracionReciboActivity. A preview, or a send with no reply, sets the receipt number and
 * opens the preview. A reply without a message returns to Main. A reply with a message shows
 * either a dialog to confirm a resend, or an information dialog after a partial receipt is saved.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.Iterator;

import modelos.ComprobanteModel;
import modelos.ReciboModel;

// Receives the result of the receipt generation for ClienteGeneracionReciboActivity
public final class ReciboResultReceiver extends BroadcastReceiver {
    public final ClienteGeneracionReciboActivity activity;

    /**
     * Dispatches on the "preview" extra. A missing extra defaults to true and takes the preview
     * path, and so does a send that got no answer ("res" empty): it is queued, as an offline save.
     */
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        ReciboModel originalRecibo;

        Log.i("Login", "Broadcast Generar Recibo recibido");

        // The loading dialog is closed first, on every path.
        if (activity.loadingDialog != null) activity.loadingDialog.dismiss();

        if (intent.getBooleanExtra("preview", true) || "".equals(intent.getStringExtra("res"))) {
            String numero = intent.getStringExtra("numero");
            originalRecibo = activity.reciboOriginal;

            // An edited receipt keeps its original number; a new one takes the broadcast number,
            // or a placeholder when that is empty.
            if (originalRecibo != null && !originalRecibo.nroRecibo.equals("")) {
                ReciboModel generatedRecibo = activity.recibo;
                ReciboModel origReciback = activity.reciboOriginal;
                generatedRecibo.nroRecibo = String.format("%s", origReciback.nroRecibo);
            } else {
                String nroRecibo = intent.getStringExtra("numero");

                if (nroRecibo.equals("")) nroRecibo = "(XXXX-XXXXXXXX)";

                ReciboModel nuevoRecibo = activity.recibo;
                nuevoRecibo.nroRecibo = nroRecibo;
            }

            // When share is true (also its default) the stored receipt report is deleted and the
            // receipt is no longer saveable, before the preview opens.
            boolean esEdicion = intent.getBooleanExtra("share", true);
            if (esEdicion) {
                AppDatabase.getInstance(activity)
                        .deleteReporte("recibo", activity.clienteCodigo, activity.usuario.getIdentificador(), activity.usuario.getPermisos().codigoempresa);
                activity.reciboGuardable = false;
            }

            activity.abrirVistaPrevia(intent.getBooleanExtra("share", true));

            activity.finish();
        } else {
            // Any reply from the server clears the stored report first.
            AppDatabase.getInstance(activity)
                    .deleteReporte("recibo", activity.clienteCodigo, activity.usuario.getIdentificador(), activity.usuario.getPermisos().codigoempresa);
            activity.reciboGuardable = false;

            // With no message, the screen returns to Main with CLEAR_TOP, passing the user and
            // showempresas, and finishes.
            if (!intent.hasExtra("msj") || intent.getStringExtra("msj").equals("")) {
                Intent mainIntent = new Intent(ctx, Main.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("usuario", activity.usuario);
                mainIntent.putExtra("msj", intent.getStringExtra("msj"));
                mainIntent.putExtra("showempresas", true);
                activity.startActivity(mainIntent);

                activity.finish();
            } else {
                // res "9" marks the session closed in the "sesion" preferences, and later makes
                // the message button call finishAffinity instead of dismissing.
                boolean sesionCerrada = intent.hasExtra("res") && intent.getStringExtra("res").equals("9");

                if (sesionCerrada) {
                    ctx.getSharedPreferences("sesion", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("open", false)
                            .apply();
                }

                // res "4" asks the user; the confirm button calls enviarOGuardarRecibo again with
                // the same Editar or Enviar choice.
                if (intent.hasExtra("res") && intent.getStringExtra("res").equals("4")) {
                    AlertDialog dialog = HelperApp.createMessageDialog(activity, intent.getStringExtra("msj"), "Confirmar", "Cancelar");
                    dialog.setOnShowListener(new ConfirmDialogShowListener(this, dialog));
                    dialog.show();
                } else {
                    // Other replies keep the receipt saveable and store it as partial before the
                    // selected vouchers are reset.
                    activity.reciboGuardable = true;
                    activity.guardarReciboParcial();

                    // Each selected voucher's partial amount goes back to 0 and "PAGO ANTICIPADO"
                    // entries are dropped; Iterator.remove avoids a
                    // ConcurrentModificationException during the loop. The receipt's comprobantes
                    // array is then rebuilt from what remains, so three selected with one advance
                    // payment leaves two.
                    Iterator<ComprobanteModel> it = activity.comprobantesSeleccionados.iterator();
                    while (it.hasNext()) {
                        ComprobanteModel comp = it.next();
                        comp.importeParcial = 0.0;
                        if (comp.formulario.equals("PAGO ANTICIPADO")) {
                            it.remove();
                        }
                    }

                    activity.recibo.comprobantes =
                            activity.comprobantesSeleccionados.toArray(
                                    new ComprobanteModel[activity.comprobantesSeleccionados.size()]
                            );

                    AlertDialog dialog = HelperApp.createMessageDialog(activity, intent.getStringExtra("msj"), "Entendido", "");
                    dialog.setOnShowListener(new MessageDialogShowListener(this, dialog, sesionCerrada));
                    dialog.show();
                }
            }
        }
    }

    public ReciboResultReceiver(ClienteGeneracionReciboActivity activity) {
        this.activity = activity;
    }
}
