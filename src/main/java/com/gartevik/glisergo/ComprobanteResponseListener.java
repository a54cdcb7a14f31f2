/*
 * Volley listener for a comprobante request. It closes the wait dialog and parses the reply as
 * JSON. When "res" is "1", it opens the detail view of the stored model for the stored action, and
 * passes whether the status text contains "Filtros". Any other reply shows the password warning
 * dialog. Errors while parsing or opening the detail are printed and swallowed, so the screen
 * stays as it was.
 */
package com.gartevik.glisergo;

import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import modelos.Comprobante2Model;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ComprobanteResponseListener implements Response.Listener {
    public final String action;
    public final Comprobante2Model model;
    public final ComprobantesPreviews previews;
    public final ProgressWaitDialog dialog;

    public ComprobanteResponseListener(ComprobantesPreviews previews, ProgressWaitDialog dialog, String action, Comprobante2Model model) {
        this.previews = previews;
        this.dialog = dialog;
        this.action = action;
        this.model = model;
    }

    @Override
    public void onResponse(Object response) {
        // The reply is cast to String, so the request must deliver its body as text.
        String resp = (String) response;
        // The dialog is dismissed before parsing, so it closes even when the reply is not valid
        // JSON.
        dialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(resp);
            HelperApp.log("debuglog", "json: " + jsonObject.toString());
            if (!jsonObject.has("res") || !jsonObject.getString("res").equals("1")) {
                // This throws when "mje" is absent. The outer catch then skips the warning, and no
                // dialog is shown.
                jsonObject.getString("mje");
                AppDialogs.showPasswordWarning(previews);
                return;
            }
            // True for every action except "Remitir", whose detail is shown with the remit button on.
            if ((action.compareTo("Remitir") == 0 ? 0 : -1) != 0) {
                try {
                    int N = ComprobantesPreviews.NO_ID_VALUE;
                    HelperApp.showComprobanteDetalle(previews, model.operacion, model.idweb, action, jsonObject, previews.usuario, previews.estadoText.getText().toString().contains("Filtros"), "", "comprobante", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int N4 = ComprobantesPreviews.NO_ID_VALUE;
                HelperApp.showComprobanteDetalle(previews, model.operacion, model.idweb, action, jsonObject, previews.usuario, previews.estadoText.getText().toString().contains("Filtros"), "1", "comprobante", "");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
