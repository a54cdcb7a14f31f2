/*
 * Holds two actions for a client form built from JSON in AMClientesFromJsonActivity. The first
 * tries to send the form now through ServiceDispatcher, showing a sending dialog and button
 * progress. The second stores the form in the local database as pending, posts a notification and
 * moves to the preview. Both stamp a new date only when not editing, and both copy the comment
 * field into the form before using it.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;

import dialogs.ActionCallbacks;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import modelos.ClienteJsonFormModel;

public final class SendCallback implements ActionCallbacks {
    public final AMClientesFromJsonActivity host;

    @Override
    public final void onFirstAction() {
        AMClientesFromJsonActivity host = this.host;
        // When offline the button is marked failed, but the dialog still opens and the send below
        // is still attempted.
        if (HelperApp.isOnline(host, true)) {
            host.nextButton.setEnabled(false);
            host.nextButton.setClickable(false);
            host.nextButton.startLoading();
        } else {
            host.nextButton.setEnabled(true);
            host.nextButton.setClickable(true);
            host.nextButton.loadingFailed();
        }
        host.sendingDialog.show();
        if (!host.editing) {
            ClienteJsonFormModel cliente = host.cliente;
            AppDatabase.getInstance(host).getClass();
            // Only a form that is not being edited gets a new fecha; an edited form keeps its
            // stored one.
            cliente.fecha = AppDatabase.currentDateTime();
        }
        host.cliente.setDetalle(host.commentField.getText().toString());
        try {
            ServiceDispatcher dispatcher = new ServiceDispatcher(host);
            ClienteJsonFormModel cliente = host.cliente;
            dispatcher.sendClienteForm(host.mode, cliente);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(host, "Ocurri\u00f3 un inconveniente. Vuelva a intentar.", Toast.LENGTH_LONG).show();
            host.sendingDialog.dismiss();
            host.nextButton.setEnabled(true);
            host.nextButton.setClickable(true);
            host.nextButton.loadingFailed();
        }
    }

    @Override
    public final void onSecondAction() {
        AMClientesFromJsonActivity host = this.host;
        if (!host.editing) {
            ClienteJsonFormModel cliente2 = host.cliente;
            AppDatabase.getInstance(host).getClass();
            cliente2.fecha = AppDatabase.currentDateTime();
        }
        host.cliente.setDetalle(host.commentField.getText().toString());
        host.cliente.markPendiente();
        AppDatabase instance = AppDatabase.getInstance(host);
        // Old "clientefromjson" entries are deleted first. fecha, which also seeds the
        // notification id, is then passed to insertPending with the form's Gson JSON and mode.
        instance.deleteReporte("clientefromjson", "", host.usuario.getIdUsuario(), host.usuario.getPermisos().codigoempresa);
        String itemJson = new Gson().toJson(host.cliente);
        // The format string has no specifiers, so the title is exactly "Cliente".
        String name = String.format("Cliente", "(XXXX-XXXXXXXX)");
        String info = String.format("%s | Pendiente", host.cliente.fecha);
        // The notification id comes from the same fecha that names the pending entry.
        int idnoti = HelperApp.getNotificationId(host.cliente.fecha);
        instance.deletePending(host.cliente.fecha, "", "clientefromjson", "", true);
        String fecha = host.cliente.fecha;
        AppDatabase.insertPending(fecha, itemJson, "clientefromjson", fecha, host.mode);
        Context appContext = host.getApplicationContext();
        ClienteJsonFormModel cliente = host.cliente;
        HelperApp.showNotification(appContext, name, info, idnoti, R.color.noti_amarillo, false, cliente.fecha, "DESTACADONOMBRE", host.mode, "", -1, "", "", "", null, cliente);
        host.nextButton.loadingSuccessful();
        host.nextButton.setEnabled(true);
        host.nextButton.setClickable(true);
        Context context = host;
        StringBuilder message = new StringBuilder();
        message.append("El cliente se ha grabado en el dispositivo. Se enviará a la empresa de forma manual o cuando ");
        message.append(host.getString(R.string.app_name2));
        message.append(" detecte la conectividad necesaria para hacerlo.");
        Toast.makeText(context, message.toString(), Toast.LENGTH_LONG).show();
        host.goToPreview("0", "", false);
    }

    public SendCallback(AMClientesFromJsonActivity activity) {
        this.host = activity;
    }
}
