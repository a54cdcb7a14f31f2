/*
 * Clears the date filter on RemitosConsulta. It restores the date button's accent colour, empties
 * both dates and drops filter "2", then reloads from offset 0 with a limit of 20 on the thread
 * pool.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class RemitosResetClickListener implements DialogInterface.OnClickListener {
    public final RemitosConsulta consulta;

    public RemitosResetClickListener(RemitosConsulta consulta) {
        this.consulta = consulta;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.consulta.fabFecha.setColorNormalResId(R.color.colorAccent);
        this.consulta.fechaInicio = "";
        this.consulta.fechaFin = "";
        this.consulta.filtrosActivos.remove("2");
        this.consulta.desplazamiento = 0;
        this.consulta.limite = 20;
        this.consulta.new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
    }
}
