/*
 * Handles confirming the MercadoPago account edit form. It shows a wait dialog, reads the server
 * base URL from the local app master table and packs the user, company and form fields into JSON.
 * It then sends them as a Volley request to the edit-token path. The wait dialog and database go
 * to the response listener, and the wait dialog also goes to the error listener.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;

import dialogs.ProgressWaitDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import org.json.JSONException;
import org.json.JSONObject;

public final class SaveMercadoPagoAccountListener implements DialogInterface.OnClickListener {
    public final CrearCuentaMercadoPago activity;

    public SaveMercadoPagoAccountListener(CrearCuentaMercadoPago activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        ProgressWaitDialog pDialog = new ProgressWaitDialog(activity, activity.getString(R.string.editando_cuenta), true);
        pDialog.show();
        AppDatabase db = AppDatabase.getInstance(activity);
        String auth = HelperApp.getAuthorization(activity);
        // Replaced below by the stored server URL, or by an empty string when no row is found. If
        // reading the table throws, this initial value stays.
        String url = "ocupado";

        try {
            Cursor domain = AppDatabase.getInstance(activity).getAppMaster("SERVER");

            if ((domain != null)&&(domain.getCount() > 0)) {
                domain.moveToFirst();
                // The base URL is column 3 of the first SERVER row.
                url = domain.getString(3);
            } else {
                url = "";
            }
            // Closed whether or not a row was found.
            if (domain != null) {
                domain.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String mac = HelperApp.getMacAddress();
        final String idUsuario = activity.usuario.getIdUsuario();
        final String codigoEmpresa = activity.usuario.getPermisos().codigoempresa;

        JSONObject json = new JSONObject();

        String action = "/apph/mercadopago/editartoken";

        try {
            json.put("idusuario", idUsuario);
            json.put("empresa", codigoEmpresa);
            json.put("accesstoken", activity.accessTokenInput.getText().toString());
            json.put("publickey", activity.publicKeyInput.getText().toString());
            json.put("nombre", activity.nameInput.getText().toString());
            json.put("descripcion", activity.descriptionInput.getText().toString());
            json.put("client_id", activity.clientIdInput.getText().toString());
            json.put("client_secret", activity.clientSecretInput.getText().toString());
            // Identifies which stored account the edit applies to.
            json.put("id", activity.accountModel.getId());

            // The JSON text is put into the query URL-encoded.
            String dataToSend = String.format("%s?authorization=%s&mac=%s&data=%s", action, auth, mac, Uri.encode(json.toString()));
            // Uri.encode turns {"id":"5"} into %7B%22id%22%3A%225%22%7D, so braces, quotes and
            // colons cannot break the query. With an empty base URL, the endpoint is just the path
            // and query.
            String endpoint = url + dataToSend;
            // the query carries the authorization and the account secrets, so only the path is logged
            Log.e("endpoint", url + action);

            // A StringRequest built with only a URL and two listeners sends a GET, so all data
            // travels in the query string.
            StringRequest septiembreRequest = new StringRequest(
                    endpoint,
                    new CuentaMercadoPagoResponseListener2(
                            activity,
                            pDialog,
                            db,
                            codigoEmpresa), new CrearCuentaErrorListener2(activity, pDialog));
            // The request runs asynchronously: onClick returns at once and the listeners handle
            // the reply.
            AppController.getInstance().addToRequestQueue(septiembreRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
