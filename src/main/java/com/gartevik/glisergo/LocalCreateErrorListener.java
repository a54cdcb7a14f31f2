/*
 * Volley error callback for the request that creates a Mercado Pago local. It logs the error under
 * LOG_VOLLEY, hides the progress dialog it was given and shows a short toast saying the local
 * could not be created.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

public final class LocalCreateErrorListener implements com.android.volley.Response.ErrorListener {
    public final CrearLocalMercadoPago activity;
    public final ProgressWaitDialog progressDialog;

    public LocalCreateErrorListener(CrearLocalMercadoPago crearLocalMercadoPago, ProgressWaitDialog progressWaitDialog) {
        this.activity = crearLocalMercadoPago;
        this.progressDialog = progressWaitDialog;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        Log.e("LOG_VOLLEY", volleyError.toString());
        this.progressDialog.hide();
        Toast.makeText(this.activity, "No se pudo crear el local, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
