/*
 * Volley error callback for a verification request from VerQrMercadoPago: it closes the wait
 * dialog first, then shows a short toast that the check failed; the error's details are not shown.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dialogs.ProgressWaitDialog;

public final class PaymentErrorListener implements Response.ErrorListener {

    public final VerQrMercadoPago activity;
    public final ProgressWaitDialog dialog;

    public PaymentErrorListener(VerQrMercadoPago activity, ProgressWaitDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        dialog.dismiss();
        Toast.makeText(activity, "No se pudo verificar", Toast.LENGTH_SHORT).show();
    }

}
