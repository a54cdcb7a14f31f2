/*
 * Handles a choice from a date-range list for the comodato query screen. Options 0 to 3 set
 * fechaDesde and fechaHasta from the current date, add filter "2" to activeFilters once, restart
 * paging at record 0 with 20 per page and start a ComodatosLoader. Option 4 instead opens
 * FilterDialog2, preloaded with the current range in dd/MM/yyyy, and skips the reload here.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import adaptadores.UiHelpers;

import dialogs.FilterDialog2;

import helper.HelperApp;

public final class DateFilterDialogListener implements DialogInterface.OnClickListener {
   public final ComodatoConsultar consultar;

   public DateFilterDialogListener(ComodatoConsultar comodatoConsultar) {
      this.consultar = comodatoConsultar;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // fecha has the form yyyy-MM-dd HH:mm:ss, and the month-start split below relies on that
      // order.
      String fecha = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
      boolean filter = false;

      switch (which) {
         case 0:
            this.consultar.fechaDesde = HelperApp.addDays(0, fecha);
            this.consultar.fechaHasta = HelperApp.addDays(0, fecha);
            break;
         case 1:
            this.consultar.fechaDesde = HelperApp.getWeekStart();
            this.consultar.fechaHasta = HelperApp.getWeekEnd();
            break;
         case 2:
            // Splitting on '-' gives the year, the month and a third piece that starts with the
            // day. Only the first two are reused, so the start becomes day 01 of the current month
            // at 00:00:00.
            String[] myDate = fecha.split("-");
            this.consultar.fechaDesde = UiHelpers.concatFour(myDate[0], "-", myDate[1], "-01 00:00:00");
            this.consultar.fechaHasta = HelperApp.addDays(1, fecha);
            break;
         case 3:
            this.consultar.fechaDesde = HelperApp.addDays(-30, fecha);
            this.consultar.fechaHasta = HelperApp.addDays(1, fecha);
            break;
         case 4:
            // Custom range: open the date filter dialog instead of reloading
            filter = true;
            // Only the part before the first space is kept, which drops the time from each bound.
            String fDesde = this.consultar.fechaDesde.split(" ")[0];
            String fHasta = this.consultar.fechaHasta.split(" ")[0];
            // Only fechaDesde decides whether both values are converted from yyyy-MM-dd to
            // dd/MM/yyyy. A value with no '-' is passed on as it stands.
            if (consultar.fechaDesde.contains("-")) {
               fDesde = HelperApp.convertDate(this.consultar.fechaDesde, "yyyy-MM-dd", "dd/MM/yyyy");
               fHasta = HelperApp.convertDate(this.consultar.fechaHasta, "yyyy-MM-dd", "dd/MM/yyyy");
            }
            FragmentManager fragmentManager = this.consultar.getFragmentManager();
            FilterDialog2 filterDialog = new FilterDialog2();
            Bundle myBundle = new Bundle();
            myBundle.putString("title", "Filtros por Fecha");
            myBundle.putString("fecha_inicio", fDesde);
            myBundle.putString("fecha_fin", fHasta);
            myBundle.putString("condicion_venta", "");
            myBundle.putString("codempresa", consultar.empresaCodigo);
            filterDialog.setArguments(myBundle);
            filterDialog.show(fragmentManager, "");
            break;
    }

      if (!filter) {
         if (!consultar.activeFilters.contains("2")) {
           consultar.activeFilters.add("2");
         }

         consultar.desdeRegistro = 0;
         consultar.pageSize = 20;
         consultar.new ComodatosLoader().execute(new Integer[]{1});
      }
   }
}
