/*
 * Handles the server reply to a Mercado Pago account creation request. It hides the wait dialog
 * and parses the body as JSON. On success it stores the returned account number, together with the
 * form values and the key, in the local database, then closes the screen; every other outcome
 * shows the same failure toast.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import helper.AppDatabase;

import org.json.JSONObject;

public final class CuentaMercadoPagoResponseListener implements com.android.volley.Response.Listener<String> {
    private final CrearCuentaMercadoPago activity;
    private final dialogs.ProgressWaitDialog dialog;
    private final AppDatabase helper;
    private final String key;

    public CuentaMercadoPagoResponseListener(CrearCuentaMercadoPago activity, final dialogs.ProgressWaitDialog dialog, AppDatabase helper, String key) {
        this.activity = activity;
        this.dialog = dialog;
        this.helper = helper;
        this.key = key;
    }

    @Override
    public void onResponse(String response) {
        // The dialog is hidden before parsing, so it is gone on every path, including exceptions.
        dialog.hide();
        try {
            JSONObject json = new JSONObject(response);

            Log.e("respuesta", json.toString());

            if (json.has("res")) {
                if (json.getString("res").equals("1")) {
                    // Success needs "res" equal to the string "1" and a "numero" whose text is not
                    // "null". With org.json, a JSON null read through getString yields the text
                    // "null", so {"res":"1","numero":null} counts as a failure.
                    if (!json.getString("numero").equals("null")) {

                        // The account fields are read from the activity's inputs at response time,
                        // not when the request was sent.
                        helper.updateMercadoPago(json.getString("numero"), activity.nameInput.getText().toString(), activity.descriptionInput.getText().toString(), activity.clientIdInput.getText().toString(), activity.publicKeyInput.getText().toString(), activity.accessTokenInput.getText().toString(), activity.clientSecretInput.getText().toString(), key);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "No se pudo crear la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "No se pudo crear la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "No se pudo crear la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "No se pudo crear la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
        }
    }
}
