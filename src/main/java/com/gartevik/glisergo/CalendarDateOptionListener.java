/*
 * Applies a choice from a date or recovery dialog to CalendarActivity. The type given at
 * construction picks the dialog. Type 0 is the date-range list: options 0 to 3 write
 * startDate/endDate (yyyy-MM-dd HH:mm:ss) and pendingStart/pendingEnd (dd/MM/yyyy) straight into
 * the activity's fields, then mark filter "1" active and reload. Option 4 opens FilterDialog2 with
 * the current range and reloads nothing itself.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import adaptadores.UiHelpers;

import dialogs.FilterDialog2;

import helper.HelperApp;

public final class CalendarDateOptionListener implements DialogInterface.OnClickListener {

    /**
     * Chooses which dialog this listener serves; n in onClick is only read as a list index when
     * type is 0.
     */
    public final int type;
    public final CalendarActivity activity;

    public CalendarDateOptionListener(CalendarActivity calendarActivity, final int n) {
        this.type = n;
        this.activity = calendarActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, final int n) {
        int n2 = type;
        final CalendarActivity calendarActivity = this.activity;
        // Type 0 is the date-range list. Type 1 drops the date filter (onFilterCancelled), and any
        // other type is "NO" to recovering a saved task: the form opens fresh.
        switch (n2) {
            case 0:
                // Every preset range below is computed from this single timestamp, so all of them
                // refer to the same moment.
                final String now = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                // Stays true unless the custom range dialog is opened instead
                boolean bl2 = true;
                switch (n) {
                    default: {
                        break;
                    }
                    case 0: {
                        // Today: addDays with 0 gives both ends from now, so start and end are the
                        // same day.
                        calendarActivity.startDate = HelperApp.addDays(0, now);
                        calendarActivity.endDate = HelperApp.addDays(0, now);
                        calendarActivity.pendingStart = HelperApp.convertDate(calendarActivity.startDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                        calendarActivity.pendingEnd = HelperApp.convertDate(calendarActivity.endDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                        break;
                    }
                    case 1: {
                        // This week: both ends come from HelperApp's week helpers, not from now.
                        calendarActivity.startDate = HelperApp.getWeekStart();
                        calendarActivity.endDate = HelperApp.getWeekEnd();
                        calendarActivity.pendingStart = HelperApp.convertDate(calendarActivity.startDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                        calendarActivity.pendingEnd = HelperApp.convertDate(calendarActivity.endDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                        break;
                    }
                    case 2: {
                        // Month to date: split[0] and split[1] are the year and month of now, so
                        // the start becomes "yyyy-MM-01 00:00:00". The end is one day past now.
                        final String[] split = now.split("-");
                        calendarActivity.startDate = UiHelpers.concatFour(split[0], "-", split[1], "-01 00:00:00");
                        calendarActivity.endDate = HelperApp.addDays(1, now);
                        calendarActivity.pendingStart = HelperApp.convertDate(calendarActivity.startDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                        calendarActivity.pendingEnd = HelperApp.convertDate(calendarActivity.endDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                        break;
                    }
                    case 3: {
                        // Last 30 days: the range runs from 30 days before now to one day after
                        // it.
                        calendarActivity.startDate = HelperApp.addDays(-30, now);
                        calendarActivity.endDate = HelperApp.addDays(1, now);
                        calendarActivity.pendingStart = HelperApp.convertDate(calendarActivity.startDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                        calendarActivity.pendingEnd = HelperApp.convertDate(calendarActivity.endDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                        break;
                    }
                    case 4: {
                        // The date part before the first space is sent by default. It is
                        // reformatted to dd/MM/yyyy only when the stored start contains "-";
                        // otherwise it is passed through as is.
                        String fechaInicio = calendarActivity.startDate.split(" ")[0];
                        String fechaFin = calendarActivity.endDate.split(" ")[0];
                        if (calendarActivity.startDate.contains("-")) {
                            fechaInicio = HelperApp.convertDate(calendarActivity.startDate, "yyyy-MM-dd", "dd/MM/yyyy");
                            fechaFin = HelperApp.convertDate(calendarActivity.endDate, "yyyy-MM-dd", "dd/MM/yyyy");
                        }
                        final FragmentManager fragmentManager = calendarActivity.getFragmentManager();
                        final FilterDialog2 filterDialog2 = new FilterDialog2();
                        final Bundle arguments = new Bundle();
                        arguments.putString("title", "Filtros por Fecha");
                        arguments.putString("fecha_inicio", fechaInicio);
                        arguments.putString("fecha_fin", fechaFin);
                        arguments.putString("condicion_venta", "");
                        arguments.putString("codempresa", calendarActivity.companyCode);
                        filterDialog2.setArguments(arguments);
                        // Opening this dialog sets bl2 to false, so no filter is marked and
                        // nothing reloads here.
                        filterDialog2.show(fragmentManager, "");
                        bl2 = false;
                        break;
                    }
                }
                if (bl2) {
                    // Filter "1" is added only once, so choosing a second range does not duplicate
                    // it in activeFilters.
                    if (!calendarActivity.activeFilters.contains("1")) {
                        calendarActivity.activeFilters.add("1");
                    }
                    // The date button is tinted primary to show a date filter is on. An index
                    // outside 0 to 4 still reaches this block with the previous range.
                    calendarActivity.fabFilterDate.setColorNormalResId(R.color.colorPrimary);
                    calendarActivity.resetLoadState(false);
                    // Today jumps to the current day through goToToday. Every other preset reloads
                    // tasks through reloadTasks.
                    if (n == 0) {
                        calendarActivity.goToToday();
                        return;
                    }
                    calendarActivity.reloadTasks();
                }
                return;
            case 1:
                // Type 1 hands the click to onFilterCancelled(true) whatever button was pressed.
                calendarActivity.onFilterCancelled(true);
                return;
            default:
                // Every type other than 0 and 1 opens the task form with false.
                calendarActivity.openTaskForm(false);
                return;
        }
    }
}
