/*
 * Handles result broadcasts for MisActividades. Without a non-empty "msj" extra, or when
 * pendingMode is not 1, it reloads the activity list and dismisses progressDialog5. Otherwise it
 * shows one dialog chosen by the "res" extra and returns without reloading, leaving any reload to
 * that dialog's buttons.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import helper.HelperApp;

public final class ResponseReceiver extends BroadcastReceiver {
    public final MisActividades actividades;

    public ResponseReceiver(MisActividades a) {
        this.actividades = a;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MisActividades a = this.actividades;
        // The FAB menu is hidden on every broadcast, before any branch is chosen.
        a.setFabMenuVisible(false);
        if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals("")) {
            if (a.pendingMode == 1) {
                // res "9" clears the "open" flag in the "sesion" preferences and is later passed
                // as finishApp, so acknowledging the message closes the whole task.
                boolean res = intent.hasExtra("res") && intent.getStringExtra("res").equals("9");
                if (res) {
                    SharedPreferences s = context.getSharedPreferences("sesion", Context.MODE_PRIVATE);
                    s.edit().putBoolean("open", false).apply();
                }
                // res "4" asks for confirmation: Confirmar sends the pending model with the
                // comment, while Cancelar deletes the pending entry named by the intent extras.
                if (intent.hasExtra("res") && intent.getStringExtra("res").equals("4")) {
                    String comentario;
                    if (intent.hasExtra("comentario")) {
                        comentario = intent.getStringExtra("comentario");
                    } else {
                        comentario = "";
                    }
                    AlertDialog dlgPending = HelperApp.createMessageDialog(a, intent.getStringExtra("msj"), "Confirmar", "Cancelar");

                    PendingConfirmShowListener listener = new PendingConfirmShowListener(this, dlgPending, comentario, intent);
                    dlgPending.setOnShowListener(listener);
                    dlgPending.show();
                    return;
                }

                // res "6" counts only together with a "pass" extra; it opens the password dialog
                // with the pass text, the comment and the backend message.
                if (intent.hasExtra("res") && intent.getStringExtra("res").equals("6") && intent.hasExtra("pass")) {
                    String comentario;
                    if (intent.hasExtra("comentario")) {
                        comentario = intent.getStringExtra("comentario");
                    } else {
                        comentario = "";
                    }
                    String msj2 = intent.getStringExtra("pass");
                    String msjBackend = intent.getStringExtra("msj");
                    String idInterno = intent.getStringExtra("idinterno");
                    String tipo = intent.getStringExtra("tipo");
                    String enabled = intent.getStringExtra("enabled");
                    MisActividades.showPasswordDialog(a, msj2, comentario, msjBackend);
                    return;
                }
                // Any other res, or none, shows a one-button acknowledgement dialog.
                AlertDialog dlgMessage = HelperApp.createMessageDialog(a, intent.getStringExtra("msj"), "Entendido", "");
                DialogInterface.OnShowListener listener = new PendingMessageShowListener(this, dlgMessage, res);
                dlgMessage.setOnShowListener(listener);
                dlgMessage.show();
                return;
            }
        }
        // Reached only when no dialog was shown above.
        a.new LoadActividadesTask().execute(new Bitmap[0]);
        a.progressDialog5.dismiss();
    }
}
