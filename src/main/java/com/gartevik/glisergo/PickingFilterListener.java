/*
 * Serves PickingProductos in two roles. As the floating action menu's toggle listener, it shows or
 * hides the overlay and the clear-filter controls. As the search view's close listener, it
 * restores the three menu items, resets the product filter and hides the filter header and panel.
 * onClose runs the same steps for every kind value.
 */
package com.gartevik.glisergo;

import adaptadores.ProductPickingAdapter;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionMenu;

public final class PickingFilterListener implements SearchView.OnCloseListener, FloatingActionMenu.OnMenuToggleListener {

    public final int kind;
    public final PickingProductos productos;

    public PickingFilterListener(PickingProductos productos, int kind) {
        this.kind = kind;
        this.productos = productos;
    }

    @Override
    public final void onMenuToggle(boolean opened) {
        PickingProductos context = productos;
        if (opened) {
            context.menuOverlay.setVisibility(View.VISIBLE);
            // The clear-filter button and label are shown only when filterPanel is VISIBLE or
            // INVISIBLE, and hidden when it is GONE.
            if (context.filterPanel.getVisibility() == View.GONE) {
                context.clearFilterButton.setVisibility(View.GONE);
                context.clearFilterLabel.setVisibility(View.GONE);
            } else {
                context.clearFilterButton.setVisibility(View.VISIBLE);
                context.clearFilterLabel.setVisibility(View.VISIBLE);
            }
        } else {
            // Closing the menu makes the FABs visible again before the overlay is hidden.
            context.setFabsVisible(true);
            context.menuOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onClose() {
        PickingProductos context = productos;
        switch (kind) {
            case 0: {
                context.searchMenuItem.setVisible(true);
                context.filterMenuItem.setVisible(true);
                context.sortMenuItem.setVisible(true);
                // A fresh ProductFilter is started with an empty query; Android's Filter.filter
                // does its work off the calling thread and publishes results afterward.
                ProductPickingAdapter.ProductFilter filter = context.adapter.new ProductFilter();
                filter.filter("");
                context.filterHeader.setVisibility(View.GONE);
                context.filterPanel.setVisibility(View.GONE);
                break;
            }
            default: {
                context.searchMenuItem.setVisible(true);
                context.filterMenuItem.setVisible(true);
                context.sortMenuItem.setVisible(true);
                ProductPickingAdapter.ProductFilter filter = context.adapter.new ProductFilter();
                filter.filter("");
                context.filterHeader.setVisibility(View.GONE);
                context.filterPanel.setVisibility(View.GONE);
                break;
            }
        }
        // Returning false lets SearchView carry out its default close behavior of clearing and
        // dismissing the query field.
        return false;
    }
}
