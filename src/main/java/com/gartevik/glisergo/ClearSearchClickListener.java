/*
 * Back or clear button of the product wizard. It closes whichever search view is open and reloads
 * products without the search filter; when no search is open, it leaves the screen.
 */
package com.gartevik.glisergo;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class ClearSearchClickListener implements View.OnClickListener {
    private final Wizard_presupuesto_2_pro activity;

    public ClearSearchClickListener(Wizard_presupuesto_2_pro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        //si la vista se encuentra abierta, entonces cerrarla
        if (activity.searchView != null && !activity.searchView.isIconified()) {
            // The name search is checked first, so when both views are open only this one is
            // closed on this click. Marking the activity dirty, dropping filter code "1" and
            // emptying filterKey all happen before a new LoadProductsTask runs on the shared
            // thread pool with argument 1.
            activity.dirtyFlag = true;
            activity.searchView.clearFocus();
            activity.searchView.setIconified(true);
            activity.searchView.setIconified(true);
            activity.activeFilterCodes.remove("1");
            activity.filterKey = "";
            activity.new LoadProductsTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        } else if (activity.codeSearchView != null && !activity.codeSearchView.isIconified()) {
            // The same reset for the code search view; it runs only when the name search is null
            // or already collapsed.
            activity.dirtyFlag = true;
            activity.codeSearchView.clearFocus();
            activity.codeSearchView.setIconified(true);
            activity.codeSearchView.setIconified(true);
            activity.activeFilterCodes.remove("1");
            activity.filterKey = "";
            activity.new LoadProductsTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        } else {
            // A click with both searches collapsed or absent goes back through goBackOrFinish.
            activity.goBackOrFinish();
        }
    }
}
