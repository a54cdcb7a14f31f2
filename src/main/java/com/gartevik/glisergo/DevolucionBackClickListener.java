package com.gartevik.glisergo;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * Back click listener for {@link Wizard_order_2_pro_devolucion}.
 *
 * <p>Pressing "back" from this screen either:
 * <ul>
 *   <li>closes an already-expanded search view and reloads the list, or
 *   <li>finishes the activity entirely when no search view is in use.
 * </ul>
 */
public final class DevolucionBackClickListener implements View.OnClickListener {
    public final Wizard_order_2_pro_devolucion devolucionWizard;

    public DevolucionBackClickListener(final Wizard_order_2_pro_devolucion host) {
        this.devolucionWizard = host;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View view) {
        final Wizard_order_2_pro_devolucion wizard = this.devolucionWizard;
        // The primary search view is checked first. The secondary one is considered only when the
        // primary is null or its S flag is set. The activity finishes only when both pass that
        // test.
        if (wizard.searchView == null || wizard.searchView.isIconified()) {
            if (wizard.searchCodeView == null || wizard.searchCodeView.isIconified()) {
                // no expanded search view - leave the screen
                wizard.finish();
            } else {
                // suppressClose, filter "1" and searchQuery are all set before LoadTask is
                // started on the thread pool with argument 1, so the task starts after every one
                // of them has changed.
                wizard.suppressClose = true;
                wizard.searchCodeView.clearFocus();
                wizard.searchCodeView.setIconified(true);
                wizard.searchCodeView.setIconified(true);
                wizard.activeFilters.remove("1");
                wizard.searchQuery = "";
                wizard.new LoadTask(wizard)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            }
        } else {
            // This is the same reset as for the secondary view, applied to the primary one.
            wizard.suppressClose = true;
            wizard.searchView.clearFocus();
            wizard.searchView.setIconified(true);
            wizard.searchView.setIconified(true);
            wizard.activeFilters.remove("1");
            wizard.searchQuery = "";
            wizard.new LoadTask(wizard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        }
    }
}
