/*
 * Applies a date range picked from a list to the authorization screen and reloads. Options 0 to 3
 * set fechaDesde and fechaHasta directly. Option 4 opens a FilterDialog2 filled with the current
 * range in dd/MM/yyyy form and skips the reload here. After a direct choice, filter "2" is marked
 * active and paging restarts at offset 0 with 20 rows. A PedidosLoadTask then runs.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import adaptadores.UiHelpers;
import dialogs.FilterDialog2;
import helper.HelperApp;

public final class PedidosFilterListener implements DialogInterface.OnClickListener {

    public final PedidosAutorizacion autorizacion;

    public PedidosFilterListener(PedidosAutorizacion autorizacion) {
        this.autorizacion = autorizacion;
    }

    public void onClick(DialogInterface dialog, int which) {
        boolean dialogo = false;
        String fi;
        String ff;
        // fechaHoy has the yyyy-MM-dd HH:mm:ss form that the month case below splits on '-'.
        String fechaHoy = HelperApp.getCurrentDate(
                "yyyy-MM-dd HH:mm:ss");
        switch (which) {
            case 1:
                autorizacion.fechaDesde = HelperApp
                        .getWeekStart();
                autorizacion.fechaHasta = HelperApp
                        .getWeekEnd();
                break;
            case 2:
                // Splitting on '-' gives the year, the month and a "dd HH:mm:ss" tail. The year
                // and month joined with "-01 00:00:00" give midnight on the first day of the
                // current month.
                autorizacion.fechaDesde = UiHelpers.concatFour(fechaHoy
                        .split("-")[0], "-", fechaHoy.split("-")[1],
                        "-01 00:00:00");
                // The upper bound is one day after now, so records from today fall inside the
                // range.
                autorizacion.fechaHasta = HelperApp.addDays(1, fechaHoy);
                break;
            case 3:
                // The range runs from 30 days before now to one day after now.
                autorizacion.fechaDesde = HelperApp.addDays(-30, fechaHoy);
                autorizacion.fechaHasta = HelperApp.addDays(1, fechaHoy);
                break;
            case 4:
                dialogo = true;
                // These defaults keep only the part before the first space. They stay in use when
                // fechaDesde has no '-', and then the dates are passed on in their stored form.
                fi = autorizacion.fechaDesde.split(" ")[0];
                ff = autorizacion.fechaHasta.split(" ")[0];
                // Only fechaDesde is tested, so fechaHasta is converted on the same condition.
                if (autorizacion.fechaDesde.contains("-")) {
                    fi = HelperApp.convertDate(
                            autorizacion.fechaDesde, "yyyy-MM-dd",
                            "dd/MM/yyyy");
                    ff = HelperApp.convertDate(
                            autorizacion.fechaHasta, "yyyy-MM-dd",
                            "dd/MM/yyyy");
                }
                FragmentManager fragmentManager = autorizacion
                        .getFragmentManager();
                FilterDialog2 dlg = new FilterDialog2();
                Bundle bundle = new Bundle();
                bundle.putString("title", "Filtros por Fecha");
                bundle.putString("fecha_inicio", fi);
                bundle.putString("fecha_fin", ff);
                bundle.putString("condicion_venta", "");
                bundle.putString("codempresa", autorizacion.usuario.getPermisos().codigoempresa);
                dlg.setArguments(bundle);
                dlg.show(fragmentManager, "");
                break;
            case 0:
                // Both ends pass today's timestamp through addDays with an offset of 0.
                autorizacion.fechaDesde = HelperApp.addDays(0, fechaHoy);
                autorizacion.fechaHasta = HelperApp.addDays(0, fechaHoy);
                break;
        }
        // dialogo becomes true only in option 4, where the dialog takes over.
        if (!dialogo) {
            // The contains check keeps "2" from being added twice when filters are reapplied.
            if (!autorizacion.activeFilters.contains("2"))
                autorizacion.activeFilters.add("2");
            autorizacion.pageOffset = 0;
            autorizacion.pageSize = 20;
            // PedidosLoadTask is an inner class of PedidosAutorizacion, so it is created on this
            // instance with the new paging values.
            autorizacion.new PedidosLoadTask().execute(1);
        }
    }
}
