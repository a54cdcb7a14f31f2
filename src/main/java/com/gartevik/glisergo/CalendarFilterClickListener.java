/*
 * Handles two calendar actions. Action 0 builds a summary of the active filters and shows it in a
 * popup; any other action calls removeLastFilter. For the summary, each id in the activity's
 * activeFilters picks one labelled group of values. These are gathered into a list of FilterGroup
 * entries that HelperApp.buildFilterPopup shows next to the status label.
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.UiHelpers;
import filters.FilterGroup;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Iterator;

public final class CalendarFilterClickListener implements View.OnClickListener {
    public final int action;
    public final CalendarActivity calendar;

    public CalendarFilterClickListener(CalendarActivity calendar, int action) {
        this.action = action;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // With no active filter nothing is built or shown, not even the client group added
                // below.
                if (this.calendar.activeFilters.size() > 0) {
                    ArrayList groups = new ArrayList();
                    Iterator iterator = this.calendar.activeFilters.iterator();

                    while(iterator.hasNext()) {
                        String idx = (String)iterator.next();
                        switch(idx) {
                            case "1":
                                // The input pattern is chosen from pendingStart alone and applied
                                // to both ends: a value containing ':' is read as yyyy-MM-dd
                                // HH:mm:ss, otherwise as yyyy-MM-dd, and both are shown as
                                // dd/MM/yyyy joined by " - ".
                                String pattern = this.calendar.pendingStart.contains(":") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
                                String start = HelperApp.convertDate(this.calendar.pendingStart, pattern, "dd/MM/yyyy");
                                String end = HelperApp.convertDate(this.calendar.pendingEnd, pattern, "dd/MM/yyyy");
                                ArrayList range = new ArrayList();
                                range.add(start + " - " + end);
                                AppUtils.addPairToList("Fecha", range, groups);
                                break;
                            case "2":
                                // List filters add a group only when they hold at least one value,
                                // so a filter that is active but empty shows nothing. Ids outside
                                // "0" to "6" are skipped.
                                if (this.calendar.selectedTypes.size() > 0) {
                                    groups.add(new FilterGroup("Tipos", this.calendar.selectedTypes));
                                }
                                break;
                            case "4":
                                if (this.calendar.selectedUsers.size() > 0) {
                                    groups.add(new FilterGroup("Usuarios", this.calendar.selectedUsers));
                                }
                                break;
                            case "0":
                                ArrayList queryGroup = new ArrayList();
                                // The search text is wrapped into a Búsqueda group by
                                // UiHelpers.addGroup, which also receives the shared groups list.
                                UiHelpers.addGroup(queryGroup, this.calendar.searchQuery, "Búsqueda", queryGroup, groups);
                                break;
                            case "3":
                                if (this.calendar.selectedClients.size() > 0) {
                                    groups.add(new FilterGroup("Clientes", this.calendar.selectedClients));
                                }
                                break;
                            case "5":
                                if (this.calendar.selectedPriorities.size() > 0) {
                                    groups.add(new FilterGroup("Prioridades", this.calendar.selectedPriorities));
                                }
                                break;
                            case "6":
                                if (this.calendar.selectedStates.size() > 0) {
                                    groups.add(new FilterGroup("Estados", this.calendar.selectedStates));
                                }
                        }
                    }

                    // When the calendar was opened with fromFicha set, the client from the
                    // clienteFicha extra is added as a further Clientes group after the others.
                    // This happens only when at least one filter is active.
                    if (this.calendar.fromFicha) {
                        ArrayList codGroup = new ArrayList();
                        codGroup.add(this.calendar.getIntent().getStringExtra("clienteFicha"));
                        FilterGroup codFilter = new FilterGroup("Clientes", codGroup);
                        groups.add(codFilter);
                    }

                    HelperApp.buildFilterPopup(this.calendar, this.calendar.statusLabel, groups).show();
                }
                break;
            default:
                // Every action code other than 0 ends up here.
                calendar.removeLastFilter();
        }
    }
}
