/*
 * Shows a date or time picker for a list filter and returns the picked text, together with the
 * "filtro" argument it was opened for, to the activity through FilterCallback. For dates, the
 * "dias" and "max" arguments bound the selectable range. onCreateDialog must run before either set
 * handler, since it fills callback and filter.
 */
package dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class FilterDateTimePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public FilterDateTimePickerFragment() {}

    public String filter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Throws ClassCastException unless the hosting activity implements FilterCallback.
        callback = (FilterCallback) getActivity();
        filter=getArguments().getString("filtro");
        boolean date=getArguments().getBoolean("date");

        final Calendar c = Calendar.getInstance();

        if (date) {
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            long fechaHoyInMillis = System.currentTimeMillis();

            int dias = getArguments().getInt("dias", 0);

            long fechaMax = getArguments().getLong("max", 0);

            DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);

            Calendar cal = Calendar.getInstance();

            // 365 means exactly one calendar year back rather than 365 days; any other value
            // shifts today by that many days, so -30 allows the last 30 days and the default 0
            // makes today the earliest date.
            if (dias == 365) {
                cal.add(Calendar.YEAR, -1);
                dp.getDatePicker().setMinDate(cal.getTime().getTime());
            }
            else {
                cal.add(Calendar.DAY_OF_MONTH, dias);
                dp.getDatePicker().setMinDate(cal.getTime().getTime());
            }

            // 0 means no maximum, -1 means today
            if (fechaMax != 0){
                if (fechaMax == -1){
                    dp.getDatePicker().setMaxDate(fechaHoyInMillis);
                }else{
                    dp.getDatePicker().setMaxDate(fechaMax);
                }
            }

            return dp;
        }
        else {
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);
            return new TimePickerDialog(getActivity(), this, hour, minutes, DateFormat.is24HourFormat(getActivity()));
        }
    }

    public interface FilterCallback {
        void onFilterSelected(String value, String filtro);
    }

    public FilterCallback callback;

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        // Slash-separated, unlike the dashes in DateTimePickerFragment, so day 5 of month index 2
        // becomes "05/03/" plus the year.
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String dateAsText = sdf.format(c.getTime());
        callback.onFilterSelected(dateAsText, filter);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // No seconds and no zero-padding: 14 h 7 min gives "14:7".
        String timeText=hourOfDay+":"+String.valueOf(minute);
        callback.onFilterSelected(timeText, filter);
    }
}
