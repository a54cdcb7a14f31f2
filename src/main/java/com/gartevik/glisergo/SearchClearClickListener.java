/*
 * Click handler for ProductSelectionFragment that closes the first expanded search view it finds,
 * checking searchView before codeSearchView. Closing one sets isSearchCloseSuppressed, removes "1"
 * from activeFilterIds, empties categoryFilterKey and reloads products on the thread-pool executor
 * with argument 1. Only when neither view is open does it finish the screen.
 */
package com.gartevik.glisergo;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * Closes an open search view and reloads the list, or finishes the screen when no search is open.
 */
public final class SearchClearClickListener implements View.OnClickListener {

    public final ProductSelectionFragment screen;

    public SearchClearClickListener(ProductSelectionFragment screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        SearchView searchView = screen.searchView;
        if (searchView != null && !searchView.isIconified()) {
            screen.isSearchCloseSuppressed = true;
            searchView.clearFocus();
            screen.searchView.setIconified(true);
            screen.searchView.setIconified(true);
            screen.activeFilterIds.remove("1");
            screen.categoryFilterKey = "";
            (screen.new LoadProductsTask(screen)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        } else {
            SearchView codeSearchView = screen.codeSearchView;
            if (codeSearchView != null && !codeSearchView.isIconified()) {
                screen.isSearchCloseSuppressed = true;
                codeSearchView.clearFocus();
                screen.codeSearchView.setIconified(true);
                screen.codeSearchView.setIconified(true);
                screen.activeFilterIds.remove("1");
                screen.categoryFilterKey = "";
                (screen.new LoadProductsTask(screen)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            } else {
                // Reached only when both search views are null or iconified.
                screen.finish();
            }
        }
    }
}
