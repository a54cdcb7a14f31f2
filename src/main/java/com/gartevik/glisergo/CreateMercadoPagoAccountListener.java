/*
 * Collects the user, the company and the form's account fields into JSON, packs it into the query
 * string of a Volley StringRequest, and queues the request. A wait dialog is shown first and is
 * handed to both the response listener and the error listener.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;

import dialogs.ProgressWaitDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a new account's fields to the server, as SaveMercadoPagoAccountListener does for an edit
 * but without an id; CuentaMercadoPagoResponseListener keeps the account the server numbers.
 */
public final class CreateMercadoPagoAccountListener implements DialogInterface.OnClickListener {
    public final CrearCuentaMercadoPago activity;

    public CreateMercadoPagoAccountListener(CrearCuentaMercadoPago activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The wait dialog is shown before the request is queued, so it is already open whichever
        // listener answers.
        ProgressWaitDialog pDialog = new ProgressWaitDialog(activity, activity.getString(R.string.editando_cuenta), true);
        pDialog.show();
        // The company code is read once and used both in the JSON and by the response listener, so
        // the two agree.
        String codigoEmpresa = activity.usuario.getPermisos().codigoempresa;
        JSONObject json = new JSONObject();
        try {
            json.put("idusuario", activity.usuario.getIdUsuario());
            json.put("empresa", codigoEmpresa);
            json.put("accesstoken", activity.accessTokenInput.getText().toString());
            json.put("publickey", activity.publicKeyInput.getText().toString());
            json.put("nombre", activity.nameInput.getText().toString());
            json.put("descripcion", activity.descriptionInput.getText().toString());
            json.put("client_id", activity.clientIdInput.getText().toString());
            json.put("client_secret", activity.clientSecretInput.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String action = "/apph/mercadopago/editartoken";
        // Uri.encode percent-escapes the JSON, so its braces, quotes and commas reach the server
        // as a single data parameter.
        String endpoint = String.format("%s%s?authorization=%s&mac=%s&data=%s", HelperApp.getServerUrl(activity), action,
                HelperApp.getAuthorization(activity), HelperApp.getMacAddress(), Uri.encode(json.toString()));
        // Only the action path is logged, not the full URL with the account fields.
        Log.e("endpoint", action);
        // StringRequest built from just a URL and two listeners is a GET.
        AppController.getInstance().addToRequestQueue(new StringRequest(endpoint,
                new CuentaMercadoPagoResponseListener(activity, pDialog, AppDatabase.getInstance(activity), codigoEmpresa),
                new CrearCuentaErrorListener(activity, pDialog)));
    }
}
