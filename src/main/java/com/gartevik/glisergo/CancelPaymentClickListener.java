/*
 * Asks the server to cancel the payment of the currently selected card and updates the screen when
 * the server confirms it. A wait dialog is shown first. The request URL is then built from the
 * stored server base, the authorization, the MAC address and a URL-encoded JSON payload, and
 * queued on the shared Volley queue. The response handlers run later. They hide the wait dialog
 * and either show a failure toast or remove the card from the owner's card list and its receipt
 * before refreshing the list.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;

import dialogs.ProgressWaitDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.MercadoPagoModelTarjeta;
import modelos.ReciboModel;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CancelPaymentClickListener implements DialogInterface.OnClickListener {
   public final ClienteEreciboMediopagoMPTarjetasVer owner;

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      ClienteEreciboMediopagoMPTarjetasVer owner = this.owner;
      final ProgressWaitDialog progressDialog = new ProgressWaitDialog(owner, owner.getString(R.string.cancelando_pago), true);
      progressDialog.show();
      String authorization = HelperApp.getAuthorization(owner);
      String servidor;
      try {
         // The server base is column 3 of the SERVER app-master row. It is "" when that row is
         // missing, and "ocupado" if the lookup throws.
         Cursor cursor = AppDatabase.getInstance(owner).getAppMaster("SERVER");
         if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            servidor = cursor.getString(3);
         } else {
            servidor = "";
         }
         if (cursor != null) {
            cursor.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
         servidor = "ocupado";
      }

      String mac = HelperApp.getMacAddress();
      String idUsuario = owner.user.getIdUsuario();
      String empresa = owner.user.getPermisos().codigoempresa;

      try {
         JSONObject data = new JSONObject();
         data.put("idusuario", idUsuario);
         data.put("empresa", empresa);
         data.put("cliente", owner.client.getIdentificador());
         data.put("payment_id", owner.getSelectedCard().getPaymentId());
         // The payload identifies the user, the company, the client and the payment_id of the
         // selected card. It is Uri-encoded so the JSON can travel as a single query parameter.
         String endpoint = String.format("%s%s?authorization=%s&mac=%s&data=%s", servidor, "/apph/mercadopago/cancelarpago",
                 authorization, mac, android.net.Uri.encode(data.toString()));
         // The full endpoint carries the authorization token, so only the path is logged
         Log.e("endpoint", servidor + "/apph/mercadopago/cancelarpago");
         Log.e("json", data.toString());
         StringRequest request = new StringRequest(endpoint, new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
               String respuesta = (String) response;
               // The wait dialog is hidden before parsing, so it closes on both the success path
               // and the failure path.
               progressDialog.hide();
               try {
                  JSONObject json = new JSONObject(respuesta);
                  Log.e("respuesta", json.toString());
                  boolean has = json.has("res");
                  ClienteEreciboMediopagoMPTarjetasVer activity = CancelPaymentClickListener.this.owner;
                  // Success needs "res" equal to "1" and "numero" not equal to "null". For example
                  // {"res":"1","numero":"null"} shows the failure toast. A reply without "numero"
                  // throws, and the catch below shows the same toast.
                  if (!has || !json.getString("res").equals("1") || json.getString("numero").equals("null")) {
                     Toast.makeText(activity, "No se pudo cancelar el pago, intenta m\u00e1s tarde", Toast.LENGTH_SHORT).show();
                     return;
                  }

                  // The selected card is read again when the response arrives, so the card removed
                  // is the one selected at that moment.
                  MercadoPagoModelTarjeta tarjeta = activity.getSelectedCard();
                  activity.cards.remove(tarjeta);
                  ReciboModel recibo = activity.receipt;
                  // When a receipt is loaded, its card array is rebuilt from the updated list so
                  // that both stay in step before setupList redraws.
                  if (recibo != null) {
                     ArrayList tarjetas = activity.cards;
                     recibo.mercadoPagoTarjetas = (MercadoPagoModelTarjeta[]) tarjetas.toArray(new MercadoPagoModelTarjeta[tarjetas.size()]);
                  }
                  activity.setupList();
               } catch (Exception e) {
                  e.printStackTrace();
                  Toast.makeText(CancelPaymentClickListener.this.owner, "No se pudo cancelar el pago, intenta m\u00e1s tarde", Toast.LENGTH_SHORT).show();
               }
            }
         }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
               Log.e("LOG_VOLLEY", error.toString());
               progressDialog.hide();
               Toast.makeText(CancelPaymentClickListener.this.owner, "No se pudo cancelar el pago, intenta m\u00e1s tarde", Toast.LENGTH_SHORT).show();
            }
         });
         AppController.getInstance().addToRequestQueue(request);
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public CancelPaymentClickListener(ClienteEreciboMediopagoMPTarjetasVer ver) {
      this.owner = ver;
   }
}
