/*
 * Callback for a ComodatoConsultar HTTP task that parses the server reply and either reloads the
 * list from the first page or reports the failure. The wait dialog is closed in both cases.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import dialogs.ProgressWaitDialog;

import helper.HelperApp;
import helper.HttpRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the result of sending a state: on success shows a toast and reloads the list,
 * otherwise shows an error dialog.
 */
public final class EstadoSendTask extends HttpRequestTask {
    public final ComodatoConsultar comodato;
    public final ProgressWaitDialog dialog;

    public EstadoSendTask(ComodatoConsultar comodato, ProgressWaitDialog dialog) {
        super();
        this.comodato = comodato;
        this.dialog = dialog;
    }

    @Override
    public final void onPostExecute(Object result) {
        String res = "";
        String mje = "";

        // A null, empty or invalid JSON reply leaves res empty, so it counts as a failure.
        String respuesta = (String) result;
        JSONObject jObj;
        if (respuesta != null && !respuesta.isEmpty()) {
            try {
                jObj = new JSONObject(respuesta);
                if (jObj.has("res")) {
                    res = jObj.getString("res");
                }
                if (jObj.has("mje")) {
                    mje = jObj.getString("mje");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (res.equals("1")) {
            // Paging is reset to record 0 with 20 rows before ComodatosLoader runs, so the reload
            // starts from the top.
            comodato.desdeRegistro = 0;
            comodato.pageSize = 20;
            Toast.makeText(comodato, "El estado fue enviado correctamente.", Toast.LENGTH_SHORT).show();
            comodato.new ComodatosLoader().execute(new Integer[]{1});
        } else {
            // Without a server message a generic text is shown; otherwise the server's own mje is
            // shown with a Confirmar button.
            if (mje.equals("")) {
                HelperApp.createMessageDialog(comodato, "Los datos no se pudieron enviar", "Aceptar", "").show();
            } else {
                HelperApp.createMessageDialog(comodato, mje, "Confirmar", "").show();
            }
        }

        // The dialog is dismissed last, after the reload or the message dialog has been started.
        dialog.dismiss();
    }
}
