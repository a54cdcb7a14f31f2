/*
 * Volley success handler for the request that creates a Mercado Pago account. It expects the
 * response as a String holding a JSON object. On a success reply it writes the form values to the
 * local database record of the account and closes the screen; otherwise it shows a failure toast.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;

import com.android.volley.Response;

import org.json.JSONObject;

public final class CuentaMercadoPagoResponseListener2 implements Response.Listener {
    public final CrearCuentaMercadoPago activity;
    public final ProgressWaitDialog progressDialog;
    public final AppDatabase dbHelper;
    public final String clientId;

    public CuentaMercadoPagoResponseListener2(CrearCuentaMercadoPago crearCuentaMercadoPago, ProgressWaitDialog progressDialog, AppDatabase appDatabase, String clientId) {
        activity = crearCuentaMercadoPago;
        this.progressDialog = progressDialog;
        dbHelper = appDatabase;
        this.clientId = clientId;
    }

    @Override
    public final void onResponse(Object response) {
        String body = (String) response;
        // The wait dialog is hidden before parsing, so it closes on success, failure and malformed
        // replies alike.
        progressDialog.hide();
        try {
            JSONObject rootObj = new JSONObject(body);
            Log.e("respuesta", rootObj.toString());
            if (rootObj.has("res")) {
                // Success needs res "1" and a numero other than the text "null". A missing numero
                // key throws and lands in the catch, which shows the failure toast.
                if (rootObj.getString("res").equals("1") && !rootObj.getString("numero").equals("null")) {
                    // The record is keyed by accountModel's id and gets the six form inputs plus
                    // the clientId given to the constructor.
                    dbHelper.updateMercadoPago(activity.accountModel.getId(), activity.nameInput.getText().toString(), activity.descriptionInput.getText().toString(), activity.clientIdInput.getText().toString(), activity.publicKeyInput.getText().toString(), activity.accessTokenInput.getText().toString(), activity.clientSecretInput.getText().toString(), clientId);
                    activity.finish();
                    return;
                }
            }
            // Reached when res is missing or the reply is not a success.
            Toast.makeText(activity, "No se pudo crear la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "No se pudo crear la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
        }
    }
}
