/*
 * Volley error callback for the payment-cancel request: it logs the error, hides the activity's
 * cancelProgressDialog and shows a short toast saying the cancel failed.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CancelPaymentErrorListener implements Response.ErrorListener {

    public final MisActividades activity;

    public CancelPaymentErrorListener(MisActividades activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        activity.cancelProgressDialog.hide();
        Toast.makeText(activity, "No se pudo cancelar el pago, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
