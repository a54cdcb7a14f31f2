/*
 * Handles the "Generar Comodato" local broadcast that reports the result of sending a comodato;
 * Wizard_order_4_fin_comodato registers it in onResume and unregisters it in onPause. On success
 * it fills in a placeholder number if needed, flags authorization for result "7", deletes the
 * stored draft and opens the preview before finishing the wizard. On failure it re-enables the
 * send button and deletes the draft. It then shows a resend confirmation for result "4", a
 * password-guarded confirmation for result "6" with a "pass" extra, or an information dialog for
 * any other message. When there is no message it returns to the home screen.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.UsuarioModel;

public final class ComodatoResultReceiver extends BroadcastReceiver {
    public final Wizard_order_4_fin_comodato wizard;
    public void onReceive(Context context, Intent intent) {
        Wizard_order_4_fin_comodato wizard = this.wizard;
        // The progress dialog is only created in finalizeComodato's online branch, so it can be
        // null when the result comes after another path.
        if (wizard.progressDialog != null) {
            wizard.progressDialog.dismiss();
        }
        // The default is true, so a broadcast that lacks the "preview" extra is handled as a
        // success.
        if (intent.getBooleanExtra("preview", true)) {
            if (wizard.comodato.getNumero() == null || wizard.comodato.getNumero().equals(""))
            {
                // An empty "numero" extra falls back to the same placeholder text that
                // finalizeComodato uses in offline notifications.
                String msj = !intent.getStringExtra("numero").equals("") ? intent.getStringExtra("numero") : "(XXXX-XXXXXXXX)";
                wizard.comodato.setNumero(msj);
            }
            String res = null;
            if (intent.hasExtra("res")) res = intent.getStringExtra("res");
            // Result "7" flags the comodato as needing authorization before the preview opens, so
            // the preview receives the model with the flag already set.
            if (res != null && res.equals("7")) {
                wizard.comodato.markAuthorized("1");
                Toast.makeText(wizard, "El comodato deberá ser autorizado", Toast.LENGTH_LONG).show();
            }
            // The draft that rotateRunnable keeps rewriting is dropped once the server has
            // answered; the failure branch below does the same.
            AppDatabase.getInstance(wizard).deleteReporte("comodato", wizard.clienteKey, wizard.usuario.getIdentificador(), wizard.usuario.getPermisos().codigoempresa);
            wizard.btnNext.loadingSuccessful();
            wizard.btnNext.setEnabled(true);
            wizard.btnNext.setClickable(true);
            // The "share" extra defaults to true and is passed on to the preview as its own
            // "share" extra.
            wizard.openPreview(intent.getBooleanExtra("share", true));
            HelperApp.clearTemporaryData();
            wizard.finish();
        } else {
            wizard.btnNext.setEnabled(true);
            wizard.btnNext.setClickable(true);
            wizard.btnNext.loadingFailed();
            wizard.btnNext.loadingFailed();
            AppDatabase.getInstance(wizard).deleteReporte("comodato", wizard.clienteKey, wizard.usuario.getIdentificador(), wizard.usuario.getPermisos().codigoempresa);
            if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals("")) {
                String res = null;
                if (intent.hasExtra("res")) res = intent.getStringExtra("res");
                if (res != null && res.equals("9")) {
                    // Result "9" sets the "open" flag in the "sesion" preferences to false; the
                    // same code later makes the information dialog's OK button call
                    // finishAffinity.
                    SharedPreferences s = context.getSharedPreferences("sesion", Context.MODE_PRIVATE);
                    s.edit().putBoolean("open", false).apply();
                }
                res = null;
                if (intent.hasExtra("res")) res = intent.getStringExtra("res");
                // Result "4" resends on confirmation with res 1 and the server's comment. Because
                // res is not 0, finalizeComodato does not re-read the form fields; it only sets
                // the resend flag, the server comment and the pending state before sending again.
                if (res != null && res.equals("4")) {
                    String comment = "";
                    if (intent.hasExtra("comentario")) comment = intent.getStringExtra("comentario");
                    AlertDialog dialog = HelperApp.createMessageDialog(wizard, intent.getStringExtra("msj"), "Confirmar", "Cancelar");
                    final String comentario = comment;
                    // The buttons are wired in the show listener because an AlertDialog only has
                    // its buttons after it is shown. Replacing the positive button's click
                    // listener keeps the dialog open until the code calls dismiss itself.
                    dialog.setOnShowListener(d -> {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                            wizard.btnNext.setEnabled(false);
                            wizard.btnNext.setClickable(false);
                            wizard.btnNext.startLoading();
                            wizard.finalizeComodato(comentario, 1, false);
                            dialog.dismiss();
                        });
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> dialog.dismiss());
                    });
                    dialog.show();
                    // Returning here keeps the password and information dialogs below from also
                    // appearing for result "4".
                    return;
                }
                res = null;
                if (intent.hasExtra("res")) res = intent.getStringExtra("res");
                // Result "6" only takes this path when the broadcast also carries the expected
                // password. Otherwise it falls through to the plain information dialog.
                if (res != null && res.equals("6") && intent.hasExtra("pass")) {
                    String comment = "";
                    if (intent.hasExtra("comentario")) comment = intent.getStringExtra("comentario");
                    String password = intent.getStringExtra("pass");
                    String message = intent.getStringExtra("msj");
                    String idinterno = intent.getStringExtra("idinterno");
                    String tipo = intent.getStringExtra("tipo");
                    String enabled = intent.getStringExtra("enabled");
                    AlertDialog dialog2 = HelperApp.createMessageDialog(wizard, message, "Confirmar", "Cancelar");
                    View view = LayoutInflater.from(wizard).inflate(R.layout.dialog_password, null);
                    EditText mPassword = view.findViewById(R.id.etPassword);
                    TextView mPasswordMsj = view.findViewById(R.id.tvPassIncorrecta);
                    TextView mMessage = view.findViewById(R.id.tvMensaje);
                    // The message is rendered as HTML, and the movement method lets a long text
                    // scroll inside the dialog's own layout.
                    mMessage.setText(Html.fromHtml(message));
                    mMessage.setMovementMethod(new ScrollingMovementMethod());
                    dialog2.setView(view);
                    // The listener receives the expected password from the "pass" extra, the input
                    // field, the error label and the server comment. It is attached on show
                    // because it needs the dialog's buttons.
                    ComodatoConfirmDialogListener listener = new ComodatoConfirmDialogListener(this.wizard, dialog2, mPassword, password, comment, mPasswordMsj);
                    dialog2.setOnShowListener(listener);
                    dialog2.show();
                } else {
                    // Every other message gets a single "Entendido" button. The finishActivity
                    // flag is true only when the result is "9".
                    AlertDialog dialog3 = HelperApp.createMessageDialog(wizard, intent.getStringExtra("msj"), "Entendido", "");
                    dialog3.setOnShowListener(new InfoDialogShowListener(this,dialog3,res != null && res.equals("9")));
                    dialog3.show();
                }
            } else {
                // A failure without a message clears temporary data, opens the home screen for the
                // user's screen type and closes the wizard.
                HelperApp.clearTemporaryData();
                UsuarioModel usuario = wizard.usuario;
                HelperApp.openHome(wizard, HelperApp.getScreenType(wizard, usuario), "", usuario);
                wizard.finish();
            }
        }
    }

    public ComodatoResultReceiver(Wizard_order_4_fin_comodato wizard) {
        this.wizard = wizard;
    }
}
