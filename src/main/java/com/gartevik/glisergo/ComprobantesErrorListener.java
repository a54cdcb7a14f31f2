/*
 * Handles a failed Volley request made by ComprobantesPreviews. It logs the error under the
 * "LOG_VOLLEY" tag, dismisses the loading dialog passed in by the caller, and shows a short toast
 * saying the information could not be fetched.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

public final class ComprobantesErrorListener implements com.android.volley.Response.ErrorListener {
    public final ComprobantesPreviews previews;
    public final ProgressWaitDialog loadingDialog;

    public ComprobantesErrorListener(ComprobantesPreviews previews, ProgressWaitDialog loadingDialog) {
        this.previews = previews;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        loadingDialog.dismiss();
        Toast.makeText(previews, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
