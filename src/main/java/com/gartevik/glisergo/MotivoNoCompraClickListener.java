/*
 * Back handler for the MotivoNoCompraConsulta screen: it collapses an open search view first and
 * finishes the activity only when no search is open.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class MotivoNoCompraClickListener implements View.OnClickListener {
    public MotivoNoCompraClickListener(MotivoNoCompraConsulta consulta) {
        this.consulta = consulta;
    }

    public final MotivoNoCompraConsulta consulta;

    @Override
    public final void onClick(View v) {
        // The main search view is checked before the code view, so only one is closed per press.
        // The double setIconified first clears any query text and then collapses the view.
        if (consulta.searchView != null && !consulta.searchView.isIconified()) {
            consulta.searchCleared = true;
            consulta.searchView.clearFocus();
            consulta.searchView.setIconified(true);
            consulta.searchView.setIconified(true);
            consulta.clearSearch();
        } else if (consulta.searchCodeView != null && !consulta.searchCodeView.isIconified()) {
            consulta.searchCleared = true;
            consulta.searchCodeView.clearFocus();
            consulta.searchCodeView.setIconified(true);
            consulta.searchCodeView.setIconified(true);
            consulta.clearSearch();
        } else {
            consulta.finish();
        }
    }
}
