package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

/**
 * Error listener for the cancel-pending-payment Volley request.
 */
public final class PendingCancelErrorListener implements t1.q_2.a_2 {
    public final PendientesActivity activity;

    public PendingCancelErrorListener(PendientesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(t1.v_2 error) {
        Log.e("LOG_VOLLEY", error.toString());
        // hide keeps progressDialog6 so it can be shown again, unlike dismiss.
        activity.progressDialog6.hide();
        Toast.makeText(activity, "No se pudo cancelar el pago, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
