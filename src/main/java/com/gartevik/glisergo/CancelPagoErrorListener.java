package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import modelos.ReciboModel;

/** A failed request to cancel a MercadoPago payment from the pending list: the user is told and the receipt stays. */
public final class CancelPagoErrorListener implements Response.ErrorListener {
    public final PendientesActivity activity;
    public final ReciboModel recibo;

    public CancelPagoErrorListener(PendientesActivity activity, ReciboModel recibo) {
        this.activity = activity;
        this.recibo = recibo;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("LOG_VOLLEY", String.valueOf(error));
        // A failed request of the batch keeps the receipt, whichever answer comes in last.
        if (CancelPagoResponseListener.count(recibo, true)[0] >= activity.mercadoPagoCompensadas)
            CancelPagoResponseListener.respuestas.remove(recibo);
        if (activity.progressDialog2 != null) activity.progressDialog2.dismiss();
        Toast.makeText(activity, "No se pudo cancelar el pago, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
