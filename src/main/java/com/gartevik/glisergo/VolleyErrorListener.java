/*
 * Volley error callback for PedidosAutorizacion. It logs the error under the LOG_VOLLEY tag,
 * dismisses the progress dialog and shows a short toast asking the user to try later. Unlike the
 * catalog reply handler, it leaves the screen open.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

public final class VolleyErrorListener implements com.android.volley.Response.ErrorListener {

    public final PedidosAutorizacion pedidosAutorizacion;
    public final dialogs.ProgressWaitDialog progressDialog;

    public VolleyErrorListener(final PedidosAutorizacion pedidosAutorizacion, final dialogs.ProgressWaitDialog progressDialog) {

        this.pedidosAutorizacion = pedidosAutorizacion;
        this.progressDialog      = progressDialog;
    }

    @Override
    public final void onErrorResponse(final com.android.volley.VolleyError error) {

        Log.e("LOG_VOLLEY", error.toString());

        progressDialog.dismiss();

        final String mensaje = "No se pudo obtener la información, intenta más tarde";
        final Toast t = Toast.makeText(pedidosAutorizacion, mensaje,Toast.LENGTH_SHORT);
        t.show();
    }
}
