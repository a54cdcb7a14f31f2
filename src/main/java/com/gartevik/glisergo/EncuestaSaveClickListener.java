/*
 * Dialog button listener that saves the survey of EncuestaActivity on the device as pending. It
 * fills the EncuestaModel from the form, serializes it with Gson, and replaces the stored report
 * and pending row. It then shows a notification and a toast and opens the preview. Every field
 * must be set before toJson, since that JSON is what gets stored.
 */
package com.gartevik.glisergo;

import adaptadores.OptionSpinnerAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.Gson;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.EncuestaModel;

public final class EncuestaSaveClickListener implements DialogInterface.OnClickListener {
    public final EncuestaActivity activity;

    public EncuestaSaveClickListener(EncuestaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        EncuestaActivity encuestaActivity = this.activity;
        EncuestaModel encuestaModel = encuestaActivity.encuesta;
        AppDatabase.getInstance(encuestaActivity);
        encuestaModel.fecha = AppDatabase.currentDateTime();
        encuestaActivity.encuesta.detalle = encuestaActivity.etComentario.getText().toString();
        encuestaActivity.encuesta.detalleinterno = encuestaActivity.etComentarioInterno.getText().toString();
        encuestaActivity.encuesta.markAsPending();
        OptionSpinnerAdapter optionSpinnerAdapter = (OptionSpinnerAdapter) encuestaActivity.spinnerDomicilio.getAdapter();
        if (optionSpinnerAdapter != null) {
            // This runs only when the spinner has an adapter; the key at the selected position,
            // not its display text, becomes domicilio.
            encuestaActivity.encuesta.domicilio = optionSpinnerAdapter.getKey(encuestaActivity.spinnerDomicilio.getSelectedItemPosition());
        }
        String json = new Gson().toJson(encuestaActivity.encuesta);
        AppDatabase db = AppDatabase.getInstance(encuestaActivity);
        // The existing "encuesta" report for this customer, user and company is deleted before the
        // new pending copy is written.
        db.deleteReporte("encuesta", encuestaActivity.cliente.getIdentificador(), encuestaActivity.usuario.getIdentificador(), encuestaActivity.usuario.getPermisos().codigoempresa);
        // An id that is null or empty yields the title "Encuesta | (XXXX-XXXXXXXX)"; an id "A1"
        // yields "Encuesta | A1".
        String title = String.format("Encuesta | %s", encuestaActivity.encuesta.id != null && !encuestaActivity.encuesta.id.equals("") ? encuestaActivity.encuesta.id : "(XXXX-XXXXXXXX)");
        String text = String.format("%s | Pendiente", encuestaActivity.encuesta.fecha);
        int notificationId = HelperApp.getNotificationId(encuestaActivity.encuesta.id);
        EncuestaModel encuestaModel2 = encuestaActivity.encuesta;
        // The pending entry is removed before insertPending, so the JSON built above is the last
        // one written for this idinterno.
        db.deletePending(encuestaModel2.idinterno, "", "encuesta", encuestaModel2.estado, true);
        EncuestaModel encuestaModel3 = encuestaActivity.encuesta;
        AppDatabase.insertPending(encuestaModel3.idinterno, json, "encuesta", encuestaModel3.fecha, encuestaActivity.modo);
        Context applicationContext = encuestaActivity.getApplicationContext();
        EncuestaModel encuestaModel4 = encuestaActivity.encuesta;
        HelperApp.showNotification(applicationContext, title, text, notificationId, R.color.noti_amarillo, false, encuestaModel4.fecha, "DESTACADONOMBRE", encuestaActivity.modo, encuestaModel4.estado, -1, "", "", "", null, encuestaModel4);
        // The next button is reset and re-enabled so the screen can be used again after saving.
        encuestaActivity.btnNext.reset();
        encuestaActivity.btnNext.setEnabled(true);
        encuestaActivity.btnNext.setClickable(true);
        Toast.makeText(encuestaActivity, "La encuesta se ha grabado en el dispositivo. Se enviará a la empresa de forma manual o cuando " + encuestaActivity.getString(R.string.app_name2) + " detecte la conectividad necesaria para hacerlo.", Toast.LENGTH_LONG).show();
        encuestaActivity.abrirVistaPrevia(false);
    }
}
