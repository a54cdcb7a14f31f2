/*
 * Handles the permission-check reply from LocalesMercadoPago. It parses the body as JSON and opens
 * local creation only when "res" equals "1". Any other case shows the no-permission dialog.
 */
package com.gartevik.glisergo;

import android.util.Log;

import dialogs.ProgressWaitDialog;

import org.json.JSONObject;

public final class LocalesResponseListener implements com.android.volley.Response.Listener {

    public final LocalesMercadoPago pago;
    public final ProgressWaitDialog dialog;

    public LocalesResponseListener(final LocalesMercadoPago pago, final ProgressWaitDialog dialog) {
        this.pago = pago;
        this.dialog = dialog;
    }

    @Override
    public final void onResponse(final Object o) {
        final String s = (String)o;
        final LocalesMercadoPago pago = this.pago;
        // The wait dialog is hidden before parsing, so it goes away on success, refusal and parse
        // failure alike.
        this.dialog.hide();
        try {
            final JSONObject response = new JSONObject(s);
            Log.e("respuesta", response.toString());
            // "res" is read as a string, so only the exact text "1" passes. A missing key, other
            // value or bad JSON all end in showNoPermissionDialog.
            if (response.has("res") && response.getString("res").equals("1")) {
                LocalesMercadoPago.openCreateLocal(pago);
                return;
            }
            pago.showNoPermissionDialog();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            pago.showNoPermissionDialog();
        }
    }
}
