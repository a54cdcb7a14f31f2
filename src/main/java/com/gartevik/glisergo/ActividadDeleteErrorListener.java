/*
 * Reports a failed activity-delete request. Volley calls onErrorResponse, which logs the error,
 * closes the wait dialog and shows a short Toast on the MisActividades screen saying the activity
 * could not be deleted.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.widget.Toast;

import dialogs.ProgressWaitDialog;

public final class ActividadDeleteErrorListener implements com.android.volley.Response.ErrorListener {

    public final MisActividades actividades;
    public final ProgressWaitDialog dialog;

    public ActividadDeleteErrorListener(MisActividades actividades, final ProgressWaitDialog dialog)
    {
        this.actividades = actividades;
        this.dialog = dialog;
    }

    @Override
    public final void onErrorResponse(final com.android.volley.VolleyError volleyError) {
        Log.e("LOG_VOLLEY", volleyError.toString());
        // The wait dialog is closed before the Toast, so the error shows on a screen that is no
        // longer blocked.
        this.dialog.dismiss();
        Toast.makeText(this.actividades, "No se pudo borrar la actividad, intenta más tarde", Toast.LENGTH_SHORT).show();
    }
}
