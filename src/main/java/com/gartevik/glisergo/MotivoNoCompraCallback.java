/*
 * Handles the two choices of the no-purchase reason form: send it now or keep it on the device.
 * Both actions first call fillModel and stamp currentDate on the model, then serialise it with
 * Gson. Both also delete the stored draft report for this client, user and company. The first
 * action sends through the service dispatcher. The second marks the model pending, replaces its
 * pending-queue row, raises a notification and opens the preview.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import com.google.gson.Gson;

import dialogs.ActionCallbacks;

import helper.HelperApp;

import modelos.MotivoNoCompraModel;

public final class MotivoNoCompraCallback implements ActionCallbacks {
    public final MotivoNoCompraRegistro registro;

    public MotivoNoCompraCallback(MotivoNoCompraRegistro registro) {
        this.registro = registro;
    }

    @Override
    public final void onFirstAction() {
        // The online check only decides whether the button shows loading or failure; the send
        // below is attempted in both cases.
        if (HelperApp.isOnline(this.registro, true)) {
            this.registro.nextButton.setEnabled(false);
            this.registro.nextButton.setClickable(false);
            this.registro.nextButton.startLoading();
        }
        else {
            this.registro.nextButton.setEnabled(true);
            this.registro.nextButton.setClickable(true);
            this.registro.nextButton.loadingFailed();
        }

        // The model is filled and dated before toJson, because Gson serialises the fields as they
        // stand at that moment.
        this.registro.progressDialog.show();
        this.registro.fillModel();

        Gson converter2 = new Gson();

        this.registro.motivo.setDate(this.registro.currentDate);

        String motivoJson = converter2.toJson(this.registro.motivo);

        // Stops the pending auto-save. The stored report for this client, user and company is
        // deleted once the send has been dispatched.
        this.registro.handler.removeCallbacks(this.registro.autoSaveTask);

        try {
            // The Java literal is the regex \\\\, which removes each pair of consecutive literal
            // backslash characters from the JSON.
            String dataParsed = motivoJson.replaceAll("\\\\\\\\", "");
            String jsonEncoded = "&data=" + dataParsed;

            // The JSON is appended to authParams as a form field "&data=" followed by the JSON.
            this.registro.authParams += jsonEncoded;

            String.format("%s%s", this.registro.serverUrl, this.registro.endpointPath);
            helper.ServiceDispatcher dispatcher2 = new helper.ServiceDispatcher(this.registro);
            MotivoNoCompraModel motivo = this.registro.motivo;
            // The action is "Enviar" when the model id is empty and "Editar" otherwise. A null id
            // would throw here and end up in the catch below.
            dispatcher2.sendMotivoNoCompra(motivo, motivo.getId().equals("") ? "Enviar" : "Editar", -1, this.registro.usuario.getIdentificador(), this.registro.usuario.getPermisos().codigoempresa, 0);
            // The draft is deleted only if the dispatch call returned without throwing.
            this.registro.dbHelper.deleteReporte("motivo no compra", this.registro.cliente.getIdentificador(), this.registro.usuario.getIdentificador(), this.registro.usuario.getPermisos().codigoempresa);
        }
        catch (Exception e2) {
            // Any failure is printed, the progress dialog is hidden and the button is re-enabled.
            e2.printStackTrace();
            this.registro.progressDialog.dismiss();
            this.registro.nextButton.loadingFailed();
            this.registro.nextButton.setEnabled(true);
            this.registro.nextButton.setClickable(true);
        }
    }

    @Override
    public final void onSecondAction() {
        // This is the offline path. The model is filled and dated the same way, then marked
        // pending before it is serialised.
        this.registro.fillModel();

        Gson converter = new Gson();

        this.registro.motivo.setDate(this.registro.currentDate);
        // Setting enable to "3" and markPendiente("1") before toJson means the stored JSON carries
        // the pending state as well.
        this.registro.motivo.setEnable("3");
        // the state that "mis actividades" and the pending pass read as pending
        this.registro.motivo.setEstado("3");
        this.registro.motivo.markPendiente("1");

        String motivoJson = converter.toJson(this.registro.motivo);

        this.registro.dbHelper.deleteReporte("motivo no compra", this.registro.cliente.getIdentificador(), this.registro.usuario.getIdentificador(), this.registro.usuario.getPermisos().codigoempresa);

        String pedidoId;

        // The notification title uses the identifier when it is present and non-empty, and the
        // placeholder text "(XXXX-XXXXXXXX)" otherwise.
        if (this.registro.motivo.getIdentificador() != null && !this.registro.motivo.getIdentificador().equals("")) {
            pedidoId = this.registro.motivo.getIdentificador();
        }
        else {
            pedidoId = "(XXXX-XXXXXXXX)";
        }

        String notificacionTitle = String.format("Motivo no compra | %s", pedidoId);
        String notificacionBody = String.format("%s | Pendiente", this.registro.motivo.getDate());
        int notificacionId = HelperApp.getNotificationId(this.registro.motivo.getId());

        // Any earlier pending row for this internal id is removed first. The new JSON is then
        // inserted under type "motivo no compra" with the model date and mode.
        this.registro.dbHelper.deletePending(this.registro.motivo.getIdinterno(), "", "motivo no compra", this.registro.motivo.getEnable(), true);
        helper.AppDatabase.insertPending(this.registro.motivo.getIdinterno(), motivoJson, "motivo no compra", this.registro.motivo.getDate(), this.registro.mode);
        HelperApp.showNotification(this.registro.getApplicationContext(), notificacionTitle, notificacionBody, notificacionId, R.color.noti_amarillo, false, this.registro.motivo.getDate(), "DESTACADONOMBRE", this.registro.mode, this.registro.motivo.getEnable(), -1, "", "", "", null, this.registro.motivo);
        this.registro.nextButton.loadingSuccessful();
        this.registro.nextButton.setEnabled(true);
        this.registro.nextButton.setClickable(true);
        Toast.makeText(this.registro, "El motivo de no compra se ha grabado en el dispositivo. Se enviará a la empresa de forma manual o cuando " + this.registro.getString(R.string.app_name2) + " detecte la conectividad necesaria para hacerlo.", Toast.LENGTH_LONG).show();
        // The button is reset and the toast shown before openPreview(false) leaves the form.
        this.registro.openPreview(false);
    }
}
