/*
 * Handles the success reply to an order authorization request from PedidosAutorizacion. It
 * dismisses the wait dialog, parses the JSON reply, and then either opens the order or shows a
 * password warning.
 */
package com.gartevik.glisergo;

import base.BaseActivity;

import com.android.volley.Response;

import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import org.json.JSONObject;

public final class PedidosAuthResponseListener implements Response.Listener {
    public final PedidosAutorizacion autorizacion;
    public final ProgressWaitDialog dialog;

    public PedidosAuthResponseListener(PedidosAutorizacion pedidosAutorizacion, ProgressWaitDialog progressWaitDialog) {
        this.autorizacion = pedidosAutorizacion;
        this.dialog = progressWaitDialog;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object response) {
        String respuesta = (String) response;
        // The dialog is dismissed before parsing, so it closes even when the body is not valid
        // JSON.
        this.dialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(respuesta);
            boolean hasResult = jsonObject.has("res");
            BaseActivity activity = this.autorizacion;
            // Success needs a "res" key whose value is the string "1". A missing key, "0" or any
            // other value shows the password warning.
            if (!hasResult || !jsonObject.getString("res").equals("1")) {
                jsonObject.getString("mje");
                AppDialogs.showPasswordWarning(activity);
                return;
            }
            int i = PedidosAutorizacion.DEFAULT_RESULT;
            // The order's detail opens the remision wizard, to deliver it.
            BaseActivity.abrirPantallaSegunOpcion(BaseActivity.OPCION_REMISION, jsonObject.getString("json"), "", false, null, false, 0, activity, activity.usuario, null);
        } catch (Exception e) {
            // Parse failures, such as a non-JSON body or a missing "json" key, are only printed,
            // and the user sees no message.
            e.printStackTrace();
        }
    }
}
