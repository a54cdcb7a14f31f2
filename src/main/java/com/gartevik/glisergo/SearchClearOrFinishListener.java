package com.gartevik.glisergo;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * Back button for the remision search. It clears the full search view if present and S is false,
 * then tries the compact one, and otherwise finishes the activity.
 */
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
            SearchView searchViewCompact = wizard.searchViewCompact;
            if (searchViewCompact == null || searchViewCompact.isIconified()) {
                wizard.finish();
                return;
            }
            wizard.forcedFlag = true;
            searchViewCompact.clearFocus();
            wizard.searchViewCompact.setIconified(true);
            wizard.searchViewCompact.setIconified(true);
            // Clearing removes filter "1", empties filterKey and reruns FilterTask with argument 1
            // on the thread pool.
            wizard.selectedFilters.remove("1");
            wizard.filterKey = "";
            wizard.new FilterTask(wizard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            return;
        }
        wizard.forcedFlag = true;
        searchView.clearFocus();
        wizard.searchView.setIconified(true);
        wizard.searchView.setIconified(true);
        wizard.selectedFilters.remove("1");
        wizard.filterKey = "";
        wizard.new FilterTask(wizard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
    }
}
