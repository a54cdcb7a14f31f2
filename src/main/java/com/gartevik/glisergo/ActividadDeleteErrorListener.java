package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.LoadingDialog;

/**
 * Error path for deleting an activity: logs the error, dismisses the loading dialog and shows a
 * short toast. Nothing is retried.
 */
public final class ActividadDeleteErrorListener implements t1.q_2.a_2 {

    public final MisActividades actividades;
    public final LoadingDialog dialog;

    public ActividadDeleteErrorListener(MisActividades actividades, final LoadingDialog dialog)
    {
        this.actividades = actividades;
        this.dialog = dialog;
    }

    @Override
    public final void onErrorResponse(final t1.v_2 volleyError) {
        Log.e("LOG_VOLLEY", volleyError.toString());
        this.dialog.dismiss();
        Toast.makeText(this.actividades, "No se pudo borrar la actividad, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
