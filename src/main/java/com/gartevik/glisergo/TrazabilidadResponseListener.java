/*
 * Handles the Volley response of the traceability lookup. The progress dialog is dismissed first,
 * and then the string body is parsed as JSON. When res equals "1", the json payload opens the
 * remision screen for the user; a missing or different res shows the password warning. Exceptions
 * inside the try block are caught and only printed.
 */
package com.gartevik.glisergo;

import base.BaseActivity;

import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import org.json.JSONObject;

import com.android.volley.Response;

public final class TrazabilidadResponseListener implements Response.Listener {
    public final Trazabilidad activity;
    public final ProgressWaitDialog progressDialog;

    public TrazabilidadResponseListener(Trazabilidad trazabilidad, ProgressWaitDialog progressWaitDialog) {
        this.activity = trazabilidad;
        this.progressDialog = progressWaitDialog;
    }

    @Override
    public final void onResponse(Object response) {
        // The listener expects a String body, and this cast sits outside the try block.
        String respuesta = (String) response;
        progressDialog.dismiss();
        BaseActivity activity_ = activity;
        try {
            JSONObject jSONObject = new JSONObject(respuesta);
            // The value of res is compared as a string, and getString also turns a numeric 1 into
            // "1", so either form matches.
            if (!jSONObject.has("res") || !jSONObject.getString("res").equals("1")) {
                jSONObject.getString("mje");
                AppDialogs.showPasswordWarning(activity_);
            } else {
                int i = Trazabilidad.INITIAL_STATE;
                // The order's detail opens the remision wizard, to deliver it.
                BaseActivity.abrirPantallaSegunOpcion(BaseActivity.OPCION_REMISION, jSONObject.getString("json"), "", false, null, false, 0, activity_, activity_.usuario, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
