/*
 * Handles a pick from a date-range list on EncuestaConsultarActivity. Choices 0 to 3 set
 * fechaDesde and fechaHasta from today's timestamp and then call applyDateFilter. Choice 4 opens
 * FilterDialog2, pre-filled with the current range, and skips applyDateFilter. Any other value
 * leaves the dates unchanged but still runs applyDateFilter.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import helper.HelperApp;

import adaptadores.UiHelpers;

public final class DateRangeDialogListener implements DialogInterface.OnClickListener {
    public final EncuestaConsultarActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Choices 0, 2 and 3 derive their bounds from this yyyy-MM-dd HH:mm:ss text.
        String today = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        EncuestaConsultarActivity activity = this.activity;
        int dialogShown = 0;
        if (which != 0) {
            if (which != 1) {
                if (which != 2) {
                    if (which != 3) {
                        if (which == 4) {
                            // Without a dash, only the part before the first space is kept. With a
                            // dash, both dates are converted from yyyy-MM-dd to dd/MM/yyyy for the
                            // dialog.
                            String startDate = activity.fechaDesde.split(" ")[0];
                            String endDate = activity.fechaHasta.split(" ")[0];
                            if (activity.fechaDesde.contains("-")) {
                                startDate = HelperApp.convertDate(activity.fechaDesde, "yyyy-MM-dd", "dd/MM/yyyy");
                                endDate = HelperApp.convertDate(activity.fechaHasta, "yyyy-MM-dd", "dd/MM/yyyy");
                            }
                            FragmentManager fm = activity.getFragmentManager();
                            dialogs.FilterDialog2 dialog2 = new dialogs.FilterDialog2();
                            Bundle args = new Bundle();
                            args.putString("title", "Filtros por Fecha");
                            args.putString("fecha_inicio", startDate);
                            args.putString("fecha_fin", endDate);
                            args.putString("condicion_venta", "");
                            args.putString("codempresa", activity.usuario.getPermisos().codigoempresa);
                            dialog2.setArguments(args);
                            dialog2.show(fm, "");
                            // The dialog takes over from here, so applyDateFilter is not called
                            // for this choice.
                            dialogShown = 1;
                        }
                    } else {
                        // The range starts 30 days back and ends one day ahead of today.
                        activity.fechaDesde = HelperApp.addDays(-30, today);
                        activity.fechaHasta = HelperApp.addDays(1, today);
                    }
                } else {
                    // Joins today's year and month parts with "-01 00:00:00", so the range opens
                    // on the first day of the current month.
                    activity.fechaDesde = UiHelpers.concatFour(today.split("-")[0], "-", today.split("-")[1], "-01 00:00:00");
                    activity.fechaHasta = HelperApp.addDays(1, today);
                }
            } else {
                activity.fechaDesde = HelperApp.getWeekStart();
                activity.fechaHasta = HelperApp.getWeekEnd();
            }
        } else {
            // Both bounds come from today with a zero-day offset.
            activity.fechaDesde = HelperApp.addDays(0, today);
            activity.fechaHasta = HelperApp.addDays(0, today);
        }
        if (dialogShown == 0) {
            activity.applyDateFilter();
        }
    }

    public DateRangeDialogListener(EncuestaConsultarActivity activity) {
        this.activity = activity;
    }
}
