/*
 * A Volley error callback for QR verification: it dismisses the waiting dialog and shows a short
 * "No se pudo verificar" toast, and the error itself is neither inspected nor logged.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dialogs.ProgressWaitDialog;

public final class QrVerifyErrorListener implements Response.ErrorListener {
    public final ClienteEreciboMediopagoMPQrsVer activity;
    public final ProgressWaitDialog dialog;

    public QrVerifyErrorListener(ClienteEreciboMediopagoMPQrsVer activity, ProgressWaitDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dialog.dismiss();
        Toast.makeText(activity, "No se pudo verificar", Toast.LENGTH_SHORT).show();
    }
}
