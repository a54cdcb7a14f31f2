/*
 * Dialog button handler that drops the date filter on ComodatoConsultar and reloads the list from
 * the first record.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

// Limpia el filtro de fechas y vuelve a consultar desde el primer registro.
public final class ComodatoConsultarResetListener implements DialogInterface.OnClickListener {

    public final ComodatoConsultar consultar;

    public ComodatoConsultarResetListener(ComodatoConsultar consultar) {
        this.consultar = consultar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        consultar.fabFechaFilter.setColorNormalResId(R.color.colorAccent);
        consultar.fechaDesde = "";
        consultar.fechaHasta = "";
        // Removing key "2" from activeFilters stops the date filter counting as active; the fab
        // colour above is reset to match.
        consultar.activeFilters.remove("2");
        // Paging restarts at record 0 with 20 rows per page before the loader runs.
        consultar.desdeRegistro = 0;
        consultar.pageSize = 20;
        consultar.new ComodatosLoader().execute(new Integer[]{1});
    }
}
