/*
 * Handles the close action on the authorization screen. An expanded searchView, checked first, or
 * an expanded searchCodigo is collapsed and the search is cleared. The activity finishes only when
 * both are null or already collapsed.
 */
package com.gartevik.glisergo;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchCloseClickListener3 implements View.OnClickListener {
  public final PedidosAutorizacion autorizacion;

  public SearchCloseClickListener3(PedidosAutorizacion autorizacion) {
    this.autorizacion = autorizacion;
  }

  @Override
  public void onClick(View view) {
    PedidosAutorizacion actividad = autorizacion;
    // Collapses an open search view first; only finishes when none is open
    SearchView searchView = actividad.searchView;
    if (searchView != null && !searchView.isIconified()) {
      // ignoreClose is set before setIconified, so it is already true while the search view
      // collapses.
      actividad.ignoreClose = true;
      searchView.clearFocus();
      actividad.searchView.setIconified(true);
      actividad.searchView.setIconified(true);
      actividad.clearSearch();
      return;
    }
    SearchView searchViewAlt = actividad.searchCodigo;
    if (searchViewAlt != null && !searchViewAlt.isIconified()) {
      actividad.ignoreClose = true;
      searchViewAlt.clearFocus();
      actividad.searchCodigo.setIconified(true);
      actividad.searchCodigo.setIconified(true);
      actividad.clearSearch();
      return;
    }
    actividad.finish();
  }
}
