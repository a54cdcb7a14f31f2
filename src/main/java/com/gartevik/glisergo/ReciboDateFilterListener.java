/*
 * Applies the date-range choice on ClienteConsultarRecibosActivity. Options 0 to 3 set fromDate
 * and toDate, in yyyy-MM-dd HH:mm:ss, from a single "now" and then call filterByDate. Option 4
 * instead opens FilterDialog2 seeded with the current range and the user's company code, and
 * filters nothing here.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import adaptadores.UiHelpers;

import dialogs.FilterDialog2;

import helper.HelperApp;

public final class ReciboDateFilterListener implements DialogInterface.OnClickListener {

    public final ClienteConsultarRecibosActivity activity;

    public ReciboDateFilterListener(final ClienteConsultarRecibosActivity clienteConsultarRecibosActivity) {
        this.activity = clienteConsultarRecibosActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Every preset range is computed from this single timestamp.
        final String now = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        final ClienteConsultarRecibosActivity activity = this.activity;
        // Stays true unless the custom range dialog is opened instead
        boolean bl = true;
        switch (n) {
            default:
                break;
            case 0:
                // Today: both ends come from addDays with 0, so the range covers a single day.
                activity.fromDate = HelperApp.addDays(0, now);
                activity.toDate = HelperApp.addDays(0, now);
                break;
            case 1:
                // This week: both ends come from HelperApp's week helpers.
                activity.fromDate = HelperApp.getWeekStart();
                activity.toDate = HelperApp.getWeekEnd();
                break;
            case 2: {
                // Month to date: split[0] and split[1] are the year and month, so fromDate becomes
                // "yyyy-MM-01 00:00:00" and toDate is one day past now.
                final String[] split = now.split("-");
                activity.fromDate = UiHelpers.concatFour(split[0], "-", split[1], "-01 00:00:00");
                activity.toDate = HelperApp.addDays(1, now);
                break;
            }
            case 3: {
                // Last 30 days: the range runs from 30 days before now to one day after it.
                activity.fromDate = HelperApp.addDays(-30, now);
                activity.toDate = HelperApp.addDays(1, now);
                break;
            }
            case 4: {
                // The part before the first space is sent by default. It is turned into dd/MM/yyyy
                // only when fromDate contains "-".
                String fechaInicio = activity.fromDate.split(" ")[0];
                String fechaFin = activity.toDate.split(" ")[0];
                if (activity.fromDate.contains("-")) {
                    fechaInicio = HelperApp.convertDate(activity.fromDate, "yyyy-MM-dd", "dd/MM/yyyy");
                    fechaFin = HelperApp.convertDate(activity.toDate, "yyyy-MM-dd", "dd/MM/yyyy");
                }
                final FragmentManager fragmentManager = activity.getFragmentManager();
                final FilterDialog2 filterDialog2 = new FilterDialog2();
                final Bundle arguments = new Bundle();
                arguments.putString("title", "Filtros por Fecha");
                arguments.putString("fecha_inicio", fechaInicio);
                arguments.putString("fecha_fin", fechaFin);
                arguments.putString("condicion_venta", "");
                // Unlike the calendar screen, the company code here comes from the user's
                // permissions.
                arguments.putString("codempresa", activity.usuario.getPermisos().codigoempresa);
                filterDialog2.setArguments(arguments);
                filterDialog2.show(fragmentManager, "");
                bl = false;
                break;
            }
        }
        // An index outside 0 to 4 leaves the dates as they were but still runs filterByDate.
        if (bl) {
            activity.filterByDate();
        }
    }
}
