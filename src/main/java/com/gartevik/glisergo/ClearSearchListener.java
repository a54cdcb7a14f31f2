/*
 * Back-style click handler for the product wizard. If a search view is open it collapses that
 * view, drops filter "1", empties filterKey and reloads products on the thread pool. The main
 * searchView is checked first, so the compact view is handled only when the main one is closed.
 * Only when both are null or iconified does it call handleBack.
 */
package com.gartevik.glisergo;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class ClearSearchListener implements View.OnClickListener {

    public final Wizard_order_2_pro wizard;

    public ClearSearchListener(Wizard_order_2_pro wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View v) {
        Wizard_order_2_pro wizard = this.wizard;
        SearchView searchView = wizard.searchView;
        // Null and iconified are treated the same: either means the main search is not open.
        if (searchView == null || searchView.isIconified()) {
            SearchView searchViewCompact = wizard.searchViewCompact;
            if (searchViewCompact == null || searchViewCompact.isIconified()) {
                // Neither search view is open, so the click falls through to the wizard's own back
                // handling.
                wizard.handleBack();
                return;
            }
            // forcedFlag is set to true before the view is collapsed, and nothing in this handler
            // sets it back.
            wizard.forcedFlag = true;
            searchViewCompact.clearFocus();
            // SearchView.setIconified(true) clears the query text when there is any, and only
            // collapses the view once the text is empty, so two calls are needed to both clear and
            // collapse.
            wizard.searchViewCompact.setIconified(true);
            wizard.searchViewCompact.setIconified(true);
            // Clearing removes filter "1", empties filterKey and reruns ProductLoadTask with argument 1
            // on the thread pool.
            wizard.selectedFilters.remove("1");
            wizard.filterKey = "";
            wizard.new ProductLoadTask(wizard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            return;
        }
        wizard.forcedFlag = true;
        searchView.clearFocus();
        wizard.searchView.setIconified(true);
        wizard.searchView.setIconified(true);
        // Same reset as the compact branch, applied after the main search view is collapsed.
        wizard.selectedFilters.remove("1");
        wizard.filterKey = "";
        wizard.new ProductLoadTask(wizard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
    }
}
