/*
 * Click handler for the Wizard_order_2_pro product list whose action depends on the index given at
 * construction. With index 0 it reads the wizard's filter state and builds (title, values) pairs
 * in the order of selectedFilters. It then shows them in the popup built by
 * HelperApp.buildFilterPopup together with totalText. Any other index calls applyFilters on the
 * wizard. The wizard owns all filter lists and flags; this class only reads them.
 */
package com.gartevik.glisergo;

import android.view.View;

import adaptadores.UiHelpers;
import androidx.core.util.Pair;
import helper.HelperApp;

import java.util.ArrayList;

/**
 * Index 0 shows a dialog summarising the active filters. Any other index removes the last applied
 * filter with applyFilters.
 */
public final class WizardOrderClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; 0 selects the summary, and every other value selects the applyFilters
     * path.
     */
    public final int index;
    public final Wizard_order_2_pro wizard;

    public WizardOrderClickListener(Wizard_order_2_pro wizard, int index) {
        this.index = index;
        this.wizard = wizard;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0: {
                Wizard_order_2_pro context = wizard;
                // With no active filters nothing is built and no popup appears.
                if (context.selectedFilters.size() > 0) {
                    // Collects a (title, values) pair for each active filter
                    ArrayList items = new ArrayList<>();

                    for (String filterId : context.selectedFilters) {
                        // Ids other than those listed, such as "6" or "7", add no pair, and an id
                        // listed twice is summarised twice.
                        switch (filterId) {
                            case "1":
                                ArrayList words = new ArrayList<>();
                                // The keyword is grouped under "Búsqueda" by UiHelpers.addGroup,
                                // using a new list for its values.
                                UiHelpers.addGroup(words, context.keyword, "Búsqueda", words, items);
                                break;
                            case "2":
                                // Flag filters pass one value that reflects their flag; e.g.
                                // inStockOnly true passes "Stock" with ["Con Stock"] to
                                // AppUtils.addPairToList.
                                AppUtils.addPairToList("Stock", adaptadores.StringViewUtils.singletonList(context.inStockOnly ? "Con Stock" : "Sin Stock"), items);
                                break;
                            case "3":
                                // Each of the five lists adds a pair only when it is non-empty, so
                                // a "3" whose lists are all empty contributes nothing.
                                if (context.selectedSuppliers.size() > 0) {
                                    items.add(new Pair(context.filterLabel2, context.selectedSuppliers));
                                }
                                if (context.codeList.size() > 0) {
                                    items.add(new Pair(context.filterLabel22, context.codeList));
                                }
                                if (context.descriptionList.size() > 0) {
                                    items.add(new Pair(context.especieLabel, context.descriptionList));
                                }
                                if (context.discountList.size() > 0) {
                                    items.add(new Pair(context.filterLabel5, context.discountList));
                                }
                                if (context.pricesList.size() > 0) {
                                    items.add(new Pair("Proveedores", context.pricesList));
                                }
                                break;
                            case "4":
                                // Filters 4, 5 and 10 carry no value of their own; their presence
                                // alone adds a fixed label.
                                AppUtils.addPairToList("Productos Estrella", adaptadores.StringViewUtils.singletonList("Estrella"), items);
                                break;
                            case "5":
                                AppUtils.addPairToList("Productos Más Pedidos", adaptadores.StringViewUtils.singletonList("Más pedidos"), items);
                                break;
                            case "8":
                                AppUtils.addPairToList("Descuentos", adaptadores.StringViewUtils.singletonList(context.discountOnly ? "Con Descuento" : "Sin Descuento"), items);
                                break;
                            case "9":
                                AppUtils.addPairToList("Dtos. Pre Autorizados",
                                        adaptadores.StringViewUtils.singletonList(context.isBackorder ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado"),
                                        items);
                                break;
                            case "10":
                                AppUtils.addPairToList("Productos más comprados", adaptadores.StringViewUtils.singletonList("Productos más comprados"), items);
                                break;
                        }
                    }

                    // The popup is built even when every active filter contributed nothing,
                    // leaving items empty.
                    HelperApp.buildFilterPopup(context, context.totalText, items).show();
                }
                break;
            }
            default: {
                Wizard_order_2_pro context = wizard;
                context.applyFilters();
                break;
            }
        }
    }
}
