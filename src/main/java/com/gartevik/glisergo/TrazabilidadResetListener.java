/*
 * Clears the Trazabilidad date filter and reloads from the start. It resets the button color and
 * the date range, drops filter key "2", sets offset 0 and page size 20, and then runs
 * PedidosLoaderTask with argument 1.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class TrazabilidadResetListener implements DialogInterface.OnClickListener {
    public final Trazabilidad trazabilidad;

    public TrazabilidadResetListener(Trazabilidad trazabilidad) {
        this.trazabilidad = trazabilidad;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Trazabilidad trazabilidad = this.trazabilidad;
        trazabilidad.filterFechaButton.setColorNormalResId(R.color.colorAccent);
        trazabilidad.fechaDesde = "";
        trazabilidad.fechaHasta = "";
        trazabilidad.activeFilterKeys.remove("2");
        // Paging is reset before the load, so results start at offset 0 rather than where the
        // previous scroll stopped.
        trazabilidad.offset = 0;
        trazabilidad.pageSize = 20;
        trazabilidad.new PedidosLoaderTask().execute(1);
    }
}
