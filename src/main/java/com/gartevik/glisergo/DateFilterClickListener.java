/*
 * Applies the date-range choice from a list dialog on the DevolucionesConsulta screen. Items 0–3
 * set fechaDesde and fechaHasta from the current time, mark filter "2" active and reload the first
 * page. Item 4 opens FilterDialog2 for a custom range instead.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import adaptadores.UiHelpers;

import dialogs.FilterDialog2;

import helper.HelperApp;

public final class DateFilterClickListener implements DialogInterface.OnClickListener {

    public final DevolucionesConsulta consulta;

    public DateFilterClickListener(DevolucionesConsulta consulta) {
        this.consulta = consulta;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean actualizar = false;
        String format = "yyyy-MM-dd HH:mm:ss";
        // Every preset bound below is derived from this one timestamp, taken in yyyy-MM-dd
        // HH:mm:ss form.
        String currentTime = HelperApp.getCurrentDate(format);

        switch (which) {
            case 0 -> {
                // Option 0 runs from one day back to one day ahead of now, so the whole of today
                // falls inside the window.
                consulta.fechaDesde = HelperApp.addDays(-1, currentTime);
                consulta.fechaHasta = HelperApp.addDays(1, currentTime);
                actualizar = true;
            }

            case 1 -> {
                consulta.fechaDesde = HelperApp.getWeekStart();
                consulta.fechaHasta = HelperApp.getWeekEnd();
                actualizar = true;
            }

            case 2 -> {
                // The date part is split on '-' to keep the year and the month, and day 01 at
                // midnight is appended, which gives the first instant of the current month.
                String date = currentTime.split(" ")[0];
                String yearPart = date.split("-")[0];
                String monthPart = date.split("-")[1];
                consulta.fechaDesde = UiHelpers.concatFour(yearPart, "-", monthPart, "-01 00:00:00");
                consulta.fechaHasta = HelperApp.addDays(1, currentTime);
                actualizar = true;
            }

            case 3 -> {
                // Option 3 covers the last 30 days from now and uses the same one-day-ahead upper
                // bound as options 0 and 2.
                consulta.fechaDesde = HelperApp.addDays(-30, currentTime);
                consulta.fechaHasta = HelperApp.addDays(1, currentTime);
                actualizar = true;
            }

            case 4 -> {
                // The check for '-' looks only at fechaDesde. When it holds, both bounds are
                // converted from yyyy-MM-dd to dd/MM/yyyy; otherwise the date parts pass through
                // as they are.
                String desde = consulta.fechaDesde.split(" ")[0];
                String hasta = consulta.fechaHasta.split(" ")[0];

                if(consulta.fechaDesde.contains("-")) {
                    desde = HelperApp.convertDate(consulta.fechaDesde, "yyyy-MM-dd", "dd/MM/yyyy");
                    hasta = HelperApp.convertDate(consulta.fechaHasta, "yyyy-MM-dd", "dd/MM/yyyy");
                }

                FragmentManager fm = consulta.getFragmentManager();
                FilterDialog2 fd = new FilterDialog2();
                Bundle args = new Bundle();
                args.putString("title", "Filtros por Fecha");
                args.putString("fecha_inicio", desde);
                args.putString("fecha_fin", hasta);
                args.putString("condicion_venta", "");
                args.putString("codempresa", consulta.usuario.getPermisos().codigoempresa);
                fd.setArguments(args);
                // actualizar stays false for this option, so the reload below is skipped and the
                // dialog's own result decides what happens next.
                fd.show(fm, "");
            }
        }

        // For a preset range, filter "2" is added at most once, paging restarts at offset 0 with
        // 20 rows, and DevolucionesTask runs on the thread-pool executor with argument 1.
        if (actualizar) {
            if (!consulta.activeFilters.contains("2")) {
                consulta.activeFilters.add("2");
            }

            consulta.offset = 0;
            consulta.pageSize = 20;
            consulta.new DevolucionesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    }
}
