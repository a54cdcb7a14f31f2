/*
 * Handles the server's text reply to a request made from MisActividades: it closes the wait dialog
 * and parses the reply as JSON. When "res" is "1" it reloads the activity list; any other reply
 * shows the password warning. Parse errors are only printed.
 */
package com.gartevik.glisergo;

import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;

import org.json.JSONObject;

public final class ActividadesResponseListener implements com.android.volley.Response.Listener {

    public final MisActividades actividades;
    public final ProgressWaitDialog progress;
    public ActividadesResponseListener(MisActividades actividades, ProgressWaitDialog progress) {
        this.actividades = actividades;
        this.progress = progress;
    }

    @Override
    public final void onResponse(Object responseObject) {
        String response = (String) responseObject;
        progress.dismiss();
        try {
            JSONObject jsonObj = new JSONObject(response);
            // A missing "res" key is treated the same as any value other than "1".
            if (!jsonObj.has("res") || !jsonObj.getString("res").equals("1")) {
                jsonObj.getString("mje");
                AppDialogs.showPasswordWarning(actividades);
                return;
            }
            // Paging restarts at offset 0 with pages of 20 before the load task runs, so the
            // reload starts from the first page.
            actividades.offset = 0;
            actividades.pageSize = 20;
            actividades.new LoadActividadesTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
