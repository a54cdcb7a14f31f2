/*
 * Turns the JSON reply of an HTTP request into feedback on a PedidoPreview. A "res" of "1" shows a
 * toast, sets the result to OK and closes the preview. Otherwise a dialog shows the server's
 * "mje", or a generic failure text when there is none. The progress dialog is dismissed at the end
 * in every case.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

import helper.HelperApp;
import helper.HttpRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class PedidoAuthTask extends HttpRequestTask {

    /**
     * Mode 6 reports the pedido as rechazado; any other value reports it as autorizado.
     */
    public final int mode;
    public final PedidoPreview preview;
    public final ProgressWaitDialog progress;

    public PedidoAuthTask(PedidoPreview pedidoPreview, int mode, ProgressWaitDialog progressWaitDialog) {
        this.preview = pedidoPreview;
        this.mode = mode;
        this.progress = progressWaitDialog;
    }

    @Override
    public void onPostExecute(Object rawResult) {
        String result = (String) rawResult;
        String mje = "";
        String res = "";
        // A null, empty or unparsable reply leaves res and mje empty, so it ends in the generic
        // failure dialog.
        if (result != null && !result.isEmpty()) {
            try {
                JSONObject json = new JSONObject(result);
                res = json.has("res") ? json.getString("res") : "";
                mje = json.has("mje") ? json.getString("mje") : "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (res.equals("1")) {
            String estado = this.mode == 6 ? "rechazado" : "autorizado";
            Toast.makeText(preview, "El pedido fue " + estado + " correctamente.", Toast.LENGTH_SHORT).show();
            // The caller sees success once the preview closes.
            preview.setResult(Activity.RESULT_OK);
            preview.closePreview();
        } else if (mje.equals("")) {
            HelperApp.createMessageDialog(preview,
                    "Los datos no se pudieron enviar",
                    "Aceptar",
                    ""
            ).show();
        } else {
            HelperApp.createMessageDialog(preview,
                    mje,
                    "Confirmar",
                    ""
            ).show();
        }
        // Dismissal comes last, after the toast or result dialog has been shown.
        progress.dismiss();
    }

}
