/*
 * Sets fechaDesde and fechaHasta on the consulta from a preset. It then marks filter "2" as
 * active, tints the date button, resets paging and reloads. The custom option returns right after
 * opening its dialog, so the old range and the loaded page stay until that dialog answers.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.os.Bundle;

import adaptadores.UiHelpers;
import helper.HelperApp;

/**
 * MotivoNoCompraConsulta's date filter: 0 today, 1 this week, 2 month to date, 3 the last 30 days
 * set the range and reload from the first page; 4 opens the custom range dialog (FilterDialog2),
 * whose result comes back through onFilterApplied.
 */
public final class DateRangeFilterClickListener implements DialogInterface.OnClickListener {
    public final MotivoNoCompraConsulta consulta;

    public DateRangeFilterClickListener(MotivoNoCompraConsulta consulta) {
        this.consulta = consulta;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every preset works from one timestamp in "yyyy-MM-dd HH:mm:ss".
        String today = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        switch (which) {
            case 0:
                consulta.fechaDesde = HelperApp.addDays(0, today);
                consulta.fechaHasta = HelperApp.addDays(0, today);
                break;
            case 1:
                consulta.fechaDesde = HelperApp.getWeekStart();
                consulta.fechaHasta = HelperApp.getWeekEnd();
                break;
            case 2:
                // The first two parts of the split are the year and the month, so the start
                // becomes the first of the current month at 00:00:00.
                consulta.fechaDesde = UiHelpers.concatFour(today.split("-")[0], "-", today.split("-")[1], "-01 00:00:00");
                consulta.fechaHasta = HelperApp.addDays(1, today);
                break;
            case 3:
                consulta.fechaDesde = HelperApp.addDays(-30, today);
                consulta.fechaHasta = HelperApp.addDays(1, today);
                break;
            default:
                dialogs.FilterDialog2 rangeDialog = new dialogs.FilterDialog2();
                Bundle args = new Bundle();
                args.putString("title", "Filtros por Fecha");
                // Unlike the task list's filter, the dialog opens with empty dates rather than the
                // current range.
                args.putString("fecha_inicio", "");
                args.putString("fecha_fin", "");
                args.putString("condicion_venta", "");
                args.putString("codempresa", consulta.usuario.getPermisos().codigoempresa);
                rangeDialog.setArguments(args);
                rangeDialog.show(consulta.getFragmentManager(), "");
                return;
        }
        // The check keeps "2" from appearing twice in activeFilters.
        if (!consulta.activeFilters.contains("2")) {
            consulta.activeFilters.add("2");
        }
        consulta.filterDateButton.setColorNormalResId(R.color.colorPrimary);
        // The offset goes back to 0 so that the new range is read from its first record, not from
        // where the old paging stopped.
        consulta.offset = 0;
        consulta.new RegistrosTask().execute(1);
    }
}
