/*
 * Applies a date filter choice from a dialog to PickingPreparaciones. With option 0, the chosen
 * item index picks a preset range and writes it to fechaDesde and fechaHasta. It then marks filter
 * key "2" as active and reloads the list on the thread pool; item 4 opens FilterDialog2 instead.
 * Any other option clears the range, drops key "2", restores the button color and reloads the same
 * way.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import dialogs.FilterDialog2;

import helper.HelperApp;

public final class FechaFilterClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 means a range is being chosen from the list; any other value clears the date filter.
     */
    public final int option;
    public final PickingPreparaciones preparaciones;
    public FechaFilterClickListener(PickingPreparaciones prep, int option) {
        this.option = option;
        this.preparaciones = prep;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, final int selectedIndex) {
        int option = this.option;
        PickingPreparaciones prep = this.preparaciones;
        switch (option) {
            case 0: {
                boolean rangoPersonalizado = false;
                // Presets are computed from this timestamp; item 2 takes the year and month from
                // its first two "-" separated parts.
                final String today = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                switch (selectedIndex) {
                    // Item 0: from one day before the current moment to one day after it.
                    case 0: {
                        prep.fechaDesde = HelperApp.addDays(-1, today);
                        prep.fechaHasta = HelperApp.addDays(1, today);
                        break;
                    }
                    case 1: {
                        prep.fechaDesde = HelperApp.getWeekStart();
                        prep.fechaHasta = HelperApp.getWeekEnd();
                        break;
                    }
                    case 2: {
                        // Item 2: the first of this month at midnight, built from today's year and
                        // month, up to one day after today.
                        String year = today.split("-")[0];
                        String month = today.split("-")[1];
                        prep.fechaDesde = adaptadores.UiHelpers.concatFour(year, "-", month, "-01 00:00:00");
                        prep.fechaHasta = HelperApp.addDays(1, today);
                        break;
                    }
                    case 3: {
                        // Item 3: the last 30 days, again ending one day after today.
                        prep.fechaDesde = HelperApp.addDays(-30, today);
                        prep.fechaHasta = HelperApp.addDays(1, today);
                        break;
                    }
                    case 4: {
                        // rangoPersonalizado marks the custom range. It opens FilterDialog2 instead of reloading
                        // here.
                        rangoPersonalizado = true;
                        // The dialog gets only the date part. When the stored values contain "-",
                        // they are read as yyyy-MM-dd and reformatted as dd/MM/yyyy; otherwise the
                        // text before the first space is passed as it is.
                        String newFechaDesde = prep.fechaDesde.split(" ")[0];
                        String newFechaHasta = prep.fechaHasta.split(" ")[0];
                        if (prep.fechaDesde.contains("-")) {
                            newFechaDesde = HelperApp.convertDate(prep.fechaDesde, "yyyy-MM-dd", "dd/MM/yyyy");
                            newFechaHasta = HelperApp.convertDate(prep.fechaHasta, "yyyy-MM-dd", "dd/MM/yyyy");
                        }
                        final FragmentManager fm = prep.getFragmentManager();
                        final FilterDialog2 fil = new FilterDialog2();
                        final Bundle args = new Bundle();
                        args.putString("title", "Filtros por Fecha");
                        args.putString("fecha_inicio", newFechaDesde);
                        args.putString("fecha_fin", newFechaHasta);
                        args.putString("condicion_venta", "");
                        args.putString("codempresa", prep.usuario.getPermisos().codigoempresa);
                        fil.setArguments(args);
                        fil.show(fm, "");
                        break;
                    }
                }
                if (!rangoPersonalizado) {
                    // The contains check adds key "2" only once, so repeated preset picks leave a
                    // single entry.
                    if (!prep.activeFilterKeys.contains("2")) {
                        prep.activeFilterKeys.add("2");
                    }
                    // Paging restarts from offset 0 with pages of 20 before the reload, which runs
                    // on the shared thread pool with the argument 1.
                    prep.offset = 0;
                    prep.pageSize = 20;
                    prep.new PickingLoadTask()
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                }
                break;
            }
            default: {
                prep.dateFilterButton.setColorNormalResId(R.color.colorAccent);
                prep.fechaDesde = "";
                prep.fechaHasta = "";
                prep.activeFilterKeys.remove("2");
                prep.offset = 0;
                prep.pageSize = 20;
                prep.new PickingLoadTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            }
        }
    }
}
