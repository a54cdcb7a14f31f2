/*
 * Handles the Volley response for an activity request. It closes the wait dialog, parses the reply
 * as JSON, and then either shows the server's message in an alert or opens the activity according
 * to its operation code. The adapter supplies the Android context. The activity model supplies the
 * operation, date, web id and authorization state used when opening it.
 */
package adaptadores;

import android.app.AlertDialog;

import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import modelos.ActividadApiModel;
import modelos.PedidoModel;
import modelos.PickingModel;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ActividadResponseListener implements Response.Listener {
    public final ActividadApiModel actividad;
    public final ActivityListAdapter adapter;
    public final ProgressWaitDialog dialog;
    public final String tag;
    public final String titulo;
    public final String usuario;

    public ActividadResponseListener(ActivityListAdapter adapterVar, ProgressWaitDialog progressWaitDialog, ActividadApiModel actividadApiModel, String tag, String titulo, String usuario) {
        adapter = adapterVar;
        dialog = progressWaitDialog;
        actividad = actividadApiModel;
        this.tag = tag;
        this.titulo = titulo;
        this.usuario = usuario;
    }

    @Override
    public final void onResponse(Object response) {
        String res = (String) response;
        // The wait dialog is closed first so it goes away on every path, including a reply that is
        // not valid JSON, where the outer catch only logs.
        dialog.dismiss();
        try {
            JSONObject json = new JSONObject(res);
            // A reply whose res is missing or not "1" is treated as a failure, and its mje text is
            // shown; for example, {"res":"0","mje":"..."} lands here. When res is "1" but the
            // actividad key is missing, getString throws, and the outer catch handles it without
            // an alert.
            if (!json.has("res") || !json.getString("res").equals("1") || json.getString("actividad") == null) {
                AlertDialog.Builder bld = new AlertDialog.Builder(adapter.context);
                bld.setCustomTitle(HelperApp.createDialogTitle(adapter.context, "ATENCIÓN", false, false));
                bld.setMessage(json.getString("mje"));
                bld.setPositiveButton("Aceptar", new DismissDialogListener());
                bld.show();
                return;
            }
            // Operation 1 opens the activity screen directly. Operations 3 and 14 rebuild a model
            // from the JSON text nested in actividad.json. Any other code does nothing.
            switch (actividad.getOperacion()) {
                case 1:
                    HelperApp.openActividad(adapter.context, actividad, tag, actividad.getFecha(), titulo);
                    return;
                case 3:
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        // The order is decoded with Gson from JSON text embedded in the reply. Its
                        // id and authorization state come from the local activity model, not from
                        // that text. Any failure here, such as a missing actividad object, is only
                        // logged.
                        PedidoModel model = gson.fromJson(json.optJSONObject("actividad").optString("json"), PedidoModel.class);
                        model.id = "" + actividad.getIdweb();
                        model.setEstadoautoriza(actividad.getEstadoautoriza());
                        HelperApp.showPedido(adapter.context, model, tag, usuario, titulo);
                        return;
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                        return;
                    }
                case 14:
                    try {
                        com.google.gson.Gson gson2 = new com.google.gson.Gson();
                        gson2.fromJson(json.optJSONObject("actividad").optString("json"), PickingModel.class).setId("" + actividad.getIdweb());
                        return;
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                        return;
                    }
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
