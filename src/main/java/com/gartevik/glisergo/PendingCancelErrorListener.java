package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

/**
 * Error listener for the cancel-pending-payment Volley request.
 */
public final class PendingCancelErrorListener implements com.android.volley.Response.ErrorListener {
    public final PendientesActivity activity;

    public PendingCancelErrorListener(PendientesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        // hide keeps progressDialog2 so it can be shown again, unlike dismiss.
        activity.progressDialog2.hide();
        Toast.makeText(activity, "No se pudo cancelar el pago, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
