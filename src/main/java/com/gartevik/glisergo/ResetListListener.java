/*
 * Clears the date filter on the DevolucionesConsulta screen and reloads the first page: dates
 * emptied, filter "2" removed, paging reset to offset 0 and 20 rows, button color restored.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class ResetListListener implements DialogInterface.OnClickListener {

    public final DevolucionesConsulta consulta;

    public ResetListListener(DevolucionesConsulta consulta) {
        this.consulta = consulta;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DevolucionesConsulta devolucionesConsulta = consulta;
        devolucionesConsulta.dateFilterButton.setColorNormalResId(R.color.colorAccent);
        devolucionesConsulta.fechaDesde = "";
        devolucionesConsulta.fechaHasta = "";
        devolucionesConsulta.activeFilters.remove("2");
        devolucionesConsulta.offset = 0;
        devolucionesConsulta.pageSize = 20;
        // THREAD_POOL_EXECUTOR runs the task in parallel, not queued behind other AsyncTasks on
        // the serial default executor.
        devolucionesConsulta.new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
    }
}
