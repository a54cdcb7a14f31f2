/*
 * Dialog confirm handler that asks the server to create a store for the chosen account from values
 * gathered on the screen. It shows a wait dialog and reads the server base address from the local
 * master table. It then packs user, company, name, account and location into a JSON object and
 * sends it URL-encoded as a GET query through the shared Volley queue. StoreCreateResponseListener
 * and LocalCreateErrorListener receive the wait dialog along with the reply or the error.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import dialogs.ProgressWaitDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrearLocalMercadoPagoClickListener implements DialogInterface.OnClickListener {
    public final CrearLocalMercadoPago pago;

    public CrearLocalMercadoPagoClickListener(CrearLocalMercadoPago pago) {
        this.pago = pago;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CrearLocalMercadoPago crearLocalMercadoPago = this.pago;
        ProgressWaitDialog d = new ProgressWaitDialog(crearLocalMercadoPago, crearLocalMercadoPago.getString(R.string.creando_local), true);
        d.show();
        final AppDatabase appDatabase = AppDatabase.getInstance(crearLocalMercadoPago);
        String authorization = HelperApp.getAuthorization(crearLocalMercadoPago);
        // endPoint starts as "ocupado" and is set empty once the lookup runs. It then takes column
        // 3 of the first SERVER row if there is one. An exception resets it to "ocupado", and the
        // request below is still built with that value as its base.
        String endPoint = "ocupado";
        Cursor masters = null;
        try {
            masters = AppDatabase.getInstance(crearLocalMercadoPago).getAppMaster("SERVER");
            endPoint = "";
            if (masters != null) {
                if (masters.getCount() > 0) {
                    masters.moveToFirst();
                    endPoint = masters.getString(3);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            endPoint = "ocupado";
        } finally {
            // The cursor is closed in every case, including when the lookup throws.
            if (masters != null) {
                masters.close();
            }
        }
        final String endpoint = endPoint;
        final String mac = HelperApp.getMacAddress();
        // The user id and the company code both come from the activity's usuario and its
        // permissions.
        final String userId = crearLocalMercadoPago.usuario.getIdUsuario();
        String account = crearLocalMercadoPago.usuario.getPermisos().codigoempresa;
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject();
            jsObj.put("idusuario", userId);
            jsObj.put("empresa", account);
            jsObj.put("nombre", crearLocalMercadoPago.nameInput.getText().toString());
            jsObj.put("cuenta", crearLocalMercadoPago.accountModel.getId());
            jsObj.put("state_name", crearLocalMercadoPago.province);
            jsObj.put("city_name", crearLocalMercadoPago.city);
            jsObj.put("street_name", crearLocalMercadoPago.street);
            jsObj.put("latitude", crearLocalMercadoPago.latitude);
            jsObj.put("longitude", crearLocalMercadoPago.longitude);
            String url = "/apph/mercadopago/crearlocal";
            // Example layout: base + "/apph/mercadopago/crearlocal?authorization=…&mac=…&data="
            // followed by the URL-encoded JSON text.
            final String strReq = String.format("%s%s?authorization=%s&mac=%s&data=%s", endpoint, url, authorization, mac, Uri.encode(jsObj.toString()));

            // The full request URL carries the authorization token, so only the base address is logged
            Log.e("endpoint", endpoint + url);
            Log.e("json", jsObj.toString());
            com.android.volley.toolbox.StringRequest jsOreq = new com.android.volley.toolbox.StringRequest(strReq,
                    new StoreCreateResponseListener(crearLocalMercadoPago, d, appDatabase, account),
                    new LocalCreateErrorListener(crearLocalMercadoPago, d));

            // The request goes through the app-wide queue from AppController, so the response
            // arrives later on the listeners, not here.
            AppController.getInstance().addToRequestQueue(jsOreq);

        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and no request is queued.
            e.printStackTrace();
        }
    }
}
