/*
 * Applies the date range the user picks from a list dialog to EncuestaListActivity's filtro_desde
 * and filtro_hasta strings. Items 0 to 3 set a preset range and then call applyDateFilter. Item 4
 * instead opens FilterDialog2 with the current range, and the filter is not applied here. Both
 * ends are built from the current time in "yyyy-MM-dd HH:mm:ss" format.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import adaptadores.UiHelpers;

import dialogs.FilterDialog2;

import helper.HelperApp;

public final class DateFilterDialogListener2 implements DialogInterface.OnClickListener {

    public final EncuestaListActivity activity;

    public DateFilterDialogListener2(EncuestaListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String today = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        boolean dialogHandled = false;

        // which is the index of the chosen list item; any value without a case leaves the range as
        // it is, but still re-applies it below.
        switch (which) {
            case 0:
                activity.filtro_desde = HelperApp.addDays(0, today);
                activity.filtro_hasta = HelperApp.addDays(0, today);
                break;

            case 1:
                activity.filtro_desde = HelperApp.getWeekStart();
                activity.filtro_hasta = HelperApp.getWeekEnd();
                break;

            case 2:
                // Keeps the year and month of today and fixes the day, so "YYYY-MM-DD hh:mm:ss"
                // becomes "YYYY-MM-01 00:00:00"; the end is HelperApp.addDays(1, today).
                activity.filtro_desde = UiHelpers.concatFour(today.split("-")[0], "-", today.split("-")[1], "-01 00:00:00");
                activity.filtro_hasta = HelperApp.addDays(1, today);
                break;

            case 3:
                activity.filtro_desde = HelperApp.addDays(-30, today);
                activity.filtro_hasta = HelperApp.addDays(1, today);
                break;

            case 4:
                // By default only the part before the space is passed on; if filtro_desde contains
                // "-", both ends are converted from yyyy-MM-dd to dd/MM/yyyy, and filtro_hasta is
                // not checked.
                String desde = activity.filtro_desde.split(" ")[0];
                String hasta = activity.filtro_hasta.split(" ")[0];
                if (activity.filtro_desde.contains("-")) {
                    desde = HelperApp.convertDate(activity.filtro_desde, "yyyy-MM-dd", "dd/MM/yyyy");
                    hasta = HelperApp.convertDate(activity.filtro_hasta, "yyyy-MM-dd", "dd/MM/yyyy");
                }

                FragmentManager fragmentManager = activity.getFragmentManager();
                FilterDialog2 varFilterDialog = new FilterDialog2();
                Bundle args = new Bundle();
                args.putString("title", "Filtros por Fecha");
                args.putString("fecha_inicio", desde);
                args.putString("fecha_fin", hasta);
                args.putString("condicion_venta", "");
                args.putString("codempresa", activity.usuario.getPermisos().codigoempresa);
                varFilterDialog.setArguments(args);
                varFilterDialog.show(fragmentManager, "");
                // Marks the case as handled so applyDateFilter is skipped; the range is left for
                // FilterDialog2 to handle.
                dialogHandled = true;
        }

        if (!dialogHandled) {
            activity.applyDateFilter();
        }
    }
}
