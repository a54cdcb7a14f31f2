/*
 * Turns a choice in the task list's date menu into fechaDesde and fechaHasta on the activity. It
 * then marks filter "1" as active, tints the date button and reloads the tasks. The custom option
 * only opens a dialog and returns early, leaving the range, the flag and the list as they were.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.os.Bundle;

import adaptadores.UiHelpers;

import dialogs.DateFilterDialog;

import helper.HelperApp;

/**
 * Date-range presets of the task list's date filter: today, this week, this month, the last 30
 * days, or a custom range chosen in DateFilterDialog (which answers through onFilterApplied).
 */
public final class DateOptionClickListener implements DialogInterface.OnClickListener {
    public final TareasListActivity activity;

    public DateOptionClickListener(TareasListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TareasListActivity context = activity;
        // One timestamp is taken and used for both ends, so the presets all work from the same
        // moment.
        String now = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        switch (which) {
            case 0:
                context.fechaDesde = HelperApp.addDays(0, now);
                context.fechaHasta = HelperApp.addDays(0, now);
                break;
            case 1:
                context.fechaDesde = HelperApp.getWeekStart();
                context.fechaHasta = HelperApp.getWeekEnd();
                break;
            case 2:
                // Splitting "yyyy-MM-dd HH:mm:ss" on '-' gives the year in split[0] and the month
                // in split[1]; the rest is dropped, so the start is day 01 of the current month at
                // midnight.
                String[] split = now.split("-");
                context.fechaDesde = UiHelpers.concatFour(split[0], "-", split[1], "-01 00:00:00");
                // The month-to-date range uses the same end as the last-30-days case.
                context.fechaHasta = HelperApp.addDays(1, now);
                break;
            case 3:
                context.fechaDesde = HelperApp.addDays(-30, now);
                context.fechaHasta = HelperApp.addDays(1, now);
                break;
            // Any index above 3 opens the dialog. The return skips the flag and the reload, which
            // wait for the dialog's own answer.
            default:
                DateFilterDialog dateFilterDialog = new DateFilterDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", "Filtros por Fecha");
                // The current range is passed in dd/MM/yyyy so the dialog opens showing it.
                bundle.putString("fecha_inicio", HelperApp.convertDate(context.fechaDesde, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
                bundle.putString("fecha_fin", HelperApp.convertDate(context.fechaHasta, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
                bundle.putString("condicion_venta", "");
                bundle.putString("codempresa", context.empresa);
                dateFilterDialog.setArguments(bundle);
                dateFilterDialog.show(context.getFragmentManager(), "");
                return;
        }
        // The check keeps "1" from being added twice to filtrosActivos.
        if (!context.filtrosActivos.contains("1")) {
            context.filtrosActivos.add("1");
        }
        context.fabFecha.setColorNormalResId(R.color.colorPrimary);
        context.new LoadTareasTask(0).execute();
    }
}
