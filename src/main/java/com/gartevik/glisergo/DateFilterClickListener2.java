/*
 * Applies the date range picked from a list dialog to the receipts previews screen. Items 0 to 3
 * write preset start and end strings into fechaDesde and fechaHasta, then mark filter "2" active,
 * reset paging and reload on the thread pool. Item 4 opens a custom date filter dialog seeded with
 * the current range and does not reload here.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import adaptadores.UiHelpers;
import dialogs.FilterDialog2;

import helper.HelperApp;

public final class DateFilterClickListener2 implements DialogInterface.OnClickListener {
    public final ComprobantesPreviews previews;

    public DateFilterClickListener2(ComprobantesPreviews previews) {
        this.previews = previews;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every preset is derived from today's date and time as "yyyy-MM-dd HH:mm:ss".
        String todayText = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        boolean showCustomFilter = false;

        switch (which) {
            case 0:
                this.previews.fechaDesde = HelperApp.addDays(0, todayText);
                this.previews.fechaHasta = HelperApp.addDays(0, todayText);
                break;
            case 1:
                this.previews.fechaDesde = HelperApp.getWeekStart();
                this.previews.fechaHasta = HelperApp.getWeekEnd();
                break;
            case 2:
                // The first two parts of the split are year and month, so the start becomes the
                // first of the current month at midnight, and the end is today plus one day.
                String[] datePartsMonthStart = todayText.split("-");
                this.previews.fechaDesde = UiHelpers.concatFour(
                        datePartsMonthStart[0],
                        "-",
                        datePartsMonthStart[1],
                        "-01 00:00:00");
                this.previews.fechaHasta = HelperApp.addDays(1, todayText);
                break;
            case 3:
                // The range runs from 30 days before today to one day after it.
                this.previews.fechaDesde = HelperApp.addDays(-30, todayText);
                this.previews.fechaHasta = HelperApp.addDays(1, todayText);
                break;
            case 4:
                showCustomFilter = true;

                // By default only the date part before the space is kept. If fechaDesde contains
                // "-", both ends are converted from yyyy-MM-dd to dd/MM/yyyy for the dialog. Only
                // fechaDesde is tested, so fechaHasta is assumed to be in the same format.
                String yesterdayText = this.previews.fechaDesde.split(" ")[0];
                String tomorrowText = this.previews.fechaHasta.split(" ")[0];

                if (this.previews.fechaDesde.contains("-")) {
                    yesterdayText = HelperApp.convertDate(this.previews.fechaDesde, "yyyy-MM-dd", "dd/MM/yyyy");
                    tomorrowText = HelperApp.convertDate(this.previews.fechaHasta, "yyyy-MM-dd", "dd/MM/yyyy");
                }

                FragmentManager manager2 = this.previews.getFragmentManager();
                FilterDialog2 newFilter = new FilterDialog2();
                Bundle bundle = new Bundle();

                bundle.putString("title", "Filtros por Fecha");
                bundle.putString("fecha_inicio", yesterdayText);
                bundle.putString("fecha_fin", tomorrowText);
                bundle.putString("condicion_venta", "");
                // The dialog gets an empty sale condition and the company code from the signed-in
                // user's permissions.
                bundle.putString("codempresa", this.previews.usuario.getPermisos().codigoempresa);

                newFilter.setArguments(bundle);
                newFilter.show(manager2, "");
                break;
        }

       // Filter "2" is added only if absent, so repeated picks never duplicate it. Offset 0 and
       // page size 20 restart the list from its first page.
       if (!showCustomFilter) {
            if (!this.previews.filtrosActivos.contains("2")) {
                this.previews.filtrosActivos.add("2");
            }

            this.previews.offset = 0;
            this.previews.pageSize = 20;
            // Running on THREAD_POOL_EXECUTOR lets the loader run alongside other AsyncTasks
            // instead of waiting in the default serial queue.
            this.previews.new ComprobantesLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    }
}
