package com.gartevik.glisergo;

import android.widget.Toast;

import dialogs.ProgressWaitDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error callback for the request that loads the product catalog preview in
 * ProductosPreviewCatalogo. Dismisses the progress dialog, shows a short
 * toast informing that the data could not be obtained and finishes the
 * activity.
 */
public final class PreviewCatalogoErrorListener implements Response.ErrorListener {
    public final ProductosPreviewCatalogo catalogo;
    public final ProgressWaitDialog dialog;

    public PreviewCatalogoErrorListener(ProductosPreviewCatalogo catalogo, ProgressWaitDialog dialog) {
        this.catalogo = catalogo;
        this.dialog = dialog;
    }

    /**
     * Dismisses the dialog before finish() so it is not left attached to a closing activity.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        dialog.dismiss();
        ProductosPreviewCatalogo activity = catalogo;
        Toast.makeText(activity, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
        // A failed load closes the screen rather than leaving an empty preview open.
        activity.finish();
    }
}
