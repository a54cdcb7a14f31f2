/*
 * Handles a Volley response on the Mercado Pago QR screen. It dismisses the progress dialog, then
 * shows the payment confirmation for idPago when the status is "approved". Any other status, or a
 * missing status field, shows a toast instead.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentSuccessListener implements com.android.volley.Response.Listener {
  public final VerQrMercadoPago activity;
  public final dialogs.ProgressWaitDialog dialog;
  public final String idPago;

  public PaymentSuccessListener(VerQrMercadoPago activity, dialogs.ProgressWaitDialog dialog, String idPago) {
    this.activity = activity;
    this.dialog = dialog;
    this.idPago = idPago;
  }

  @Override
  public void onResponse(Object response) {
    // The response must be a JSONObject, because this cast runs outside the try block.
    JSONObject respuesta = (JSONObject) response;
    VerQrMercadoPago actividad = activity;
    try {
      // The progress dialog is dismissed first, so it closes even when reading the status fails.
      dialog.dismiss();
      if (respuesta.getString("status").equals("approved")) {
        VerQrMercadoPago.showPaymentConfirmation(actividad, idPago);
      } else {
        Toast.makeText(actividad, "El pago no fue aprovado", Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Toast.makeText(actividad, "No se pudo verificar", Toast.LENGTH_SHORT).show();
    }
  }
}
