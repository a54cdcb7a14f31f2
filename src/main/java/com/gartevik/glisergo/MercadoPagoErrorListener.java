/*
 * Volley error handler for MercadoPago requests. On any error it logs the failure, hides the wait
 * dialog and has the owning screen show its no-permission dialog.
 */
package com.gartevik.glisergo;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dialogs.ProgressWaitDialog;

public final class MercadoPagoErrorListener implements Response.ErrorListener {
    public final LocalesMercadoPago owner;
    public final ProgressWaitDialog progress;

    public MercadoPagoErrorListener(LocalesMercadoPago owner, ProgressWaitDialog progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        // Hidden before the dialog opens so the two are not on screen together.
        progress.hide();

        owner.showNoPermissionDialog();
    }
}
