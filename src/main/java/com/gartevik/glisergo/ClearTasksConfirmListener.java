package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * On confirm, drops the loaded forms (items and the task's forms JSON) and resets position to 0. It then applies the
 * chosen type and its list position.
 */
public final class ClearTasksConfirmListener implements DialogInterface.OnClickListener {
    public final TareasActivity tareasActivity;
    public final String selection;
    public final int position;

    public ClearTasksConfirmListener(TareasActivity activity, String selection, int position) {
        tareasActivity = activity;
        this.selection = selection;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TareasActivity android = tareasActivity;
        android.items.clear();
        android.tarea.setFormularios("");
        android.adapter.notifyDataSetChanged();
        android.position = 0;
        // lastTipo and selectedPosition are stored before updateFormsVisibility runs with the new
        // type.
        String selectedType = android.lastTipo = selection;
        android.selectedPosition = position;
        android.updateFormsVisibility(selectedType);
    }
}
