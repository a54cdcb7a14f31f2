/*
 * Maps a period choice to the date range on RemitosConsulta. Index 0 to 3 set fechaInicio and
 * fechaFin directly, then reload the first page of results. Index 4 opens the date filter dialog
 * with the current range and skips the reload here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import adaptadores.UiHelpers;

import dialogs.FilterDialog2;
import helper.HelperApp;

/**
 * Resolves the selected date range for a period shortcut (hoy, mes, ultimo, etc) and triggers the
 * filtered list load.
 */
public final class DateFilterClickListener3 implements DialogInterface.OnClickListener {
    public final RemitosConsulta consulta;

    public DateFilterClickListener3(RemitosConsulta consulta) {
        this.consulta = consulta;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        // The timestamp includes the time, so each addDays call gets a full "yyyy-MM-dd HH:mm:ss"
        // value.
        String fechaActual = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        boolean showFilterDialog = false;

        switch (index) {
            case 0: // Hoy
                consulta.fechaInicio = HelperApp.addDays(0, fechaActual);
                consulta.fechaFin = HelperApp.addDays(0, fechaActual);
                break;
            case 1:
                consulta.fechaInicio = HelperApp.getWeekStart();
                consulta.fechaFin = HelperApp.getWeekEnd();
                break;
            case 2: // Este mes -- first day of the current month through tomorrow
                // Splitting "yyyy-MM-dd HH:mm:ss" on "-" puts the year in parts[0] and the month
                // in parts[1]. The day is replaced by the literal "-01 00:00:00", giving midnight
                // on the first of the month.
                String[] partes = fechaActual.split("-");
                String anio = partes[0];
                String mes = partes[1];
                consulta.fechaInicio = UiHelpers.concatFour(anio, "-", mes, "-01 00:00:00");
                // The end is one day ahead of now, so records dated today fall inside the range.
                consulta.fechaFin = HelperApp.addDays(1, fechaActual);
                break;
            case 3: // Ultimos 30 días
                consulta.fechaInicio = HelperApp.addDays(-30, fechaActual);
                consulta.fechaFin = HelperApp.addDays(0, fechaActual);
                break;
            case 4: // Filtro de Fechas
                showFilterDialog = true;
                // These date-only defaults are used as they are when the stored range has no "-",
                // that is when it is not in yyyy-MM-dd form.
                String inicio = consulta.fechaInicio.split(" ")[0];
                String fin = consulta.fechaFin.split(" ")[0];
                if (consulta.fechaInicio.contains("-")) {
                    // The filter dialog receives the dates as dd/MM/yyyy.
                    inicio = HelperApp.convertDate(consulta.fechaInicio, "yyyy-MM-dd", "dd/MM/yyyy");
                    fin = HelperApp.convertDate(consulta.fechaFin, "yyyy-MM-dd", "dd/MM/yyyy");
                }
                FilterDialog2 fragmentFiltro = new FilterDialog2();
                Bundle bundle = new Bundle();
                bundle.putString("title", "Filtros por Fecha");
                bundle.putString("fecha_inicio", inicio);
                bundle.putString("fecha_fin", fin);
                bundle.putString("condicion_venta", "");
                // The company code comes from the user's permissions, so usuario and its permisos
                // must be set before this choice.
                bundle.putString("codempresa", consulta.usuario.getPermisos().codigoempresa);
                fragmentFiltro.setArguments(bundle);
                fragmentFiltro.show(consulta.getFragmentManager(), "");
                break;
        }
        // Any index other than 4 reaches this point, including values outside 0 to 4, which leave
        // the dates unchanged. The list is reset to offset 0 and page size 20, marker "2" is added
        // to the active filters, and RemitosLoadTask runs on the thread pool with argument 1.
        if (!showFilterDialog) {
            consulta.filtrosActivos.add("2");
            consulta.inicio = 0;
            consulta.limite = 20;
            consulta.new RemitosLoadTask()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    }
}
