/*
 * Volley success listener for an order authorization lookup. It closes the wait dialog and parses
 * the reply. When the server reports success with an actividad object, it rebuilds the order from
 * the embedded JSON and opens its preview. The order's id and its enable, authorization and detail
 * states come from the AutorizacionConsultaModel that started the request, not from the reply.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.util.Log;

import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import modelos.AutorizacionConsultaModel;
import modelos.PedidoModel;

import com.android.volley.Response;

import org.json.JSONObject;

public final class PedidoAutorizacionResponseListener implements Response.Listener {
    public final PedidosAutorizacion autorizacion;
    public final ProgressWaitDialog dialog;
    public final AutorizacionConsultaModel model;
    public final Activity activity;

    public PedidoAutorizacionResponseListener(PedidosAutorizacion autorizacion, ProgressWaitDialog dialog, AutorizacionConsultaModel model, Activity activity) {
        this.autorizacion = autorizacion;
        this.dialog = dialog;
        this.model = model;
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object s) {
        String response = (String) s;
        AutorizacionConsultaModel m = this.model;
        // The dialog is dismissed before parsing, so it closes whatever the reply contains.
        this.dialog.dismiss();
        try {
            JSONObject resp = new JSONObject(response);
            Log.e("respuesta", resp.toString());
            // A missing "actividad" object falls through to the message branch and a missing
            // "detalle" leaves the detail empty. Other parse errors are caught and shown as a message.
            if (resp.has("res") && resp.getString("res").equals("1") && resp.optJSONObject("actividad") != null) {
                String json = resp.optJSONObject("actividad").optString("json");
                // Gson builds the order from the JSON text stored in actividad.json, and the
                // fields set below then override what it read.
                PedidoModel pM = new com.google.gson.Gson().fromJson(json, PedidoModel.class);
                pM.id = m.getIdPedido();
                pM.setEnable(m.getEstadoPedido());
                pM.setEstadoautoriza(m.getEstadoautoriza());
                pM.setEstadodetalle(m.getEstadodetalle());
                pM.setDetalle(resp.optString("detalle"));
                this.autorizacion.openPreview(pM);
            } else {
                // getString throws when mje is absent, which lands in the catch and shows the
                // generic message instead.
                String mje = resp.getString("mje");
                HelperApp.showMessage(this.activity, mje);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            HelperApp.showMessage(this.activity, "¡No se pudo obtener información desde el servidor!");
        }
    }
}
