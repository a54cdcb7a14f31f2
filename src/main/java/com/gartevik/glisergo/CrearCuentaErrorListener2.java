/*
 * Volley error callback for the account creation request on CrearCuentaMercadoPago: it logs the
 * error, hides the wait dialog and shows a short toast.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

// Oculta el diálogo de espera y avisa que la cuenta no pudo crearse.
public final class CrearCuentaErrorListener2 implements com.android.volley.Response.ErrorListener {

    public final CrearCuentaMercadoPago crearCuentaActivity;
    public final ProgressWaitDialog loader;

    public CrearCuentaErrorListener2(CrearCuentaMercadoPago crearCuentaActivity, ProgressWaitDialog loader) {
        this.crearCuentaActivity = crearCuentaActivity;
        this.loader = loader;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        Log.e("LOG_VOLLEY", error.toString());
        // The loader is hidden before the toast so the user is not left behind a spinner after the
        // failure.
        loader.hide();
        Toast.makeText(crearCuentaActivity, "No se pudo crear la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
