/*
 * Checks a Mercado Pago payment by the id typed into the dialog. A wait dialog is shown and a GET
 * request for that payment is queued on the app's Volley queue. PaymentSuccessListener and
 * PaymentErrorListener receive the result together with the wait dialog.
 */
package com.gartevik.glisergo;

import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import dialogs.ProgressWaitDialog;

import helper.AppController;

public final class QrPaymentConfirmListener implements DialogInterface.OnClickListener {
    public final VerQrMercadoPago activity;
    public final EditText input;

    public QrPaymentConfirmListener(VerQrMercadoPago activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String input = this.input.getText().toString();

        BluetoothSocket socket1 = VerQrMercadoPago.btSocket;
        VerQrMercadoPago receipt = activity;
        ProgressWaitDialog p = new ProgressWaitDialog(receipt, receipt.getString(R.string.verificando_pago), true);
        p.show();

        String id = input;
        String accesstoken = receipt.str_acces_token;
        // The id is URI-encoded before going into the path, and the activity's access token is
        // appended as a query parameter.
        String verificar = "https://api.mercadopago.com/v1/payments/" + Uri.encode(id) + "?access_token=" + accesstoken;
        // Method 0 is GET in Volley's Request.Method.
        com.android.volley.toolbox.JsonObjectRequest check = new com.android.volley.toolbox.JsonObjectRequest(0, verificar, null, new PaymentSuccessListener(receipt, p, id), new PaymentErrorListener(receipt, p));
        AppController.getInstance().addToRequestQueue(check);
    }
}
