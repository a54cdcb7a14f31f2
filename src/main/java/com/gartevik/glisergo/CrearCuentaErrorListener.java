/*
 * Reacts to a failed account request from CrearCuentaMercadoPago: it logs the Volley error under
 * the LOG_VOLLEY tag, hides the wait dialog and shows a short toast asking the user to try again
 * later.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

public final class CrearCuentaErrorListener implements com.android.volley.Response.ErrorListener {

    public final CrearCuentaMercadoPago activity;
    public final ProgressWaitDialog progress;
    public CrearCuentaErrorListener(CrearCuentaMercadoPago activity, ProgressWaitDialog progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        progress.hide();
        Toast.makeText(activity, "No se pudo crear la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
