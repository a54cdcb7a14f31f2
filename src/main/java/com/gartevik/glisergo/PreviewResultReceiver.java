/*
 * Handles the "Generar Remision" broadcast that reports the outcome of sending a remito from the
 * wizard. On success it gives the remito a number and web id if it had none, drops the saved
 * draft, opens the preview and finishes the wizard. On failure it re-enables the next button and
 * drops the draft. With a server message it shows a dialog: a confirm/cancel dialog for result
 * "4", an information dialog otherwise. Without a message it returns to the home screen.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.UsuarioModel;

public final class PreviewResultReceiver extends BroadcastReceiver {
    public final Wizard_order_4_fin_remision wizard;

    public PreviewResultReceiver(Wizard_order_4_fin_remision wiz) {
        super();
        wizard = wiz;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // The progress dialog exists only when the send went online, so it can be null here.
        if (wizard.loadingDialog != null)
            wizard.loadingDialog.dismiss();

        // A missing "preview" extra defaults to true, so such an intent takes the success path.
        if (intent.getBooleanExtra("preview", true)) {
            if (wizard.remision.getNumero() == null || wizard.remision.getNumero().equals("")) {
                // A number already on the remito is kept. Otherwise an empty "numero" extra gives
                // the placeholder and a non-empty one is used together with the "idweb" extra.
                String numero = !intent.getStringExtra("numero").equals("") ? intent.getStringExtra("numero") : "(XXXX-XXXXXXXX)";
                if (!intent.getStringExtra("numero").equals("")) {
                    numero = intent.getStringExtra("numero");
                    wizard.remision.setIdWeb(intent.getStringExtra("idweb"));
                }

                wizard.remision.setNumero(numero);
            }
            AppDatabase db = AppDatabase.getInstance(wizard);
            // The key "remisiones" + nro matches the one saveRemision writes, so removing it keeps
            // the sent remito from lingering as a draft.
            db.deleteReporte("remisiones" + wizard.remision.getComprobante2Model().nro, wizard.clientName, wizard.user.getIdUsuario(), wizard.user.getPermisos().codigoempresa);
            wizard.nextButton.loadingSuccessful();
            wizard.nextButton.setEnabled(true);
            wizard.nextButton.setClickable(true);
            // A missing "share" extra defaults to true, which the preview receives as its "share"
            // flag.
            wizard.openPreview(intent.getBooleanExtra("share", true));
            HelperApp.clearTemporaryData();
            wizard.finish();

        } else {
            wizard.nextButton.setEnabled(true);
            wizard.nextButton.setClickable(true);
            wizard.nextButton.loadingFailed();
            wizard.nextButton.loadingFailed();
            AppDatabase db = AppDatabase.getInstance(wizard);
            db.deleteReporte("remisiones" + wizard.remision.getComprobante2Model().nro, wizard.clientName, wizard.user.getIdUsuario(), wizard.user.getPermisos().codigoempresa);
            Intent intent2;
            if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals("")) {
                // Result "9" marks the session as closed in the "sesion" preferences and later
                // makes the information dialog end the app.
                boolean finishApp = intent.hasExtra("res") && intent.getStringExtra("res").equals("9");
                if (finishApp)
                    ctx.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().putBoolean("open", false).apply();
                AlertDialog alertDialog;
                String comment = "";
                // For result "4", confirming resends the remito with the "comentario" extra, or an
                // empty comment if that extra is missing. Cancelling deletes the pending record.
                if (intent.hasExtra("res") && intent.getStringExtra("res").equals("4")) {
                    comment = intent.hasExtra("comentario") ? intent.getStringExtra("comentario") : "";
                    alertDialog = HelperApp.createMessageDialog(wizard, intent.getStringExtra("msj"), "Confirmar", "Cancelar");
                    alertDialog.setOnShowListener(new ConfirmDialogOnShowListener(this, alertDialog, comment, intent));
                } else {
                    alertDialog = HelperApp.createMessageDialog(wizard, intent.getStringExtra("msj"), "Entendido", "");
                    alertDialog.setOnShowListener(new InfoDialogOnShowListener(this, alertDialog, finishApp));
                }
                alertDialog.show();
            } else {
                // With no message to show, temporary data is cleared and the user is sent home
                // with the wizard closed.
                HelperApp.clearTemporaryData();
                UsuarioModel receiver_usr = wizard.user;
                intent2 = HelperApp.buildHomeIntent(wizard, receiver_usr);
                HelperApp.openHome(wizard, intent2, "", receiver_usr);
                wizard.finish();
            }
        }
    }
}
