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

/**
 * Listener for the confirm button of the QR code creation dialog.
 * Reads the server URL from the app database, sends the form data
 * (account, name, store id, external id, local id) as a JSON query parameter
 * to /apph/mercadopago/crearqr, and handles the reply with
 * [QrResponseListener]/[QrErrorListener].
 * Shows a [ProgressWaitDialog] while the request is in flight.
 */
public final class CrearQrConfirmListener implements DialogInterface.OnClickListener {
    public final CrearQrMercadoPago screen;

    public CrearQrConfirmListener(CrearQrMercadoPago screen) {
        this.screen = screen;
    }

    /**
     * Shows the progress dialog before the database read and the request build, and hands it to
     * both reply listeners.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final CrearQrMercadoPago screen = this.screen;
        final ProgressWaitDialog progressDialog = new ProgressWaitDialog(screen, screen.getString(R.string.creando_qr), true);
        progressDialog.show();
        final AppDatabase appDatabase = AppDatabase.getInstance(screen);
        String authorization = HelperApp.getAuthorization(screen);
        // Stays "ocupado" when the database lookup fails
        String address = "ocupado";
        try {
            // Column 3 of the first "SERVER" row is the base address; a null or empty cursor gives
            // "", so the URL then starts with the path alone.
            Cursor cursor = AppDatabase.getInstance(screen).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                address = cursor.getString(3);
            } else {
                address = "";
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String mac = HelperApp.getMacAddress();
        String idUsuario = screen.usuario.getIdUsuario();
        final String idEmpresa = screen.usuario.getPermisos().codigoempresa;
        JSONObject json = new JSONObject();
        try {
            json.put("idusuario", idUsuario);
            json.put("empresa", idEmpresa);
            json.put("cuenta", screen.cuentaModel.getId());
            json.put("nombre", screen.nombreEditText.getText().toString());
            json.put("store_id", screen.localModel.getStoreId());
            json.put("external_id", screen.externalIdEditText.getText().toString());
            json.put("idlocal", screen.localModel.getId());
            // With base address A the URL is
            // A/apph/mercadopago/crearqr?authorization=…&mac=…&data= followed by the URL-encoded
            // toString() text of the JSON object.
            String url = String.format("%s%s?authorization=%s&mac=%s&data=%s", address, "/apph/mercadopago/crearqr", authorization, mac, Uri.encode(json.toString()));
            Log.e("endpoint", address + "/apph/mercadopago/crearqr");
            Log.e("json", json.toString());
            StringRequest stringRequest = new StringRequest(url,
                    new QrResponseListener(screen, progressDialog, appDatabase, idEmpresa),
                    new VolleyQrErrorListener(screen, progressDialog));
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
