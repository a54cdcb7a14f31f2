/*
 * Handles a Volley JSON response for a QR payment on ClienteEreciboMediopagoMPQr. Only status
 * "approved" triggers any action. It then dismisses the wait dialog and compares
 * transaction_amount with the importe of the selected mercadoPagoModelQr entry. An exact match
 * marks the payment paid with the response id. addQrPayment runs whether or not the amounts match.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public final class MercadoPagoResponseListener implements com.android.volley.Response.Listener {
    public final ClienteEreciboMediopagoMPQr activity;
    public final dialogs.ProgressWaitDialog dialog;

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        ClienteEreciboMediopagoMPQr activity = this.activity;
        try {
            if (json.getString("status").equals("approved")) {
                this.dialog.dismiss();
                // When editing, a match updates the selected list entry. Otherwise it updates
                // mercado_pago, though the amount is still taken from the selected entry.
                if (activity.editar) {
                    double amount = json.getDouble("transaction_amount");
                    // The amounts are compared with exact double equality.
                    if (amount == activity.mercadoPagoModelQr.get(activity.selected).getImporte().doubleValue()) {
                        activity.mercadoPagoModelQr.get(activity.selected).setPago("1");
                        activity.mercadoPagoModelQr.get(activity.selected).setPaymentId("" + json.getInt("id"));
                    } else {
                        Toast.makeText(activity, "No se aprobó el pago por que los importes no coinciden", Toast.LENGTH_LONG).show();
                    }
                } else if (json.getDouble("transaction_amount") == activity.mercadoPagoModelQr.get(activity.selected).getImporte().doubleValue()) {
                    activity.mercado_pago.setPago("1");
                    activity.mercado_pago.setPaymentId("" + json.getInt("id"));
                } else {
                    Toast.makeText(activity, "No se aprobó el pago por que los importes no coinciden", Toast.LENGTH_LONG).show();
                }
                activity.addQrPayment();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.dialog.dismiss();
        }
    }

    public MercadoPagoResponseListener(ClienteEreciboMediopagoMPQr activity, dialogs.ProgressWaitDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
