package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

public final class TrazabilidadErrorListener implements t1.q_2.a_2 {
    private final Trazabilidad activity;
    private final qf.x0_2 dialog;

    public TrazabilidadErrorListener(Trazabilidad activity, final qf.x0_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(t1.v_2 error) {
        // Logs the error, closes the dialog and tells the user to try again later.
        Log.e("LOG_VOLLEY", error.toString());
        dialog.dismiss();
        Toast.makeText(activity, "No se pudo obtener la información, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
