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

/**
 * Handles the reply for one remito: either shows its detail, or, when called from RemitosConsulta,
 * opens the delivery screen with the parsed remision.
 */
public final class RemitoDetailResponseListener implements Response.Listener<String> {
    public final ProgressWaitDialog dialog;
    public final boolean showDetail;
    public final AppCompatActivity activity;
    public final RemisionesModel remito;
    public final UsuarioModel usuario;
    public final boolean flag;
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
        // Dismissed first, so the wait dialog closes whatever the reply holds, even unparsable
        // JSON.
        dialog.dismiss();

        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (showDetail) { //muestro detalle
                if (jsonResponse.has("res") && jsonResponse.getString("res").equals("1")) { //ok
                    HelperApp.showDetail(activity, 9, remito.getId(), "Detalle", jsonResponse, usuario, flag, extra, "actividad", "");
                } else {
                    // If "mje" is missing, getString throws and the catch swallows it, so no
                    // message appears.
                    HelperApp.showMessage(activity, jsonResponse.getString("mje"));
                }
            } else { //busco la remision para abrir la entrega
                // Only RemitosConsulta is handled. From any other activity nothing happens.
                if (activity instanceof RemitosConsulta) {
                    // A reply without "actividad" gives null here, and the resulting exception is
                    // caught below.
                    RemisionesModel remisionesModel = (RemisionesModel) new Gson().fromJson(jsonResponse.optJSONObject("actividad").optString("json"), RemisionesModel.class);
                    // Falls back to the remito's own id when its reference id is empty.
                    remisionesModel.setReferenceId(remito.getReferenceId().equals("") ? remito.getId() : remito.getReferenceId());
                    RemitosConsulta consulta = (RemitosConsulta) activity;
                    Intent intent = new Intent(consulta, RemitoEntregaActivity.class);
                    intent.putExtra("remitos", remisionesModel);
                    intent.putExtra("usuario", consulta.usuario);
                    intent.putExtra("mode", "Enviar");
                    consulta.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
