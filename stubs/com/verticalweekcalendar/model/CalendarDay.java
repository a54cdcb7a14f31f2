// Stand-in for VerticalWeekCalendar (com.verticalweekcalendar, served by no public registry the build reaches): one day of the
// calendar and its state.
package com.verticalweekcalendar.model;

import java.util.GregorianCalendar;

public class CalendarDay {
    public static final int DEFAULT = 0;
    public static final int SELECTED = 1;
    public static final int TODAY = 2;

    private final GregorianCalendar day;
    private int state = DEFAULT;

    public CalendarDay(int year, int month, int day) {
        this.day = new GregorianCalendar(year, month, day);
    }

    public GregorianCalendar getDay() {
        return day;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
