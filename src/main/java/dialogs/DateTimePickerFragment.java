/*
 * Shows either a date picker or a time picker, chosen by the "date" argument, and hands the picked
 * value back as text to the hosting activity through DateTimeListener. onCreateDialog must run
 * first, because it casts the activity into callback, which both set handlers use.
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
import java.util.Date;
import java.util.Locale;

public final class DateTimePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public DateTimePickerFragment() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The hosting activity must implement DateTimeListener, otherwise this cast throws
        // ClassCastException.
        callback = (DateTimeListener) getActivity();
        boolean date=getArguments().getBoolean("date");
        boolean validate=getArguments().getBoolean("validate", false);
        boolean anterior=getArguments().getBoolean("anterior", false);
        long dias=getArguments().getLong("dias", 0);

        final Calendar c = Calendar.getInstance();

        if (date) {
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            Date fechaHoy = c.getTime();

            DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);

            // With "validate" set, "anterior" makes today the earliest selectable date; otherwise
            // today becomes the latest.
            if(validate){
                if (anterior){
                    dp.getDatePicker().setMinDate(fechaHoy.getTime());
                }else{
                    dp.getDatePicker().setMaxDate(fechaHoy.getTime());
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

    public interface DateTimeListener {
        void onValueSelected(String value, boolean date);
    }

    public DateTimeListener callback;

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // The picker's month is zero-based and Calendar.set uses the same base, so day 5 of month
        // index 2 formats as "05-03-" plus the four-digit year.
        c.set(year, month, dayOfMonth);
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String dateAsText = sdf.format(c.getTime());
        callback.onValueSelected(dateAsText,true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Minutes are not zero-padded, so 9 h 5 min gives "9:5:00"; the seconds are always zero.
        String timeText=hourOfDay+":"+String.valueOf(minute)+":00";
        callback.onValueSelected(timeText,false);
    }
}
