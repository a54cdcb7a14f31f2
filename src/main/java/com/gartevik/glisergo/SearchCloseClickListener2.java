/*
 * Back-style close button for DevolucionesConsulta's searches.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class SearchCloseClickListener2 implements View.OnClickListener {

    public final DevolucionesConsulta consulta;

    public SearchCloseClickListener2(DevolucionesConsulta consulta) {
        this.consulta = consulta;
    }

    @Override
    public final void onClick(View v) {
        // searchView wins when both are expanded. closingSearch is set before collapsing so the
        // activity can tell this close from user edits. If neither view exists or is expanded, the
        // activity finishes.
        if (consulta.searchView != null && !consulta.searchView.isIconified()) {
            consulta.closingSearch = true;
            consulta.searchView.clearFocus();
            // If these are SearchViews, the first setIconified(true) on a view with text clears
            // it, so the repeat is what collapses it.
            consulta.searchView.setIconified(true);
            consulta.searchView.setIconified(true);
            consulta.clearSearch();
        } else if (consulta.searchCodeView != null && !consulta.searchCodeView.isIconified()) {
            consulta.closingSearch = true;
            consulta.searchCodeView.clearFocus();
            consulta.searchCodeView.setIconified(true);
            consulta.searchCodeView.setIconified(true);
            consulta.clearSearch();
        } else {
            consulta.finish();
        }
    }
}
