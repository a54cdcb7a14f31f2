/*
 * Back-style click handler for the remision product wizard. An open searchView, or failing that an
 * open searchCodeView, is collapsed. Then filter "1" is dropped, searchQuery is emptied and
 * products are reloaded on the thread pool. Only when both views are null or iconified does the
 * wizard finish.
 */
package com.gartevik.glisergo;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchClearOrFinishListener implements View.OnClickListener {

    public final Wizard_order_2_pro_remision wizard;

    public SearchClearOrFinishListener(Wizard_order_2_pro_remision wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View v) {
        Wizard_order_2_pro_remision wizard = this.wizard;
        SearchView searchView = wizard.searchView;
        if (searchView == null || searchView.isIconified()) {
            SearchView searchViewCompact = wizard.searchCodeView;
            if (searchViewCompact == null || searchViewCompact.isIconified()) {
                // Neither search view is open, so the activity is finished outright.
                wizard.finish();
                return;
            }
            // closingSearch is set to true before the view collapses, and nothing in this handler
            // sets it back.
            wizard.closingSearch = true;
            searchViewCompact.clearFocus();
            // The first setIconified(true) clears any query text, and the second then collapses
            // the now-empty view.
            wizard.searchCodeView.setIconified(true);
            wizard.searchCodeView.setIconified(true);
            // Clearing removes filter "1", empties searchQuery and reruns ProductLoadTask with argument 1
            // on the thread pool.
            wizard.activeFilters.remove("1");
            wizard.searchQuery = "";
            wizard.new ProductLoadTask(wizard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            return;
        }
        wizard.closingSearch = true;
        searchView.clearFocus();
        wizard.searchView.setIconified(true);
        wizard.searchView.setIconified(true);
        // Same reset as the code-search branch, applied after the main search view is collapsed.
        wizard.activeFilters.remove("1");
        wizard.searchQuery = "";
        wizard.new ProductLoadTask(wizard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
    }
}
