// Stand-in for VerticalWeekCalendar (com.verticalweekcalendar, served by no public registry the build reaches): gives each day its state
// (CalendarDay.DEFAULT, SELECTED or TODAY) when it is shown.
package com.verticalweekcalendar.interfaces;

public interface DateWatcher {
    int getStateForDate(int year, int month, int day);
}
