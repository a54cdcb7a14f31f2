/*
 * Sends the authorize or reject decision for one order when ENVIAR is pressed. Everything comes
 * from the SendDialogShowListener that created it: the typed observation, activity, order, title
 * and estado. It shows a wait dialog titled with the action, resolves the server base, builds a
 * form body, hands url, method and body to PedidoAutorizacionTask along with the wait dialog, then
 * closes the observation dialog.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.PedidoModel;
import modelos.UsuarioModel;

public final class SendObservationClickListener implements View.OnClickListener {
    public final SendDialogShowListener pedidoClickListener;

    @Override
    public final void onClick(View view) {
        String observacion = this.pedidoClickListener.observationInput.getText().toString();
        PedidosAutorizacion activity = this.pedidoClickListener.activity;
        PedidoModel pedido = this.pedidoClickListener.pedido;
        String idPedido = pedido.id;
        String title = this.pedidoClickListener.title;
        int estado = pedidoClickListener.estado;
        String empresainterna = pedido.getEmpresainterna();
        ProgressWaitDialog progressDialog = new ProgressWaitDialog(activity, title, true);
        progressDialog.show();
        Context applicationContext = activity.getApplicationContext();

        // Server base from column 3 of the first SERVER row: "" when there is none, "ocupado" when
        // the query throws; the finally block closes the cursor in every case.
        String server;
        Cursor cursor = null;
        try {
            cursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                server = cursor.getString(3);
            } else {
                server = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            server = "ocupado";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        activity.getApplicationContext();
        UsuarioModel usuario = activity.usuario;
        String userJson = new Gson().toJson(usuario);
        // Body fields: token, company code, the user's mac and id, order id, estado, the
        // URI-encoded observation, the user as Gson JSON, and the order's internal company.
        StringBuilder body = new StringBuilder();
        body.append("authorization=");
        body.append(HelperApp.getAuthorization(activity));
        body.append("&empresa=");
        body.append(activity.usuario.getPermisos().codigoempresa);
        body.append("&mac=");
        body.append(activity.usuario.getMac());
        body.append("&id=");
        body.append(activity.usuario.getIdUsuario());
        body.append("&idpedido=");
        body.append(idPedido);
        body.append("&estado=");
        body.append(estado);
        body.append("&observacion=");
        body.append(android.net.Uri.encode(observacion));
        body.append("&user=");
        body.append(userJson);
        body.append("&empresainterna=");
        body.append(empresainterna);
        String params = body.toString();
        String url = String.format("%s%s", server, "/apph/autorizar/pedido");

        try {
            // PedidoAutorizacionTask gets the estado and the wait dialog; a failure to start it is
            // only printed, and the observation dialog is dismissed either way.
            new PedidoAutorizacionTask(activity, estado, progressDialog).execute(new String[]{url, "POST", params});
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.pedidoClickListener.dialog.dismiss();
    }

    public SendObservationClickListener(SendDialogShowListener pedidoClickListener) {
        this.pedidoClickListener = pedidoClickListener;
    }
}
