/*
 * Dialog button handler that parses the saved JSON in tareaGuardada into a TareasModel, stores it
 * as tareaSeleccionada and opens the task activity.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import com.google.gson.Gson;

import modelos.TareasModel;

// Restaura la tarea guardada y la abre.
public final class TareasLoadDialogListener implements DialogInterface.OnClickListener {

    public final TareasListActivity activity;

    public TareasLoadDialogListener(TareasListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If tareaGuardada is null, Gson returns null, so tareaSeleccionada can be null when the
        // activity opens.
        activity.tareaSeleccionada = new Gson().fromJson(activity.tareaGuardada, TareasModel.class);
        activity.openTareaActivity(true);
    }
}
