/*
 * Handles the server reply after an order is authorized or rejected. When "res" is "1", it resets
 * paging, shows a toast naming the action and reloads the orders. Otherwise a message dialog shows
 * the server's "mje" text, or a generic failure text when "mje" is missing or empty. The wait
 * dialog is dismissed in every case.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import dialogs.ProgressWaitDialog;

import helper.HelperApp;
import helper.HttpRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class PedidoAutorizacionTask extends HttpRequestTask {
    public final int accion;
    public final PedidosAutorizacion autorizacion;
    public final ProgressWaitDialog progress;

    public PedidoAutorizacionTask(PedidosAutorizacion autorizacion, int accion, ProgressWaitDialog progress) {
        this.autorizacion = autorizacion;
        this.accion = accion;
        this.progress = progress;
    }

    @Override
    public void onPostExecute(Object response) {
        String resp = (String) response;
        String res = "";
        String message = "";
        // A null, empty or unparseable reply leaves res and message empty, which gives the generic
        // failure dialog.
        if (resp != null && !resp.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resp);
                res = json.has("res") ? json.getString("res") : "";
                message = json.has("mje") ? json.getString("mje") : "";
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        if (res.equals("1")) {
            // Paging restarts at offset 0 with 20 items per page before the reload, which also
            // starts at 0.
            autorizacion.pageOffset = 0;
            autorizacion.pageSize = 20;
            // accion is the estado sent: 3 is reported as rejected, 2 as authorized.
            String accionMessage = accion == 3 ? "rechazado" : "autorizado";
            Toast.makeText(autorizacion, "El pedido fue " + accionMessage + " correctamente.", Toast.LENGTH_SHORT).show();
            autorizacion.new PedidosLoadTask().execute(new Integer[]{0});
        } else if (message.equals("")) {
            HelperApp.createMessageDialog(autorizacion, "Los datos no se pudieron enviar", "Aceptar", "").show();
        } else {
            HelperApp.createMessageDialog(autorizacion, message, "Confirmar", "").show();
        }
        progress.dismiss();
    }
}
