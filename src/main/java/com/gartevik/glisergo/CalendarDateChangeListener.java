/*
 * Reacts to a day picked in the date popup's CalendarView. It always closes the popup, and only
 * when the chosen day differs from the activity's currentCalendar does it store that day, reset
 * every day cell of the vertical week calendar to its default state, refresh the adapter once and
 * reload the tasks.
 */
package com.gartevik.glisergo;

import android.widget.CalendarView;
import android.view.View;

import com.verticalweekcalendar.VerticalWeekCalendar;
import com.verticalweekcalendar.model.CalendarDay;

import java.util.GregorianCalendar;

public final class CalendarDateChangeListener implements CalendarView.OnDateChangeListener {
   public final CalendarActivity activity;

   public CalendarDateChangeListener(CalendarActivity calendarActivity) {
      this.activity = calendarActivity;
   }

   @Override
   public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
      CalendarActivity activity = this.activity;
      activity.datePopup.dismiss();
      // month arrives zero-based from CalendarView, which is the same convention the
      // GregorianCalendar constructor expects.
      GregorianCalendar selectedDate = new GregorianCalendar(year, month, dayOfMonth);
      // compareTo compares exact instants and selectedDate sits at midnight, so only a
      // currentCalendar holding exactly midnight of the picked day counts as equal and skips the
      // reload.
      if (selectedDate.compareTo(activity.currentCalendar) != 0) {
         // In view mode 5 the close icon and the extra-items view are hidden on a date change, and
         // it is the same mode that makes loadViewTasks receive true below.
         if (activity.viewMode == 5) {
            activity.findViewById(R.id.ic_close).setVisibility(View.GONE);
            activity.findViewById(R.id.more_items_view).setVisibility(View.GONE);
         }

         activity.currentCalendar = selectedDate;
         VerticalWeekCalendar calendar = activity.verticalCalendar;

         // Every day goes back to the default state before one full refresh.
         for(int index = 0; index < calendar.getAdapter().getItemCount(); ++index) {
            calendar.getAdapter().days.get(index).setState(CalendarDay.DEFAULT);
         }

         calendar.getAdapter().notifyDataSetChanged();
         boolean showTasks;
         if (activity.viewMode == 5) {
            showTasks = true;
         } else {
            showTasks = false;
         }

         activity.loadViewTasks(showTasks);
      }
   }
}
