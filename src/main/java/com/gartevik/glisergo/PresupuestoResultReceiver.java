/*
 * Receives the outcome of sending a budget from Wizard_presupuesto_4_fin and updates the activity,
 * the local database and the screen. The "preview" extra, which defaults to true, chooses the
 * path. When it is true, the budget gets its number and server comment, is stored again as pending
 * JSON, the preview opens and the activity finishes. When it is false, new products get fresh
 * identifiers and the next button is re-enabled. The "msj" and "res" extras then decide between a
 * retry prompt, a result dialog and going home.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.UUID;

import modelos.PresupuestoModel;
import modelos.ProductMinModel;

public final class PresupuestoResultReceiver extends BroadcastReceiver {
    public final Wizard_presupuesto_4_fin activity;

    public PresupuestoResultReceiver(Wizard_presupuesto_4_fin a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The progress dialog is dismissed only when it exists.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (intent.getBooleanExtra("preview", true)) {
            PresupuestoModel p1 = activity.budget;
            // An existing number is kept. Only a null or empty one is filled from "numero", and an
            // empty "numero" gives "(XXXX-XXXXXXXX)".
            if (p1.nroPresupuesto == null || p1.nroPresupuesto.equals("")) {
                activity.budget.nroPresupuesto = !intent.getStringExtra("numero").equals("") ? intent.getStringExtra("numero") : "(XXXX-XXXXXXXX)";
            }
            // An empty server comment leaves the budget's current comment unchanged.
            if (!intent.getStringExtra("comentario").equals("")) {
                activity.budget.setComServer(intent.getStringExtra("comentario"));
            }
            // Remove pending budget (by client id).
            AppDatabase.getInstance(activity).deleteReporte("presupuesto", activity.clientKey, activity.user.getIdentificador(), activity.user.getPermisos().codigoempresa);
            // Remove pending budget (by internal id).
            AppDatabase.getInstance(activity).deletePending(activity.budget.idinterno, "", "PRE", activity.budget.getEnable(), true);
            activity.getApplicationContext();
            // Save budget to database (add to pending).
            PresupuestoModel presu = activity.budget;
            // The old pending entries are deleted before the budget is serialized, so the stored
            // JSON includes the number and comment set above.
            String presuJson = new Gson().toJson(presu);
            AppDatabase.getInstance(activity).insertPending(activity.budget.idinterno, presuJson, "PRE", activity.budget.date, activity.mode);
            activity.nextButton.loadingSuccessful();
            activity.nextButton.setEnabled(true);
            activity.nextButton.setClickable(true);
            String reportMode = intent.getStringExtra("modoreporte"); 
            String reportUrl = intent.getStringExtra("urlreporte");
            // Null report extras are passed on as empty strings, and "share" defaults to true.
            activity.openPreview(reportMode != null ? reportMode : "", reportUrl != null ? reportUrl : "", intent.getBooleanExtra("share", true));
            // Temporary data is cleared and the activity finished only after the preview has been
            // requested.
            HelperApp.clearTemporaryData();
            activity.finish();
            return;
        }
        // Each product flagged new gets a random suffix on its identifier; for example, "P1"
        // becomes "P1_" followed by a UUID.
        for (ProductMinModel p : activity.budget.productMinModel) {
            if (p.isNew()) {
                String uuid = p.getIdentificador() + "_" + UUID.randomUUID().toString();
                p.setIdentificador(uuid);
            }
        }
        activity.nextButton.setEnabled(true);
        activity.nextButton.setClickable(true);
        activity.nextButton.loadingFailed();
        activity.nextButton.loadingFailed();
        // Remove pending budget (by client id).
        AppDatabase.getInstance(activity).deleteReporte("presupuesto", activity.clientKey, activity.user.getIdentificador(), activity.user.getPermisos().codigoempresa);
        if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals("")) {
            // A "res" of "9" writes open=false to the "sesion" preferences. It also makes the
            // result dialog's button finish the whole task instead of only closing the dialog.
            boolean closeAfter = intent.hasExtra("res") && intent.getStringExtra("res").equals("9");
            if (closeAfter) {
                SharedPreferences.Editor editor = context.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit();
                editor.putBoolean("open", false).apply();
            }
            // A "res" of "4" asks for confirmation. The comment, or "" when it is absent, is kept
            // so that the retry sends it again.
            if (intent.hasExtra("res") && intent.getStringExtra("res").equals("4")) {
                // Pedir confirmación para reintentar envío.
                String commentary = intent.hasExtra("comentario") ? intent.getStringExtra("comentario") : "";
                AlertDialog dialogReport = HelperApp.createMessageDialog(activity, intent.getStringExtra("msj"), "Confirmar", "Cancelar");
                ReportDialogShowListener listener = new ReportDialogShowListener(this, dialogReport, commentary, intent);
                dialogReport.setOnShowListener(listener);
                dialogReport.show();
            } else {
                // Any other result advances the wizard and removes the pending copy, which an
                // unanswered send ("res" empty) keeps.
                activity.advanceStep();
                // Remove pending budget (by internal id).
                if (!"".equals(intent.getStringExtra("res")))
                    AppDatabase.getInstance(context).deletePending(activity.budget.idinterno, "", "PRE", activity.budget.getEnable(), true);
                // The negative label is empty here, while the retry prompt uses "Cancelar".
                AlertDialog dialog = HelperApp.createMessageDialog(activity, intent.getStringExtra("msj"), "Entendido", "");
                dialog.setOnShowListener(new ResultDialogShowListener(this, dialog, closeAfter));
                dialog.show();
            }
        } else {
            // Without a message, the temporary data is dropped and the user goes to the home
            // screen chosen for their screen type; then this activity ends.
            HelperApp.clearTemporaryData();
            HelperApp.openHome(activity, HelperApp.getScreenType(activity, activity.user), "", activity.user);
            activity.finish();
        }
    }
}
