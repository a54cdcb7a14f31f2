/*
 * Handles toolbar clicks on the picking preparation screen, using an action code fixed at
 * construction. Action 0 clears every filter, 1 shows a popup of the filters in use, and 2 sets
 * the barcode code. Any other value acts as back: it collapses an open search or, if none is open,
 * closes the screen. All state read or written lives on the screen.
 */
package com.gartevik.glisergo;

import android.view.View;

import helper.HelperApp;

import java.util.ArrayList;

import adaptadores.UiHelpers;

import filters.FilterGroup;

public final class PickingToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final PickingPreparaciones screen;

    public PickingToolbarClickListener(PickingPreparaciones screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // The flag is true only while clearFilters runs and is reset right after. This
                // lets code reached from that call tell a full clear from a single one.
                screen.clearingAll = true;
                screen.clearFilters();
                screen.clearingAll = false;
                return;
            case 1:
                // shows the groups of the filters that are currently applied
                if (screen.activeFilterKeys.size() > 0) {
                    // Groups are added in the order of activeFilterKeys, and keys other than "0",
                    // "1" and "2" add nothing. With no active keys, no popup is built.
                    ArrayList<FilterGroup> filters = new ArrayList<>();

                    for (String filter : screen.activeFilterKeys) {
                        switch (filter) {
                            case "0":
                                ArrayList<String> lastFilters = new ArrayList<>();
                                UiHelpers.addGroup(lastFilters, screen.searchText, "Búsqueda", lastFilters, filters);
                                break;
                            case "1":
                                // Within key "1" the five lists are added in a fixed order and
                                // empty lists are left out, so only lists with values get a group.
                                if (screen.comprobanteFilters2.size() > 0) {
                                    filters.add(new FilterGroup("Comprobantes", screen.comprobanteFilters2));
                                }

                                if (screen.vendedorFilters2.size() > 0) {
                                    filters.add(new FilterGroup("Vendedores", screen.vendedorFilters2));
                                }

                                if (screen.empresaFilters2.size() > 0) {
                                    filters.add(new FilterGroup("Empresas", screen.empresaFilters2));
                                }

                                if (screen.clienteFilters2.size() > 0) {
                                    filters.add(new FilterGroup("Clientes", screen.clienteFilters2));
                                }

                                if (screen.estadoFilters.size() > 0) {
                                    filters.add(new FilterGroup("Estados", screen.estadoFilters));
                                }
                                break;
                            case "2":
                                String fullFormat = "yyyy-MM-dd HH:mm:ss";
                                String simpleFormat = "yyyy-MM-dd";
                                // The pattern is picked from fechaDesde alone: a value containing
                                // a colon is read with a time part, otherwise as a bare date.
                                // fechaHasta is read with the same pattern, and both are shown as
                                // day/month/year.
                                String dateFormat = screen.fechaDesde.contains(":") ? fullFormat : simpleFormat;
                                String from = HelperApp.convertDate(screen.fechaDesde, dateFormat, "dd/MM/yyyy");
                                String to = HelperApp.convertDate(screen.fechaHasta, dateFormat, "dd/MM/yyyy");
                                ArrayList<String> lastFilterDates = new ArrayList<>();
                                // The range becomes a single entry, "from - to".
                                lastFilterDates.add(from + " - " + to);
                                AppUtils.addPairToList("Fecha", lastFilterDates, filters);
                                break;
                        }
                    }

                    HelperApp.buildFilterPopup(screen, screen.countText, filters).show();
                }
                return;
            case 2:
                // Sets the barcode code only; nothing else happens on this click.
                screen.barcodeCode = 1;
                return;
            default:
                // Back first closes an open search and returns, so the screen finishes only on a
                // click made while the search is already closed.
                if ((null != screen.searchView)&&(!screen.searchView.isIconified())) {
                    // Set before collapsing so code reacting to the collapse can skip a reload.
                    screen.preventReload = true;
                    screen.searchView.clearFocus();
                    // SearchView collapses on setIconified(true) only when its query is empty.
                    // When text is present, the first call clears it and the second collapses the
                    // view.
                    screen.searchView.setIconified(true);
                    screen.searchView.setIconified(true);
                    screen.clearSearch();
                    return;
                }

                screen.finish();
        }
    }
}
