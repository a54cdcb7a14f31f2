/*
 * Handles a failed Volley request for GalleryActivity: it logs the message under the activity's
 * tag, dismisses the progress dialog, shows a "no information" toast and closes the screen.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class GalleryErrorListener implements Response.ErrorListener {
    public final GalleryActivity activity;

    public GalleryErrorListener(GalleryActivity galleryActivity) {
        this.activity = galleryActivity;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        GalleryActivity galleryActivity = this.activity;
        Log.e(galleryActivity.tag, "Error: " + volleyError.getMessage());
        // The dialog is dismissed before finish so it is not left attached to a finishing
        // activity.
        galleryActivity.progressDialog.dismiss();
        Toast.makeText(galleryActivity, "No existe información para mostrar", Toast.LENGTH_SHORT).show();
        galleryActivity.finish();
    }
}
