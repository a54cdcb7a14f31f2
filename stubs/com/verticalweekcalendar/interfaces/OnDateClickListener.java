// Stand-in for VerticalWeekCalendar (com.verticalweekcalendar, served by no public registry the build reaches): told which day was tapped.
package com.verticalweekcalendar.interfaces;

public interface OnDateClickListener {
    void onCalenderDayClicked(int year, int month, int day);
}
