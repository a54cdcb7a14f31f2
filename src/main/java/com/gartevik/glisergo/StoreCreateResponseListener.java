/*
 * Handles the server reply to creating a Mercado Pago store and saves it locally when it succeeds.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;

import org.json.JSONObject;

public final class StoreCreateResponseListener implements com.android.volley.Response.Listener {

    public final CrearLocalMercadoPago activity;
    public final ProgressWaitDialog dialog;
    public final AppDatabase helper;
    public final String sucursalId;

    public StoreCreateResponseListener(CrearLocalMercadoPago activity, ProgressWaitDialog dialog, AppDatabase helper, String sucursalId) {
        this.activity = activity;
        this.dialog = dialog;
        this.helper = helper;
        this.sucursalId = sucursalId;
    }

    @Override
    public final void onResponse(Object response) {
        String p_movimientos = (String) response;
        // The wait dialog is hidden first, so it closes on every outcome, including parse
        // failures.
        dialog.hide();
        try {
            JSONObject json = new JSONObject(p_movimientos);
            Log.e("respuesta", json.toString());

            if (json.has("res")) {
                String res = json.getString("res");
                // org.json's getString turns a JSON null into "null", so these checks reject null
                // ids. If "store_id" or "id" is absent, getString throws and the generic toast
                // shows.
                if (res.equals("1") && !json.getString("store_id").equals("null") && !json.getString("id").equals("null")) {
                    // The local row links the returned id and store_id to the account, sucursalId
                    // and the typed name; finishing closes the creation screen.
                    helper.insertMpLocal(json.getString("id"), activity.accountModel.getId(), sucursalId, activity.nameInput.getText().toString(), json.getString("store_id"));
                    activity.finish();
                    return;
                }
            }

            // A missing "mje" throws JSONException, and the catch shows the failure toast.
            Toast.makeText(activity, json.getString("mje"), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or key failure ends here with a fixed message and leaves the screen open.
            Toast.makeText(activity, "No se pudo crear el local, intenta más tarde", Toast.LENGTH_SHORT).show();
        }
    }
}
