/*
 * Click handler whose action is chosen by the mode given at construction. Mode 0 reads the keys in
 * activeFilters and turns the matching filter state (search text, stock or discount flags,
 * selected rubros and other lists) into FilterGroup sections. It then shows them together in a
 * popup built by HelperApp.buildFilterPopup. Any other mode moves the activity's view pager
 * forward one page. The listener only reads the activity's fields, so the filter state must
 * already be set when the click arrives.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;

import android.view.View;

import filters.FilterGroup;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

public final class CatalogFilterClickListener implements View.OnClickListener {

    /**
     * 0 shows the active-filter summary; any other value, such as 1, moves the pager forward.
     */
    public final int mode;
    public final WizardOrder2CatalogActivity activity;

    public CatalogFilterClickListener(WizardOrder2CatalogActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final int mode = this.mode;
        final WizardOrder2CatalogActivity activity = this.activity;
        switch (mode) {
            case 0:
                // With no active filters the click does nothing at all, not even an empty popup.
                if (activity.activeFilters.size() > 0) {
                    List<FilterGroup> sections = new ArrayList<>();
                    // Sections follow the order of the keys in activeFilters. Keys with no case
                    // here, such as "6" or "7", add nothing, and a key that appears twice adds its
                    // sections twice.
                    for (String key : activity.activeFilters) {
                        switch (key) {
                            //Búsqueda
                            case "1":
                                ArrayList searchList = new ArrayList<>();
                                UiHelpers.addGroup(searchList, activity.searchText, "Búsqueda", searchList, sections);
                                break;
                            //Stock
                            case "2":
                                // Stock shows one value taken from stockOnly: true gives "Con
                                // Stock" and false gives "Sin Stock". Keys "8" and "9" follow the
                                // same pattern with withDiscount and withPreAuth.
                                AppUtils.addPairToList("Stock", StringViewUtils.singletonList(activity.stockOnly ? "Con Stock" : "Sin Stock"), sections);
                                break;
                            case "3":
                                // Key "3" can add up to five groups, in this fixed order: rubro,
                                // subrubro, especie, subespecie, then suppliers. Empty selections
                                // are skipped, so no section appears without values.
                                if (activity.selectedRubros.size() > 0) {
                                    sections.add(new FilterGroup(activity.rubroLabel, activity.selectedRubros));
                                }

                                if (activity.selectedSubrubros.size() > 0) {
                                    sections.add(new FilterGroup(activity.subrubroLabel, activity.selectedSubrubros));
                                }

                                if (activity.selectedEspecies.size() > 0) {
                                    sections.add(new FilterGroup(activity.especieLabel, activity.selectedEspecies));
                                }

                                if (activity.selectedSubespecies.size() > 0) {
                                    sections.add(new FilterGroup(activity.subespecieLabel, activity.selectedSubespecies));
                                }

                                if (activity.selectedSupplierNames.size() > 0) {
                                    sections.add(new FilterGroup("Proveedores", activity.selectedSupplierNames));
                                }
                                break;
                            //Estrella
                            case "4":
                                // For keys "4", "5" and "10" the key alone means the filter is on,
                                // so each shows a fixed one-value list.
                                List<String> filterList1 = StringViewUtils.singletonList("Estrella");
                                AppUtils.addPairToList("Productos Estrella", filterList1, sections);
                                break;
                            //Más Pedidos
                            case "5":
                                List<String> filterList2 = StringViewUtils.singletonList("Más pedidos");
                                AppUtils.addPairToList("Productos Más Pedidos", filterList2, sections);
                                break;
                            case "8":
                                List<String> filter4 = StringViewUtils.singletonList(activity.withDiscount ? "Con Descuento" : "Sin Descuento");
                                AppUtils.addPairToList("Descuentos", filter4, sections);
                                break;
                            case "9":
                                List<String> filter5 = StringViewUtils.singletonList(activity.withPreAuth ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado");
                                AppUtils.addPairToList("Dtos. Pre Autorizados", filter5, sections);
                                break;
                            case "10":
                                List<String> filterList3 = StringViewUtils.singletonList("Productos más comprados");
                                AppUtils.addPairToList("Productos más comprados", filterList3, sections);
                                break;
                        }
                    }
                    // The popup is built once, after every key has been handled, from estadoView
                    // and all collected sections, and is shown right away.
                    HelperApp.buildFilterPopup(activity, activity.estadoView, sections).show();
                }
                return;

            default:
                // Moves forward only while not on the last page. With 3 items, pages 0 and 1
                // advance and page 2 stays put. The true argument asks for a smooth scroll.
                if (activity.viewPager.getCurrentItem() < activity.pagerAdapter.getItemCount() - 1) {
                    activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1, true);
                    return;
                }
                return;
        }
    }
}
