package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A failed request to cancel a MercadoPago payment from the pending list: the user is told and the receipt stays. */
public final class CancelPagoErrorListener implements Response.ErrorListener {
    public final PendientesActivity activity;

    public CancelPagoErrorListener(PendientesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("LOG_VOLLEY", String.valueOf(error));
        if (activity.progressDialog2 != null) activity.progressDialog2.dismiss();
        Toast.makeText(activity, "No se pudo cancelar el pago, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
