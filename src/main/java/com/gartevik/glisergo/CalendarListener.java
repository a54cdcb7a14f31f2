/*
 * Routes three CalendarActivity widget events back into the activity: the filter menu toggle,
 * closing the search view, and a tap on a day of the vertical week calendar. Each callback works
 * on the activity's shared fields (button visibility, filters, search query, current date), and
 * the last two then make the activity reload tasks.
 */
package com.gartevik.glisergo;

import java.util.GregorianCalendar;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionMenu;


public final class CalendarListener implements SearchView.OnCloseListener, FloatingActionMenu.OnMenuToggleListener,
        com.verticalweekcalendar.interfaces.OnDateClickListener {
    public final CalendarActivity activity;

    public CalendarListener(com.gartevik.glisergo.CalendarActivity calendarActivity) {
        activity = calendarActivity;
    }

    @Override
    public final void onMenuToggle(boolean y) {
        CalendarActivity activity = this.activity;
        if (!y) {
            activity.filterMenu.setVisibility(View.GONE);
            activity.fabFilterDate.setVisibility(View.VISIBLE);
        } else {
            // While the menu is open, the date filter button is hidden for view modes outside
            // allowedModes. The remove-last button follows removeLastLabel's visibility.
            if (!activity.allowedModes.contains(activity.viewMode)) {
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
        // With searchClosing set, nothing is reset. Otherwise the filter stored under key "0" and
        // the query are dropped, and tasks reload from a reset state.
        if (!activity.searchClosing) {
            activity.activeFilters.remove("0");
            activity.searchQuery = "";
            activity.resetLoadState(true);
            activity.new LoadTareasTask().execute();
        }
        // Returning false lets the SearchView run its default close behaviour.
        return false;
    }

    /** A tapped day of the week strip becomes the current day, and its tasks load. */
    @Override
    public final void onCalenderDayClicked(int year, int month, int day) {
        CalendarActivity activity = this.activity;
        activity.currentCalendar = new GregorianCalendar(year, month, day);
        activity.updateDateLabel(day, month, year);
        activity.loadViewTasks(activity.viewMode == 5);
    }
}
