package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import dialogs.FilterDialog2;

import helper.HelperApp;

/**
 * Dialog OnClickListener for the Trazabilidad date-range options.
 * Options 0 to 3 set a preset date range; option 4 opens a FilterDialog2
 * with the current range so the user can pick the dates.
 */
public final class TrazabilidadDateFilterListener implements DialogInterface.OnClickListener {
    public final Trazabilidad screen;

    public TrazabilidadDateFilterListener(Trazabilidad screen) {
        this.screen = screen;
    }

    /**
     * Option 0 is today, 1 is this week, 2 runs from the first of the month to tomorrow, 3 from
     * 30 days ago to tomorrow, and 4 opens the custom dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Every option except the custom range dialog reloads the list at once
        boolean apply;
        // Case 2 relies on this "yyyy-MM-dd HH:mm:ss" form when it splits on "-".
        String currentDate = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        Trazabilidad screen = this.screen;
        switch (i) {
            case 0:
                screen.fechaDesde = HelperApp.addDays(0, currentDate);
                screen.fechaHasta = HelperApp.addDays(0, currentDate);
                apply = true;
                break;
            case 1:
                screen.fechaDesde = HelperApp.getWeekStart();
                screen.fechaHasta = HelperApp.getWeekEnd();
                apply = true;
                break;
            case 2:
                // "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-01 00:00:00", keeping only the year and
                // month.
                screen.fechaDesde = adaptadores.UiHelpers.concatFour(currentDate.split("-")[0], "-", currentDate.split("-")[1], "-01 00:00:00");
                screen.fechaHasta = HelperApp.addDays(1, currentDate);
                apply = true;
                break;
            case 3:
                screen.fechaDesde = HelperApp.addDays(-30, currentDate);
                screen.fechaHasta = HelperApp.addDays(1, currentDate);
                apply = true;
                break;
            case 4:
                // Keeps only the date part before the space. Only fechaDesde is checked for "-",
                // and fechaHasta is converted to dd/MM/yyyy along with it.
                String fechaDesde = screen.fechaDesde.split(" ")[0];
                String fechaHasta = screen.fechaHasta.split(" ")[0];
                if (screen.fechaDesde.contains("-")) {
                    fechaDesde = HelperApp.convertDate(screen.fechaDesde, "yyyy-MM-dd", "dd/MM/yyyy");
                    fechaHasta = HelperApp.convertDate(screen.fechaHasta, "yyyy-MM-dd", "dd/MM/yyyy");
                }
                FragmentManager fragmentManager = screen.getFragmentManager();
                FilterDialog2 filterDialog = new FilterDialog2();
                Bundle bundle = new Bundle();
                bundle.putString("title", "Filtros por Fecha");
                bundle.putString("fecha_inicio", fechaDesde);
                bundle.putString("fecha_fin", fechaHasta);
                bundle.putString("condicion_venta", "");
                bundle.putString("codempresa", screen.usuario.getPermisos().codigoempresa);
                filterDialog.setArguments(bundle);
                filterDialog.show(fragmentManager, "");
                // No reload happens here for the custom range.
                apply = false;
                break;
            // Any other index reloads with the range unchanged.
            default:
                apply = true;
                break;
        }
        if (apply) {
            // Key "2" marks the date filter as active and is added only once.
            if (!screen.activeFilterKeys.contains("2")) {
                screen.activeFilterKeys.add("2");
            }
            // Paging restarts at offset 0 with pages of 20 before the reload.
            screen.offset = 0;
            screen.pageSize = 20;
            // PedidosLoaderTask is an inner class, so it is created through the screen instance.
            screen.new PedidosLoaderTask().execute(new Integer[]{1});
        }
    }
}
