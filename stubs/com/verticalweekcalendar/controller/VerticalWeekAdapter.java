// Stand-in for VerticalWeekCalendar (com.verticalweekcalendar, served by no public registry the build reaches): the list of days, one row
// each (weekday and day number); a selected day is shown highlighted and a tap is passed on to the
// OnDateClickListener.
package com.verticalweekcalendar.controller;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.verticalweekcalendar.interfaces.DateWatcher;
import com.verticalweekcalendar.interfaces.OnDateClickListener;
import com.verticalweekcalendar.model.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VerticalWeekAdapter extends RecyclerView.Adapter<VerticalWeekAdapter.DayViewHolder> {
    /** Days shown before today; today is at this position. */
    public static final int DAYS_BEFORE = 7;
    private static final int DAYS_SHOWN = 365;

    public final List<CalendarDay> days = new ArrayList<>();
    private OnDateClickListener onDateClickListener;
    private DateWatcher dateWatcher;

    public VerticalWeekAdapter() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -DAYS_BEFORE);
        for (int i = 0; i < DAYS_SHOWN; i++) {
            days.add(new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        onDateClickListener = listener;
    }

    public void setDateWatcher(DateWatcher dateWatcher) {
        this.dateWatcher = dateWatcher;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 24, 16, 24);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        final CalendarDay day = days.get(position);
        final int year = day.getDay().get(Calendar.YEAR);
        final int month = day.getDay().get(Calendar.MONTH);
        final int dayOfMonth = day.getDay().get(Calendar.DAY_OF_MONTH);
        if (dateWatcher != null) {
            day.setState(dateWatcher.getStateForDate(year, month, dayOfMonth));
        }
        String weekDay = new SimpleDateFormat("EEE", Locale.getDefault()).format(day.getDay().getTime());
        holder.dayView.setText(weekDay + "\n" + dayOfMonth);
        holder.dayView.setBackgroundColor(day.getState() == CalendarDay.SELECTED ? Color.LTGRAY : Color.TRANSPARENT);
        holder.dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDateClickListener != null) {
                    onDateClickListener.onCalenderDayClicked(year, month, dayOfMonth);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public static class DayViewHolder extends RecyclerView.ViewHolder {
        public final TextView dayView;

        public DayViewHolder(TextView dayView) {
            super(dayView);
            this.dayView = dayView;
        }
    }
}
