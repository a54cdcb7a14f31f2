/*
 * Receives the broadcast result of sending a return and drives the wizard's next step through the
 * wizard's public fields. A preview result assigns a placeholder number to a return with no id,
 * deletes the stored devoluciones report, opens the preview and finishes the wizard. Any other
 * result resets the next button and deletes the report. A non-empty msj then opens a dialog: for
 * res 4 it offers to resend, and otherwise it only informs. With no msj, the user is taken home.
 * The wizard registers this receiver in onResume and unregisters it in onPause.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import helper.AppDatabase;
import helper.HelperApp;

public final class ReturnResultReceiver extends BroadcastReceiver {

    public final Wizard_order_4_fin_devoluciones wizard;

    public ReturnResultReceiver(Wizard_order_4_fin_devoluciones wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // progressDialog is created only by saveAndSend on an online send, so it can still be null
        // here.
        if (wizard.progressDialog != null) wizard.progressDialog.dismiss();

        // Preview
        if (intent.getBooleanExtra("preview", true)) {
            // Numero
            if (wizard.returnModel.getId() == null || wizard.returnModel.getId().equals("")) {
                // Only a return without an id gets a number here, and an empty numero extra falls
                // back to the (XXXX-XXXXXXXX) placeholder.
                String numero = !intent.getStringExtra("numero").equals("") ?
                        intent.getStringExtra("numero") : "(XXXX-XXXXXXXX)";
                wizard.returnModel.setNumero(numero);
            }

            AppDatabase helper = AppDatabase.getInstance(wizard);
            // The report to delete is keyed by type, client name, user identifier and company
            // code.
            helper.deleteReporte("devoluciones", wizard.clientName, wizard.user.getIdentificador(),
                    wizard.user.getPermisos().codigoempresa);
            wizard.nextButton.loadingSuccessful();
            wizard.nextButton.setEnabled(true);
            wizard.nextButton.setClickable(true);
            // share defaults to true when the extra is absent. The wizard is finished after
            // starting the preview, so going back does not return to it.
            wizard.openPreview(intent.getBooleanExtra("share", true));
            HelperApp.clearTemporaryData();
            wizard.finish();
        }
        else {
            wizard.nextButton.setEnabled(true);
            wizard.nextButton.setClickable(true);
            wizard.nextButton.loadingFailed();
            wizard.nextButton.loadingFailed();
            AppDatabase helper = AppDatabase.getInstance(wizard);
            helper.deleteReporte("devoluciones", wizard.clientName, wizard.user.getIdentificador(),
                    wizard.user.getPermisos().codigoempresa);
            // Si el servidor informa un error o advertencia
            if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals("")) {
                // A res of 9 marks the session closed in the sesion preferences. The Entendido
                // button then closes every activity through finishAffinity instead of only the
                // dialog.
                boolean borrarcliente = intent.hasExtra("res") &&
                        intent.getStringExtra("res").equals("9");
                if (borrarcliente) {
                    SharedPreferences pref = context.getSharedPreferences("sesion", Context.MODE_PRIVATE);
                    pref.edit().putBoolean("open", false).apply();
                }

                // res 4 is treated as an overridable warning. Confirmar resends the return with
                // the server's comentario, or an empty string, as the server comment, while
                // Cancelar just closes the dialog.
                if (intent.hasExtra("res") && intent.getStringExtra("res").equals("4")) {
                    String comentario2 = intent.hasExtra("comentario") ? intent.getStringExtra("comentario") : "";
                    AlertDialog dialog = HelperApp.createMessageDialog(wizard, intent.getStringExtra("msj"), "Confirmar",
                            "Cancelar");
                    dialog.setOnShowListener(d -> {
                        // These listeners sit on the button views and replace the auto-dismiss, so
                        // each path calls dismiss explicitly.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> { wizard.saveAndSend(comentario2, false); dialog.dismiss(); });
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> dialog.dismiss());
                    });
                    dialog.show();
                }
                // Otro
                else {
                    AlertDialog dialog = HelperApp.createMessageDialog(wizard, intent.getStringExtra("msj"), "Entendido", "");
                    dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                        if (borrarcliente) wizard.finishAffinity(); else dialog.dismiss();
                    }));
                    dialog.show();
                }
            }
            // No error, go to next
            else {
                // An empty msj means the send succeeded without a preview, so temporary data is
                // cleared and the home screen for the user's screen type opens.
                HelperApp.clearTemporaryData();
                HelperApp.openHome(wizard, HelperApp.getScreenType(wizard, wizard.user), "", wizard.user);
                wizard.finish();
            }
        }
    }
}
