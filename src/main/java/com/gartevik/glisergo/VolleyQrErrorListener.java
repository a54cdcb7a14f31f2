/*
 * On a Volley error while creating a QR, logs the error, hides the progress dialog and shows a
 * short toast on the pago activity.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

public final class VolleyQrErrorListener implements com.android.volley.Response.ErrorListener {

    public final ProgressWaitDialog progress;
    public final CrearQrMercadoPago pago;

    public VolleyQrErrorListener(CrearQrMercadoPago pago, ProgressWaitDialog progress){
        this.pago = pago;
        this.progress = progress;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        // hide, unlike dismiss, keeps the progress dialog so it can be shown again.
        progress.hide();
        Toast.makeText(
                pago,
                "No se pudo crear el QR, intenta más tarde",
                Toast.LENGTH_SHORT
        ).show();
    }
}
