/*
 * Verifies a Mercado Pago payment when a dialog button is clicked. The typed payment id and the
 * account of the currently selected QR are the inputs. The account's credentials are loaded from
 * the local database, a progress dialog is shown, and a Volley GET request is queued to the
 * Mercado Pago payments endpoint. The request's success and error listeners both receive the
 * progress dialog and the activity. If no account row is found, no request is sent and no message
 * is shown.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import dialogs.ProgressWaitDialog;
import helper.AppController;
import helper.AppDatabase;
import modelos.MPCuentaModel;
import modelos.UsuarioModel;

public final class MercadoPagoVerifyListener implements DialogInterface.OnClickListener {
    public final ClienteEreciboMediopagoMPQrsVer activity;
    public final EditText tokenInput;

    public MercadoPagoVerifyListener(ClienteEreciboMediopagoMPQrsVer clienteEreciboMediopagoMPQrsVer, EditText editText) {
        this.activity = clienteEreciboMediopagoMPQrsVer;
        this.tokenInput = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String paymentId = this.tokenInput.getText().toString();
        UsuarioModel user = this.activity.user;
        // The account is looked up by the selected QR's cuenta for the current user. The returned
        // cursor is closed in every case below.
        Cursor mercadoPago = AppDatabase.getInstance(this.activity).getMercadoPago(this.activity.findSelectedQr().getCuenta(), user);
        if (mercadoPago != null && mercadoPago.moveToFirst()) {
            // MPCuentaModel takes the first eight columns of the first row in order;
            // getAccesstoken supplies the token used in the URL.
            MPCuentaModel mPCuentaModel = new MPCuentaModel(mercadoPago.getString(0), mercadoPago.getString(1), mercadoPago.getString(2), mercadoPago.getString(3), mercadoPago.getString(4), mercadoPago.getString(5), mercadoPago.getString(6), mercadoPago.getString(7));
            ProgressWaitDialog progressWaitDialog = new ProgressWaitDialog(this.activity, this.activity.getString(R.string.verificando_pago), true);
            progressWaitDialog.show();
            // Both the payment id and the token are URL-encoded, so characters such as '/' or '&'
            // in the typed id cannot change the path or the query.
            String url = "https://api.mercadopago.com/v1/payments/" + Uri.encode(paymentId) + "?access_token=" + Uri.encode(mPCuentaModel.getAccesstoken());
            // Method 0 is Volley's GET. PaymentVerifyResponseListener also receives the payment
            // id, and both listeners receive progressWaitDialog.
            com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(0, url, null, new PaymentVerifyResponseListener(this.activity, progressWaitDialog, paymentId), new QrVerifyErrorListener(this.activity, progressWaitDialog));
            AppController.getInstance().addToRequestQueue(request);
        }
        if (mercadoPago != null) {
            mercadoPago.close();
        }
    }
}
