/*
 * Formats a date picked in a date dialog as day/month/year and writes it into the activity's
 * fechaNacContacto field.
 */
package com.gartevik.glisergo;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class DateSelectedListener implements DatePickerDialog.OnDateSetListener {

    public final AMClienteWanderActivity activity;

    public DateSelectedListener(AMClienteWanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1; day and month are padded to two digits, so day
        // 7 with monthOfYear 0 gives "07/01/" followed by the year as is.
        String date = ((dayOfMonth < 10 ? "0"+dayOfMonth : String.valueOf(dayOfMonth)) + "/" + ((monthOfYear + 1) < 10 ? "0"+(monthOfYear + 1) : monthOfYear + 1) + "/" + year);
        activity.fechaNacContacto.setText(date);
    }
}
