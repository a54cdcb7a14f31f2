// Stand-in for VerticalWeekCalendar (com.verticalweekcalendar, served by no public registry the build reaches): a vertical list of days
// that starts a week before today and scrolls down from there.
package com.verticalweekcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.verticalweekcalendar.controller.VerticalWeekAdapter;
import com.verticalweekcalendar.interfaces.DateWatcher;
import com.verticalweekcalendar.interfaces.OnDateClickListener;

public class VerticalWeekCalendar extends LinearLayout {
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final VerticalWeekAdapter adapter = new VerticalWeekAdapter();

    public VerticalWeekCalendar(Context context) {
        this(context, null);
    }

    public VerticalWeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.scrollToPosition(VerticalWeekAdapter.DAYS_BEFORE);
    }

    public VerticalWeekAdapter getAdapter() {
        return adapter;
    }

    /** The list's layout manager, for finding and scrolling to a day's position. */
    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setOnDateClickListener(OnDateClickListener callback) {
        adapter.setOnDateClickListener(callback);
    }

    public void setDateWatcher(DateWatcher dateWatcher) {
        adapter.setDateWatcher(dateWatcher);
        adapter.notifyDataSetChanged();
    }

    public static class Builder {
        private int view;
        private DateWatcher dateWatcher;

        public Builder setView(int view) {
            this.view = view;
            return this;
        }

        public Builder setDateWatcher(DateWatcher dateWatcher) {
            this.dateWatcher = dateWatcher;
            return this;
        }

        public VerticalWeekCalendar init(AppCompatActivity activity) {
            VerticalWeekCalendar calendar = activity.findViewById(view);
            if (dateWatcher != null) {
                calendar.setDateWatcher(dateWatcher);
            }
            return calendar;
        }
    }
}
