/*
 * Volley error callback for the order authorization screen. It logs the error under LOG_VOLLEY,
 * dismisses the progress dialog and shows a short toast asking the user to try again later.
 * Nothing is retried.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

public final class PedidosErrorListener implements com.android.volley.Response.ErrorListener {

    public final PedidosAutorizacion pedidosAutorizacion;
    public final ProgressWaitDialog progressDialog;

    public PedidosErrorListener(PedidosAutorizacion pedidosAutorizacion, ProgressWaitDialog progressDialog) {
        this.pedidosAutorizacion = pedidosAutorizacion;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        progressDialog.dismiss();
        Toast.makeText(pedidosAutorizacion, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
