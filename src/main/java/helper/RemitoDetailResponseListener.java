/*
 * Fetches and handles a remito's detail from the server. showRemision opens a wait dialog and
 * queues a request through AppController. The response listener dismisses the dialog, parses the
 * JSON, and either shows the detail through HelperApp.showComprobanteDetalle or, when called from
 * RemitosConsulta, rebuilds a RemisionesModel from the reply and starts RemitoEntregaActivity in
 * send mode. Failures at any step end in one server-error message.
 */
package helper;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.gartevik.glisergo.RemitoEntregaActivity;
import com.gartevik.glisergo.RemitosConsulta;

import dialogs.ProgressWaitDialog;

import modelos.RemisionesModel;
import modelos.UsuarioModel;

import org.json.JSONObject;

import com.android.volley.Response;

public final class RemitoDetailResponseListener implements Response.Listener<String> {
    public final ProgressWaitDialog dialog;
    /**
     * True shows the detail; false opens the delivery.
     */
    public final boolean showDetail;
    public final AppCompatActivity activity;
    public final RemisionesModel remito;
    public final UsuarioModel usuario;
    /**
     * Passed unchanged to showComprobanteDetalle; showRemision fills it from its filtered
     * argument.
     */
    public final boolean flag;
    /**
     * Always empty; forwarded as an argument to showComprobanteDetalle.
     */
    public final String extra;

    public RemitoDetailResponseListener(ProgressWaitDialog dialog, boolean showDetail, AppCompatActivity activity, RemisionesModel remito, UsuarioModel usuario, boolean flag) {
        this.dialog = dialog;
        this.showDetail = showDetail;
        this.activity = activity;
        this.remito = remito;
        this.usuario = usuario;
        this.flag = flag;
        this.extra = "";
    }

    @Override
    public void onResponse(String response) {
        // The dialog is dismissed before parsing, so it closes even when the reply is malformed.
        dialog.dismiss();

        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (showDetail) { //muestro detalle
                // Only "res" equal to "1" shows the detail; otherwise the server's "mje" text is
                // shown.
                if (jsonResponse.has("res") && jsonResponse.getString("res").equals("1")) { //ok
                    HelperApp.showComprobanteDetalle(activity, 9, remito.getId(), "Detalle", jsonResponse, usuario, flag, extra, "actividad", "");
                } else {
                    // If "mje" is missing, getString throws and the catch shows a generic
                    // message.
                    HelperApp.showMessage(activity, jsonResponse.getString("mje"));
                }
            } else { //busco la remision para abrir la entrega
                // From any other activity the reply is parsed and then nothing happens.
                if (activity instanceof RemitosConsulta) {
                    // The remito comes from the JSON string stored in actividad.json. A missing
                    // "actividad" object makes optJSONObject return null, and the catch below
                    // reports the error.
                    RemisionesModel remisionesModel = new Gson().fromJson(jsonResponse.optJSONObject("actividad").optString("json"), RemisionesModel.class);
                    // Falls back to the remito's own id when its web id is empty.
                    remisionesModel.setIdWeb(remito.getIdWeb() == null || remito.getIdWeb().equals("") ? remito.getId() : remito.getIdWeb());
                    RemitosConsulta consulta = (RemitosConsulta) activity;
                    Intent intent = new Intent(consulta, RemitoEntregaActivity.class);
                    intent.putExtra("remitos", remisionesModel);
                    intent.putExtra("usuario", consulta.usuario);
                    // The target activity gets the rebuilt remito, the activity's own usuario and
                    // the "Enviar" mode as extras.
                    intent.putExtra("mode", "Enviar");
                    consulta.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Covers malformed JSON, a missing "mje" and the null case above with one message.
            HelperApp.showMessage(activity, "¡No se pudo obtener información desde el servidor!");
        }
    }

    /**
     * Asks the server for a remito's detail (/apph/remitos/remision/comprobantedetalle): shows it
     * (showDetail), or opens its delivery (from RemitosConsulta).
     */
    public static void showRemision(AppCompatActivity activity, RemisionesModel remito, UsuarioModel usuario, boolean filtered, boolean showDetail) {
        ProgressWaitDialog dialog = new ProgressWaitDialog(activity, activity.getString(com.gartevik.glisergo.R.string.obteniendo_informacion), true);
        dialog.show();
        // The query carries authorization, device MAC, user id, company, and both the local and
        // web ids of the remito.
        String url = HelperApp.getServerUrl(activity) + "/apph/remitos/remision/comprobantedetalle?authorization=" + HelperApp.getAuthorization(activity)
                + "&mac=" + HelperApp.getMacAddress() + "&idusuario=" + usuario.getIdUsuario() + "&empresa=" + remito.getEmpresa()
                + "&id=" + remito.getId() + "&idweb=" + remito.getIdWeb();
        // StringRequest built from only a URL uses GET. A network error dismisses the dialog and
        // shows the same message as a parse failure; the filtered argument becomes the listener's
        // flag.
        AppController.getInstance().addToRequestQueue(new com.android.volley.toolbox.StringRequest(url,
                new RemitoDetailResponseListener(dialog, showDetail, activity, remito, usuario, filtered),
                error -> { dialog.dismiss(); HelperApp.showMessage(activity, "¡No se pudo obtener información desde el servidor!"); }));
    }
}
