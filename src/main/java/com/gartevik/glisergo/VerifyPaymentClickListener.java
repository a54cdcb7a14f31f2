/*
 * Dialog button listener that checks a Mercado Pago payment by the id typed in paymentIdInput. It
 * shows a wait dialog and sends a Volley GET for that payment with the access token of the account
 * selected in spCuenta. The reply or error goes to MercadoPagoResponseListener or
 * JsonErrorResponseListener, each of which gets the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.widget.EditText;

import dialogs.ProgressWaitDialog;

import helper.AppController;


public final class VerifyPaymentClickListener implements DialogInterface.OnClickListener {
    public final ClienteEreciboMediopagoMPQr qrActivity;
    public final EditText paymentIdInput;

    public VerifyPaymentClickListener(ClienteEreciboMediopagoMPQr clienteEreciboMediopagoMPQr, EditText paymentIdInput) {
        qrActivity = clienteEreciboMediopagoMPQr;
        this.paymentIdInput = paymentIdInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String payment_id = paymentIdInput.getText().toString();
        int selectedPosition = ClienteEreciboMediopagoMPQr.DEFAULT_POSITION;

        ClienteEreciboMediopagoMPQr qrActivity = this.qrActivity;
        ProgressWaitDialog progressDialog = new ProgressWaitDialog(qrActivity, qrActivity.getString(R.string.comprobando_pago), true);
        progressDialog.show();
        // The token is taken from mpCuentas at spCuenta's current position, so the spinner's
        // entries must line up with that list.
        String URL_STRING = "https://api.mercadopago.com/v1/payments/" + payment_id + "?access_token=" + qrActivity.mpCuentas.get(qrActivity.spCuenta.getSelectedItemPosition()).getAccesstoken();
        // Method 0 is Volley's GET, and the null body sends no request payload.
        com.android.volley.toolbox.JsonObjectRequest stringRequest2 = new com.android.volley.toolbox.JsonObjectRequest(0, URL_STRING, null, new MercadoPagoResponseListener(qrActivity, progressDialog), new JsonErrorResponseListener(progressDialog));
        AppController.getInstance().addToRequestQueue(stringRequest2);
    }
}
