package com.gartevik.glisergo;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionMenu;

import listeners.ReloadListener;

/**
 * Handles the calendar's search view, reload and floating menu callbacks through a and b below.
 */
public final class CalendarListener implements SearchView.OnCloseListener, ReloadListener, FloatingActionMenu.OnMenuToggleListener {
    public final CalendarActivity activity;

    public CalendarListener(com.gartevik.glisergo.CalendarActivity calendarActivity) {
        activity = calendarActivity;
    }

    /**
     * False hides the filter menu and shows the date button. True hides the date button for modes
     * not in allowedViewModes and makes fabRemoveLast follow removeLastLabel's visibility.
     */
    @Override
    public final void onMenuToggle(boolean y) {
        CalendarActivity activity = this.activity;
        if (!y) {
            activity.filterMenu.setVisibility(View.GONE);
            activity.fabFilterDate.setVisibility(View.VISIBLE);
        } else {
            if (!activity.allowedViewModes.contains(activity.viewMode)) {
                activity.fabFilterDate.setVisibility(View.GONE);
            }

            if (activity.removeLastLabel.getVisibility() == View.GONE) {
                activity.fabRemoveLast.setVisibility(View.GONE);
            } else {
                activity.fabRemoveLast.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public final boolean onClose() {
        CalendarActivity activity = this.activity;
        // Ignored while the search is closing. Otherwise it drops filter "0", clears the query,
        // resets the load state and starts a new load.
        if (!activity.searchClosing) {
            activity.activeFilters.remove("0");
            activity.searchQuery = "";
            activity.resetLoadState(true);
            activity.new CalendarLoadTask().execute();
        }
        return false;
    }
}
