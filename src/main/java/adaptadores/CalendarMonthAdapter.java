/*
 * Lays out one month as grid cells. The constructor fills labels with a header row of weekday
 * names, the closing days of the previous month, each day of the month, and next-month days until
 * the count fills whole weeks; it also sizes the rows from the screen metrics. getView maps a
 * position back to a day, month and year, greys out days outside the month, rings today, and lists
 * up to three tasks from tasksByDate, with a touchable line for the rest. Taps on tasks and on
 * that line go to the context as TaskActionListener.
 */
package adaptadores;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import modelos.TareasModel;

public final class CalendarMonthAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Equals labels.size() once the constructor ends, since it is incremented for every label
     * added there.
     */
    public int cellCount;
    public final GregorianCalendar calendar;
    public int cellHeight;
    public final DecimalFormat numberFormat;
    public final int[] daysInMonth;
    public final Calendar zeroCalendar;
    public final DisplayMetrics metrics;
    public final int month;
    public final TaskActionListener listener;
    public int headerHeight;
    public ArrayList labels;
    /**
     * Count of previous-month cells placed right after the header row.
     */
    public int leadingCount;
    public final SimpleDateFormat dateFormat;
    public final Calendar today;
    /**
     * Tasks keyed by "yyyy-MM-dd" strings with a 1-based month; this class never assigns it, and
     * while it is null getView shows no tasks.
     */
    public HashMap<String, List<TareasModel>> tasksByDate;
    /**
     * Ends one above the number of next-month cells, so cellCount - trailingCount is the index of
     * the month's last day.
     */
    public int trailingCount;
    public final int year;

    public CalendarMonthAdapter(Context context, DisplayMetrics displayMetrics, int month, int year) {

        daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        this.context = context;
        this.month = month;
        this.year = year;
        calendar = new GregorianCalendar(year, month, 1);
        today = Calendar.getInstance();
        metrics = displayMetrics;
        String[] strArr = context.getResources().getStringArray(R.array.agenda_dias2);
        this.numberFormat = new DecimalFormat("00");
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.zeroCalendar = Calendar.getInstance();
        // Year, month and day are zeroed but the time of day of construction stays; getView zeroes
        // a task start the same way, so comparing the two compares time of day only.
        this.zeroCalendar.set(0, 0, 0);
        // Throws ClassCastException unless the context implements TaskActionListener.
        listener = (TaskActionListener) context;
        labels = new ArrayList();
        for (String label : strArr) {
            labels.add(label);
            cellCount++;
        }
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Number of days from the previous month shown before the 1st, weeks starting on Monday
        int leadingDays = dayOfWeek == Calendar.SUNDAY ? 6
                : dayOfWeek == Calendar.TUESDAY ? 1
                : dayOfWeek == Calendar.WEDNESDAY ? 2
                : dayOfWeek == Calendar.THURSDAY ? 3
                : dayOfWeek == Calendar.FRIDAY ? 4
                : dayOfWeek == Calendar.SATURDAY ? 5
                : 0;
        // The previous month's length minus the leading cells plus one is the first day shown: a
        // month starting on Wednesday after a 31-day month gets 2 leading cells, 30 and 31.
        // January takes December (index 11) as its previous month.
        int firstLeadingDay = (month == 0 ? getDaysInMonth(11) : getDaysInMonth(month - 1)) - leadingDays + 1;
        for (int offset = 0; offset < leadingDays; offset++) {
            labels.add(String.valueOf(firstLeadingDay + offset));
            leadingCount++;
            cellCount++;
        }
        int monthDays = getDaysInMonth(month);
        for (int day = 1; day <= monthDays; day++) {
            labels.add(String.valueOf(day));
            cellCount++;
        }
        // Pads with next-month days 1, 2, ... until cellCount is a multiple of 7. Example: a
        // 7-name header, 2 leading cells and 31 days make 40, so 1 and 2 are added, giving 42
        // cells and trailingCount 3.
        trailingCount = 1;
        while (cellCount % 7 != 0) {
            labels.add(String.valueOf(trailingCount));
            cellCount++;
            trailingCount++;
        }
        headerHeight = 40;
        // rows counts the header row; dayRows leaves it out because the header has its own
        // headerHeight, the 40 taken off the screen height.
        int rows = cellCount / 7;
        int availableHeight = metrics.heightPixels - 40;
        int rowSpacing = 8 * rows;
        int dayRows = rows - 1;
        // Example: heightPixels 1920, 6 rows and densityDpi 480 give (1880 - 48 - 400) / 5 = 286
        // pixels per day row, the integer division dropping the remainder.
        int density = metrics.densityDpi;
        // Remaining height split between the day rows after a density-dependent reserved area
        this.cellHeight = ((availableHeight - rowSpacing) - (density != 120 ? density != 160 ? 400 : 408 : 384)) / dayRows;
    }

    /**
     * Adds a day to February (index 1) in a leap year of the adapter's year; the constructor only
     * asks for February as the month before a March of that same year.
     */
    public final int getDaysInMonth(int monthIndex) {
        int days = daysInMonth[monthIndex];
        return monthIndex == 1 && calendar.isLeapYear(year) ? days + 1 : days;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not reused, so task rows from an
        // earlier binding never pile up in itemsLayout.
        View item_cal = UiHelpers.inflateLayoutAttach(parent, R.layout.activity_month_day, parent, false);
        item_cal.findViewById(R.id.title);
        TextView dayView = item_cal.findViewById(R.id.subtitle);
        TextView moreItemsView = item_cal.findViewById(R.id.more_items);
        LinearLayout itemsLayout = item_cal.findViewById(R.id.li_items_month);
        ViewGroup.LayoutParams layoutParams = item_cal.getLayoutParams();
        // day, month and year of the cell; null for the weekday header row
        int[] date = new int[3];
        int currentMonth = month;
        // Positions 0-6 are the weekday header; after that, positions up to leadingCount + 6 are
        // previous-month cells, positions up to cellCount - trailingCount are this month's days,
        // and the rest are next-month cells.
        if (position <= 6) {
            date = null;
        } else {
            int leading = leadingCount;
            if (position > leading + 6) {
                if (position <= cellCount - trailingCount) {
                    // With 2 leading cells, position 9 is the first day of the month: 9 - 6 - 2 =
                    // 1.
                    date[0] = (position - 6) - leading;
                    date[1] = currentMonth;
                    date[2] = year;
                } else {
                    // Next-month cells read their day back from the label; December rolls over to
                    // January of the next year, and the previous-month branch below rolls January
                    // back to December of the year before.
                    date[0] = Integer.parseInt((String) labels.get(position));
                    if (currentMonth == 11) {
                        date[1] = 0;
                        date[2] = year + 1;
                    } else {
                        date[1] = currentMonth + 1;
                        date[2] = year;
                    }
                }
            } else {
                date[0] = Integer.parseInt((String) labels.get(position));
                if (currentMonth == 0) {
                    date[1] = 11;
                    date[2] = year - 1;
                } else {
                    date[1] = currentMonth - 1;
                    date[2] = year;
                }
            }
        }
        if (date != null) {
            layoutParams.height = cellHeight;
            dayView.setText((CharSequence) labels.get(position));
            int cellMonth = date[1];
            // Cells outside the displayed month get a pale background and return here, so they
            // never get today's ring or any tasks.
            if (cellMonth != currentMonth) {
                item_cal.setBackgroundColor(Color.rgb(234, 234, 250));
                return item_cal;
            }
            int cellDay = date[0];
            int cellYear = date[2];
            // today was captured when the adapter was built, so the ring stays on that day if the
            // adapter is still in use after midnight.
            boolean isToday = today.get(Calendar.MONTH) == cellMonth
                    && today.get(Calendar.YEAR) == cellYear
                    && today.get(Calendar.DAY_OF_MONTH) == cellDay;
            Context context2 = context;
            if (isToday) {
                dayView.setBackground(context2.getResources().getDrawable(R.drawable.circular_border_salmon));
                dayView.setTextColor(Color.WHITE);
            }
            // The month is made 1-based and both parts are padded to two digits: month index 0 and
            // day 5 give the year followed by -01-05.
            String dateKey = date[2] + "-" + this.numberFormat.format(date[1] + 1) + "-" + this.numberFormat.format(date[0]);
            HashMap<String, List<TareasModel>> hashMap = tasksByDate;
            if (hashMap != null && hashMap.get(dateKey) != null) {
                ArrayList<TareasModel> arrayList = new ArrayList<>(tasksByDate.get(dateKey));
                // The count goes up before the task's date is parsed, so a task whose date fails
                // to parse still takes one of the three slots.
                int shownCount = 0;
                for (TareasModel model : arrayList) {
                    shownCount++;
                    // The fourth task ends the loop. In place of its row, more_items shows how
                    // many remain (5 tasks give "2 tareas mas") and carries the whole list as its
                    // tag for the listener.
                    if (shownCount > 3) {
                        moreItemsView.setVisibility(View.VISIBLE);
                        moreItemsView.setText((arrayList.size() - 3) + " tareas mas");
                        moreItemsView.setTag(arrayList);
                        moreItemsView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public final boolean onTouch(View view, MotionEvent motionEvent) {
                                try {
                                    // Returning true consumes the whole gesture.
                                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                        listener.onMoreTasksClicked((ArrayList) view.getTag(), (int) motionEvent.getRawX(), (int) motionEvent.getRawY());
                                    }
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return true;
                                }
                            }
                        });
                        break;
                    }
                    View inflate = LayoutInflater.from(context2).inflate(R.layout.activity_month_items, null);
                    Calendar instance = Calendar.getInstance();
                    try {
                        // getFecha must match "yyyy-MM-dd HH:mm:ss"; a ParseException skips only
                        // this task's row.
                        instance.setTime(dateFormat.parse(model.getFecha()));
                        String duracion = model.getDuracion();
                        // The duration is in hours, with an optional fraction after the dot: "1.5"
                        // adds one hour and 30 minutes, "2" adds two hours, and any fraction other
                        // than 5 adds nothing.
                        String horas = duracion.contains(".") ? duracion.substring(0, duracion.indexOf(".")) : duracion;
                        String fraccion = duracion.contains(".") ? duracion.substring(duracion.indexOf(".") + 1) : "0";
                        // The end time is computed on a clone, so instance keeps the start time
                        // for the label.
                        Calendar calendar = (Calendar) instance.clone();
                        if (!horas.equals("0")) {
                            calendar.add(Calendar.HOUR, Integer.parseInt(horas));
                        }
                        if (fraccion.equals("5")) {
                            calendar.add(Calendar.MINUTE, 30);
                        }
                        // Gives e.g. "09:00-10:30".
                        String horario = this.numberFormat.format((long) instance.get(Calendar.HOUR_OF_DAY)) + ":" + this.numberFormat.format((long) instance.get(Calendar.MINUTE)) + "-" + this.numberFormat.format((long) calendar.get(Calendar.HOUR_OF_DAY)) + ":" + this.numberFormat.format((long) calendar.get(Calendar.MINUTE));
                        // An empty color string falls back to this grey; any other value must be a
                        // string Color.parseColor accepts.
                        int parseColor = Color.parseColor("#C1C1C1");
                        if (!model.getColor().equals("")) {
                            parseColor = Color.parseColor(model.getColor());
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            inflate.findViewById(R.id.point).getBackground().setColorFilter(new BlendModeColorFilter(parseColor, BlendMode.SRC_ATOP));
                        } else {
                            inflate.findViewById(R.id.point).getBackground().setColorFilter(parseColor, PorterDuff.Mode.SRC_ATOP);
                        }
                        ((TextView) inflate.findViewById(R.id.time)).setText(horario);
                        StringBuilder sb = new StringBuilder();
                        String titulo = model.getTitulo();
                        // A title containing % shows only the text between the first and second %:
                        // both "a%b%c" and "a%b" show "b".
                        if (titulo.contains("%")) {
                            titulo = titulo.split("%", -1)[1];
                        }
                        sb.append(titulo);
                        sb.append("");
                        String sb2 = sb.toString();
                        TextView taskTitleView = (TextView) inflate.findViewById(R.id.title);
                        taskTitleView.setText(sb2);
                        // This must come after horario is built, because it overwrites the start's
                        // date fields. The overlay then shows whenever the task starts earlier in
                        // the day than the moment the adapter was created, whatever the task's
                        // date.
                        instance.set(0, 0, 0);
                        if (zeroCalendar.compareTo(instance) > 0) {
                            inflate.findViewById(R.id.frame_transparente).setVisibility(View.VISIBLE);
                        }
                        itemsLayout.addView(inflate);
                        // The click handler reads the model back from this tag.
                        inflate.setTag(model);
                        inflate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                try {
                                    listener.onTaskClicked((TareasModel) view.getTag());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            layoutParams.height = headerHeight;
            TextView headerView = (TextView) item_cal.findViewById(R.id.title);
            headerView.setVisibility(View.VISIBLE);
            headerView.setText((CharSequence) labels.get(position));
        }
        return item_cal;
    }

    @Override
    public final int getCount() {
        // Always a multiple of seven, header row included.
        return labels.size();
    }

    @Override
    public final Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * Implemented by the context given to the constructor; onMoreTasksClicked receives the raw
     * screen coordinates of the touch.
     */
    public interface TaskActionListener {
        void onTaskClicked(TareasModel tareasModel);

        void onMoreTasksClicked(ArrayList<TareasModel> arrayList, int rawX, int rawY);
    }
}
