/*
 * Sets the task list's date range from a preset choice in a dialog, then reloads. Indexes 0 to 3
 * write fechaDesde and fechaHasta from today's date, mark filter "1" active, tint the date button
 * and start LoadTareasTask from page 0. Index 4 instead opens FilterDialog2 prefilled with the
 * current range and skips the reload here.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import adaptadores.UiHelpers;
import helper.HelperApp;

public final class DateFilterListener implements DialogInterface.OnClickListener {
    public final TareasListActivity activity;

    public DateFilterListener(TareasListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This format is what the split("-") in the month case relies on.
        String today = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        boolean recalc = true;
        // An index above 4 matches no case. recalc stays true, so the list reloads with the
        // existing range.
        switch (which) {
            case 0:
                //Hoy
                activity.fechaDesde = HelperApp.addDays(0, today);
                activity.fechaHasta = HelperApp.addDays(0, today);
                break;

            case 1:
                activity.fechaDesde = HelperApp.getWeekStart();
                activity.fechaHasta = HelperApp.getWeekEnd();
                break;

            case 2:
                //Mes
                activity.fechaDesde = UiHelpers.concatFour(today.split("-")[0], "-", today.split("-")[1], "-01 00:00:00");
                activity.fechaHasta = HelperApp.addDays(1, today);
                break;

            case 3:
                //Ultimos 30 dias
                activity.fechaDesde = HelperApp.addDays(-30, today);
                activity.fechaHasta = HelperApp.addDays(1, today);
                break;

            case 4:
                // By default each bound is the date part before the first space. If fechaDesde
                // contains '-', both bounds are converted from yyyy-MM-dd to dd/MM/yyyy for the
                // dialog. Only fechaDesde is checked.
                String desde = activity.fechaDesde.split(" ")[0];
                String hasta = activity.fechaHasta.split(" ")[0];

                if (activity.fechaDesde.contains("-")) {
                    desde = HelperApp.convertDate(activity.fechaDesde, "yyyy-MM-dd", "dd/MM/yyyy");
                    hasta = HelperApp.convertDate(activity.fechaHasta, "yyyy-MM-dd", "dd/MM/yyyy");
                }

                //Personalizado
                FragmentManager manager = activity.getFragmentManager();
                dialogs.FilterDialog2 dialog2 = new dialogs.FilterDialog2();
                Bundle bundle = new Bundle();

                bundle.putString("title", "Filtros por Fecha");
                bundle.putString("fecha_inicio", desde);
                bundle.putString("fecha_fin", hasta);
                bundle.putString("condicion_venta", "");
                bundle.putString("codempresa", activity.empresa);

                dialog2.setArguments(bundle);
                dialog2.show(manager, "");

                recalc = false;
                break;
        }

        if (recalc) {
            // The contains check keeps this code from adding "1" a second time.
            if (!activity.filtrosActivos.contains("1")) {
                activity.filtrosActivos.add("1");
            }
            activity.fabFecha.setColorNormalResId(R.color.colorPrimary);
            activity.new LoadTareasTask(0).execute();
        }
    }
}
