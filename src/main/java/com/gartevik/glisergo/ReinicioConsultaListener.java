/*
 * Clears the date filter of the no-purchase query and reloads its records. It resets the filter
 * button's color, both dates, the "2" entry in activeFilters, the offset to 0 and the page size to
 * 20, then runs RegistrosTask with 1.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ReinicioConsultaListener implements DialogInterface.OnClickListener {
  public final MotivoNoCompraConsulta consulta;

  public ReinicioConsultaListener(MotivoNoCompraConsulta consulta) {
    this.consulta = consulta;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    MotivoNoCompraConsulta host = consulta;
    // Clears the date filter and reloads the first page
    host.filterDateButton.setColorNormalResId(R.color.colorAccent);
    host.fechaDesde = "";
    host.fechaHasta = "";
    host.activeFilters.remove("2");
    host.offset = 0;
    host.pageSize = 20;
    host.new RegistrosTask().execute(new Integer[] {Integer.valueOf(1)});
  }
}
