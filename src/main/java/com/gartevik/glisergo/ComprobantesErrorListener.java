package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

/**
 * On a failed request, logs the error, closes the loading dialog and asks the user to retry later.
 */
public final class ComprobantesErrorListener implements t1.q_2.a_2 {
    public final ComprobantesPreviews previews;
    public final ProgressWaitDialog loadingDialog;

    public ComprobantesErrorListener(ComprobantesPreviews previews, ProgressWaitDialog loadingDialog) {
        this.previews = previews;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onErrorResponse(t1.v_2 error) {
        Log.e("LOG_VOLLEY", error.toString());
        loadingDialog.dismiss();
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(previews, "No se pudo obtener la información, intenta más tarde", 0).show();
    }
}
