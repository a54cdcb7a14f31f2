package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;

import android.view.View;

import filters.FilterGroup;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener serves two buttons. Mode 0 builds and shows the filter dialog; any other mode
 * advances the pager.
 */
public final class CatalogFilterClickListener implements View.OnClickListener {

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
                // With no filter types, the click does nothing and no dialog appears.
                if (activity.filterTypes.size() > 0) {
                    List<FilterGroup> sections = new ArrayList<>();
                    // Sections follow the order of filterTypes, so a key listed twice adds its
                    // section twice. Keys without a case, such as "6" or "7", add nothing.
                    for (String key : activity.filterTypes) {
                        switch (key) {
                            //Búsqueda
                            case "1":
                                ArrayList searchList = new ArrayList<>();
                                UiHelpers.addSearchSection(searchList, activity.searchTerms, "Búsqueda", searchList, sections);
                                break;
                            //Stock
                            case "2":
                                // The stock section holds one entry that reflects the withStock
                                // flag.
                                AppUtils.addPairToList("Stock", StringViewUtils.singletonList(activity.withStock ? "Con Stock" : "Sin Stock"), sections);
                                break;
                            // Key "3" expands into up to four category groups plus providers, in
                            // that fixed order. A group is added only when its item list is
                            // non-empty.
                            case "3":
                                if (activity.categoryItems1.size() > 0) {
                                    sections.add(new FilterGroup(activity.categoryTitle1, activity.categoryItems1));
                                }

                                if (activity.categoryItems2.size() > 0) {
                                    sections.add(new FilterGroup(activity.categoryTitle2, activity.categoryItems2));
                                }

                                if (activity.categoryItems3.size() > 0) {
                                    sections.add(new FilterGroup(activity.categoryTitle3, activity.categoryItems3));
                                }

                                if (activity.categoryItems4.size() > 0) {
                                    sections.add(new FilterGroup(activity.categoryTitle4, activity.categoryItems4));
                                }

                                if (activity.providerItems.size() > 0) {
                                    sections.add(new FilterGroup("Proveedores", activity.providerItems));
                                }
                                break;
                            //Estrella
                            case "4":
                                List<String> filterList1 = StringViewUtils.singletonList("Estrella");
                                AppUtils.addPairToList("Productos Estrella", filterList1, sections);
                                break;
                            //Más Pedidos
                            case "5":
                                List<String> filterList2 = StringViewUtils.singletonList("Más pedidos");
                                AppUtils.addPairToList("Productos Más Pedidos", filterList2, sections);
                                break;
                            case "8":
                                // The same one-entry pattern is used for the discount flag here
                                // and the pre-authorized discount flag below.
                                List<String> filter4 = StringViewUtils.singletonList(activity.withDiscount ? "Con Descuento" : "Sin Descuento");
                                AppUtils.addPairToList("Descuentos", filter4, sections);
                                break;
                            case "9":
                                List<String> filter5 = StringViewUtils.singletonList(activity.withPreauthorizedDiscount ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado");
                                AppUtils.addPairToList("Dtos. Pre Autorizados", filter5, sections);
                                break;
                            case "10":
                                List<String> filterList3 = StringViewUtils.singletonList("Productos más comprados");
                                AppUtils.addPairToList("Productos más comprados", filterList3, sections);
                                break;
                        }
                    }
                    // The dialog is shown even when no key matched and sections is empty.
                    HelperApp.buildFilterPopup(activity, activity.filterSelection, sections).show();
                }
                return;

            // Any mode other than 0 moves the pager forward one page with smooth scrolling.
            default:
                if (activity.viewPager.getCurrentItem() < activity.viewPager.getRight()) {
                    activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1, true);
                    return;
                }
                return;
        }
    }
}
