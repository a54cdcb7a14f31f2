/*
 * Volley error callback for the products request. It closes the waiting dialog, shows a short
 * try-later toast and finishes the preview activity, so a failed load leaves the screen.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dialogs.ProgressWaitDialog;

public final class ProductosLoadErrorListener implements Response.ErrorListener {
    public final ProductosPreview preview;
    public final ProgressWaitDialog progressDialog;

    public ProductosLoadErrorListener(ProductosPreview preview, ProgressWaitDialog progressDialog) {
        this.preview = preview;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The dialog is dismissed before finish so it is not left attached to a closing activity.
        this.progressDialog.dismiss();
        Toast.makeText(this.preview, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
        this.preview.finish();
    }
}
