package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.LoadingDialog;

public final class CrearCuentaErrorListener implements t1.q_2.a_2 {

    public final CrearCuentaMercadoPago activity;
    public final LoadingDialog progress;
    public CrearCuentaErrorListener(CrearCuentaMercadoPago activity, LoadingDialog progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void onErrorResponse(t1.v_2 error) {
        Log.e("LOG_VOLLEY", error.toString());
        progress.hide();
        Toast.makeText(activity, "No se pudo crear la cuenta, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
