/*
 * Dialog button handler that clears the date filter of TareasListActivity and reloads the task
 * list.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class TareasRefreshListener implements DialogInterface.OnClickListener {

    public final TareasListActivity activity;

    public TareasRefreshListener(TareasListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TareasListActivity context = activity;
        // The filter entry, both date bounds and the FAB color are reset before LoadTareasTask(0)
        // starts, so all of them are already cleared when it runs.
        context.filtrosActivos.remove("1");

        context.fechaDesde = "";
        context.fechaHasta = "";
        context.fabFecha.setColorNormalResId(R.color.colorAccent);

        TareasListActivity.LoadTareasTask task = context.new LoadTareasTask(0);
        task.execute();
    }
}
