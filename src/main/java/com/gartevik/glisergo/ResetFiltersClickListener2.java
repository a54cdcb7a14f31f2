/*
 * Clears the date filter on PedidosAutorizacion and reloads. The date button returns to the accent
 * color, both bounds become empty and filter "2" leaves the active set. Paging then restarts at
 * offset 0 with 20 rows, and PedidosLoadTask runs on AsyncTask's default executor with argument 1.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ResetFiltersClickListener2 implements DialogInterface.OnClickListener {
    public final PedidosAutorizacion autorizacion;

    public ResetFiltersClickListener2(PedidosAutorizacion autorizacion) {
        this.autorizacion = autorizacion;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        autorizacion.fabFilterFecha.setColorNormalResId(R.color.colorAccent);
        autorizacion.fechaDesde = "";
        autorizacion.fechaHasta = "";
        autorizacion.activeFilters.remove("2");
        autorizacion.pageOffset = 0;
        autorizacion.pageSize = 20;
        autorizacion.new PedidosLoadTask().execute(1);
    }
}
