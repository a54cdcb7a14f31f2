/*
 * Handles the string body of a Volley reply for one activity record. It closes the progress
 * dialog, then parses the body as JSON. When "res" is "1", a "Remitir" reply goes to HelperApp,
 * and any other type either imports the embedded order or shows its detail. A reply without that
 * result opens the password warning. Parse failures are printed and otherwise ignored.
 */
package com.gartevik.glisergo;

import com.google.gson.Gson;

import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.ActividadApiModel;
import modelos.PedidoModel;
import modelos.PickingModel;
import modelos.PresupuestoModel;

import org.json.JSONObject;

public final class ActivityResponseListener implements com.android.volley.Response.Listener {

    public final MisActividades actividades;
    public final ProgressWaitDialog progress;
    public final ActividadApiModel actividad;
    public final String tipo;

    public ActivityResponseListener(MisActividades actividades, ProgressWaitDialog progress, String tipo, ActividadApiModel actividadApi) {
        this.actividades = actividades;
        this.progress = progress;
        this.tipo = tipo;
        actividad = actividadApi;
    }

    @Override
    public void onResponse(Object response) {
        String jsonString = (String) response;
        // The progress dialog is dismissed before parsing, so it closes even when the body is not
        // valid JSON.
        progress.dismiss();
        // adapterFlag is read once: true imports the embedded order into the activity, false opens
        // the comprobante detail instead.
        boolean adapterFlag = actividades.adapterFlag;
        try {
            JSONObject data;
            data = new JSONObject(jsonString);
            boolean con1 = data.has("res");
            try {
                // getString throws when "actividad" is absent; the inner catch takes it, so a
                // missing key runs neither branch and no warning appears.
                if (con1 && data.getString("res").equals("1") && data.getString("actividad") != null) {
                    switch (tipo) {
                        case "Remitir":
                            final ArrayList dividers = MisActividades.sharedList;
                            HelperApp.handleRemitirResponse(actividades, data, actividades.usuario);
                            break;
                        default:
                            if (adapterFlag) {
                                // The operation code picks the model the "json" string is decoded
                                // into: 2 gives a PresupuestoModel, 3 a PedidoModel and 14 a
                                // PickingModel; any other code imports null.
                                switch (actividad.getOperacion()) {
                                    case 2:
                                        actividades.importOrder(new Gson().fromJson(data.optJSONObject("actividad").optString("json"), PresupuestoModel.class));
                                        break;
                                    case 3:
                                        actividades.importOrder(new Gson().fromJson(data.optJSONObject("actividad").optString("json"), PedidoModel.class));
                                        break;
                                    case 14:
                                        actividades.importOrder(new Gson().fromJson(data.optJSONObject("actividad").optString("json"), PickingModel.class));
                                        break;
                                    default:
                                        actividades.importOrder(null);
                                        break;
                                }
                            } else {
                                // Whether the status label's text contains "Filtros" is passed on
                                // as the filtered-search flag.
                                boolean isFilteredSearch = actividades.estadoTextView.getText().toString().contains("Filtros");
                                HelperApp.showComprobanteDetalle(actividades, actividad.getOperacion(), actividad.getIdweb(), tipo, data, actividades.usuario, isFilteredSearch, actividad.getEstadoautoriza(), "actividad", actividad.getTitulo());
                            }
                            break;
                    }
                } else {
                    // The value is discarded; getString only throws when "mje" is missing, which
                    // skips the warning below.
                    data.getString("mje");
                    AppDialogs.showPasswordWarning(actividades);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
