package com.gartevik.glisergo;

import android.widget.Toast;

import com.android.volley.Response;

import dialogs.ProgressWaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payments API's answer for the id typed on the QR payments list: an approved payment marks
 * the selected QR as paid ("1") with that id and the list is shown again; any other status
 * leaves it unpaid.
 */
public final class PaymentVerifyResponseListener implements Response.Listener<JSONObject> {
    public final ClienteEreciboMediopagoMPQrsVer activity;
    public final ProgressWaitDialog dialog;
    public final String paymentId;

    public PaymentVerifyResponseListener(ClienteEreciboMediopagoMPQrsVer activity, ProgressWaitDialog dialog, String paymentId) {
        this.activity = activity;
        this.dialog = dialog;
        this.paymentId = paymentId;
    }

    @Override
    public void onResponse(JSONObject json) {
        dialog.dismiss();
        try {
            if (json.getString("status").equals("approved")) {
                activity.findSelectedQr().setPago("1");
                activity.findSelectedQr().setPaymentId(paymentId);
                activity.setupRecycler();
            } else {
                Toast.makeText(activity, "El pago no fue aprobado", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(activity, "No se pudo verificar", Toast.LENGTH_SHORT).show();
        }
    }
}
