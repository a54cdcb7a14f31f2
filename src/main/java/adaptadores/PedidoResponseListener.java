/*
 * Handles the server's reply to an order query for one authorization card, and closes the wait
 * dialog first. On success it builds a PedidoModel from the JSON text in actividad.json. It then
 * lays the id, states and date from the AutorizacionConsultaModel, and the reply's detalle text,
 * over that model. When electronico is true it shows the order with the card's title, date and
 * amount texts; otherwise it opens the adapter's options dialog. An error reply shows the server's
 * mje message.
 */
package adaptadores;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import modelos.AutorizacionConsultaModel;
import modelos.PedidoModel;

import org.json.JSONObject;

import viewholders.DetailCardHolder;

public final class PedidoResponseListener implements Response.Listener<String> {
    public final ProgressWaitDialog dialog;
    public final AutorizacionConsultaModel consulta;
    public final boolean electronico;
    public final DetailCardHolder binding;
    public final Activity activity;
    public final OrderAdapter owner;

    public PedidoResponseListener(OrderAdapter owner, ProgressWaitDialog progressWaitDialog, AutorizacionConsultaModel autorizacionConsultaModel, boolean electronico, DetailCardHolder detailCardHolder, Activity activity) {
        this.owner = owner;
        dialog = progressWaitDialog;
        consulta = autorizacionConsultaModel;
        this.electronico = electronico;
        binding = detailCardHolder;
        this.activity = activity;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(String response) {
        OrderAdapter orderAdapter = owner;
        PedidoModel pedidoModel = null;
        DetailCardHolder detailCardHolder = binding;
        AutorizacionConsultaModel autorizacionConsultaModel = consulta;
        // The dialog is dismissed before parsing, so it closes even when the reply cannot be read.
        dialog.dismiss();

        try {
            JSONObject jSONObject = new JSONObject(response);

            Log.e("respuesta", jSONObject.toString());



            // A reply counts as success only when res is the string "1" and actividad is a JSON
            // object; on failure, a missing mje makes getString throw, which the catch below
            // takes.
            if (!jSONObject.has("res") ||
                    !jSONObject.getString("res").equals("1") ||
                    jSONObject.optJSONObject("actividad") == null
            ) {
                // Ocurrió un error
                HelperApp.showMessage(this.activity, jSONObject.getString("mje"));
            } else {
                JSONObject jSONObject2 = jSONObject.optJSONObject("actividad");
                Gson gson = new Gson();
                // The order body arrives as a JSON string inside actividad and is parsed on its
                // own with Gson.
                pedidoModel = gson.fromJson(jSONObject2.optString("json"), PedidoModel.class);
                // Values from the query model overwrite whatever the parsed JSON held for the id,
                // the authorization and detail states, and the date.
                pedidoModel.id = autorizacionConsultaModel.getIdPedido();
                pedidoModel.setEstadoautoriza(autorizacionConsultaModel.getEstadoautoriza());
                pedidoModel.setEstadodetalle(autorizacionConsultaModel.getEstadodetalle());
                pedidoModel.date = autorizacionConsultaModel.getFecha();
                pedidoModel.setDetalle(jSONObject.getString("detalle"));
                if (electronico) {
                    HelperApp.showPedido(this.owner.context,
                            pedidoModel,
                            detailCardHolder.titleText.getText().toString(),
                            detailCardHolder.fechaText.getText().toString(),
                            detailCardHolder.importeCardText.getText().toString()
                    );
                } else {
                    OrderAdapter.showOptionsDialog(orderAdapter, this.activity, pedidoModel, autorizacionConsultaModel);
                }

            }
        } catch (Exception exception) {
            // Any JSON or other exception is only printed, so the user sees no message and the
            // dialog is already closed.
            exception.printStackTrace();
        }
    }
}
