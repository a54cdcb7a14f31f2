/*
 * CalendarActivity creates one of these for each header format change, passing true for the
 * seven-day grid, and hands it to WeekView, which calls it for each day header and each hour
 * label.
 */
package com.gartevik.glisergo;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

    /**
     * Day headers show the weekday name (or its first letter) plus d/M; hours use 12-hour AM/PM labels
     */
    public final class HeaderTimeInterpreter implements com.alamkanak.weekview.DateTimeInterpreter {
        private final boolean singleLetterDay;

        public HeaderTimeInterpreter(boolean singleLetterDay) {
            this.singleLetterDay = singleLetterDay;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public String interpretDate(Calendar date) {
            String dayName = new SimpleDateFormat("EEE", Locale.getDefault())
                    .format(date.getTime());
            String monthDay = new SimpleDateFormat(" d/M", Locale.getDefault())
                    .format(date.getTime());

            return (singleLetterDay ? String.valueOf(dayName.charAt(0)) : dayName).toUpperCase() + monthDay;
        }

        @Override
        public String interpretTime(int hour) {
            // Example: 13 gives "1 PM", 12 gives "12 PM", 0 gives "12 AM" and 9 gives "9 AM".
            if (hour > 11) {
                return (hour - 12 == 0 ? 12 : hour - 12) + " PM";
            } if (hour == 0) {
                return "12 AM";
            } else {
                return hour + " AM";
            }
        }
    }
