/*
 * Volley error handler for the traceability request that logs the error, closes the wait dialog
 * and shows a retry toast.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

public final class TrazabilidadErrorListener implements com.android.volley.Response.ErrorListener {
    private final Trazabilidad activity;
    private final dialogs.ProgressWaitDialog dialog;

    public TrazabilidadErrorListener(Trazabilidad activity, final dialogs.ProgressWaitDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        // The dialog is dismissed rather than hidden, so it cannot be shown again.
        dialog.dismiss();
        Toast.makeText(activity, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
