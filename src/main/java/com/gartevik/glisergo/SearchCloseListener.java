/*
 * Handles the close button of the remision product screen. If the text search view is expanded, or
 * failing that the code search view, it collapses that view and sets searchClosed. It also drops
 * filter "1", clears the static search query and reloads the products with ProductLoadTask. With
 * both views collapsed or absent, it finishes the activity.
 */
package com.gartevik.glisergo;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchCloseListener implements View.OnClickListener {
    public final Wizard_order_2_pro_p1_remision wizard;

    public SearchCloseListener(Wizard_order_2_pro_p1_remision wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View v) {
        Wizard_order_2_pro_p1_remision wizard = this.wizard;
        SearchView searchViews = wizard.searchView;
        // The query and filter "1" are cleared before the reload starts, so ProductLoadTask runs
        // without the search term.
        if (searchViews != null && !searchViews.isIconified()) {
            wizard.searchClosed = true;
            searchViews.clearFocus();
            // Two calls are needed because SearchView.setIconified(true) with text present only
            // clears the query; the second call collapses the view.
            wizard.searchView.setIconified(true);
            wizard.searchView.setIconified(true);
            Wizard_order_2_pro_p1_remision.activeFilters.remove("1");
            Wizard_order_2_pro_p1_remision.searchQuery = "";
            // ProductLoadTask is an inner class of the wizard, so it is created with wizard.new
            // and run with the argument 1.
            wizard.new ProductLoadTask(wizard).execute(1);
        } else {
            SearchView codeSearchViews = wizard.codeSearchView;
            if (codeSearchViews != null && !codeSearchViews.isIconified()) {
                wizard.searchClosed = true;
                codeSearchViews.clearFocus();
                wizard.codeSearchView.setIconified(true);
                wizard.codeSearchView.setIconified(true);
                Wizard_order_2_pro_p1_remision.activeFilters.remove("1");
                Wizard_order_2_pro_p1_remision.searchQuery = "";
                wizard.new ProductLoadTask(wizard).execute(1);
            } else {
                wizard.finish();
            }
        }
    }
}
