/*
 * Shows a non-cancelable AlertDialog where the user picks a from/to date and a from/to time. The
 * fields are prefilled from the arguments, or else with a six-month range ending today and a
 * 00:00–23:59 day. Tapping a date text or icon opens a DatePickerDialog seeded from that field's
 * dd/MM/yyyy text. The time pickers open at the current clock time and write back zero-padded
 * HH:mm. FILTRAR is wired by FilterDialogShowListener once the dialog is shown, so validation can
 * keep it open, and CANCELAR reports onFilterCancelled to the host activity.
 */
package dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gartevik.glisergo.R;

import helper.AppDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import modelos.GenericModel;

/**
 * Diálogo para filtrar por rango de fechas y horas.
 */
public final class DateFilterDialog extends DialogFragment {

    // Views principales
    public TextView dateFromView, dateToView, timeFromView, timeToView;
    public ImageView dateFromIcon, dateToIcon, timeFromIcon, timeToIcon;
    public ConstraintLayout timeFromLayout, timeToLayout;
    /**
     * Shared by both date listeners. Each pick overwrites year, month and day on this one instance
     * before formatting, so its time-of-day parts stay as they were at creation.
     */
    public final Calendar calendar = Calendar.getInstance();

    // Valores iniciales de argumentos (si los hay)
    public String dateFromArg, dateToArg, timeFromArg, timeToArg;
    /**
     * Set in onAttach from the host activity. CANCELAR here uses it, and so does
     * ApplyFilterClickListener on a successful filter.
     */
    public FilterListener listener;

    /** Interface de retorno con datos filtrados */
    public interface FilterListener {
        /**
         * Receives date from, date to, time from and time to as strings in that order, plus the
         * "fecha" argument flag.
         */
        void onFilterApplied(ArrayList<Object> filterData, boolean fecha);
        void onFilterCancelled(boolean fecha);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FilterListener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            listener = (FilterListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " no implementó OnSimpleDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must be non-null here. The title and the "fecha" flag fall back to
        // defaults when their keys are absent.
        String titulo = getArguments().getString("title", "Área de filtrado");
        boolean fecha = getArguments().getBoolean("fecha", true);
        String ce = getArguments().getString("codempresa", "0");
        // An empty company code is treated like a missing one and becomes "0", the code used for
        // the conditions query below.
        String codempresa = !ce.equals("") ? ce : "0";

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titulo);

        View layout = LayoutInflater.from(activity).inflate(R.layout.dialogo_fecha_hora, null);
        builder.setView(layout);

        final boolean finalFecha = fecha;
        final String finalCodEmpresa = codempresa;

        // Any of these may be null or empty; the matching field then gets the default range
        // instead.
        dateFromArg = getArguments().getString("fecha_inicio");
        dateToArg = getArguments().getString("fecha_fin");
        timeFromArg = getArguments().getString("hora_inicio");
        timeToArg = getArguments().getString("hora_fin");
        getArguments().getString("condicion_venta");

        // Date Pickers
        final DatePickerDialog.OnDateSetListener dateFromListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePickerDialog months are 0-based like Calendar.MONTH, so the month is stored
                // as given.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                String format = "dd/MM/yyyy";
                DateFormat dateFormat = new SimpleDateFormat(format);
                dateFromView.setText(dateFormat.format(calendar.getTime()));
            }
        };

        final DatePickerDialog.OnDateSetListener dateToListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                String format = "dd/MM/yyyy";
                DateFormat dateFormat = new SimpleDateFormat(format);
                dateToView.setText(dateFormat.format(calendar.getTime()));
            }
        };

        // Botones
        builder.setCancelable(false);
        // Both the AlertDialog and the fragment are non-cancelable, so back presses and outside
        // touches don't close it; only the buttons do.
        setCancelable(false);
        // No listener is set here because a build-time handler makes AlertDialog dismiss on click.
        // The real handler is attached to the button after show, so an invalid time range can keep
        // the dialog open.
        builder.setPositiveButton("FILTRAR", null);
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onFilterCancelled(finalFecha);
            }
        });

        AlertDialog dialog = builder.create();
        // The show listener must be registered before show() so that it runs and finds the
        // positive button, which exists only once the dialog is shown.
        dialog.setOnShowListener(new FilterDialogShowListener(this, dialog, finalFecha));
        dialog.show();

        // Referencias a views
        dateFromView = layout.findViewById(R.id.comprobantes_filtro_fecha_ini);
        dateToView = layout.findViewById(R.id.comprobantes_filtro_fecha_fin);
        TextView timeFromLabel = layout.findViewById(R.id.tagHoraDesde);
        timeFromView = layout.findViewById(R.id.horaDesde);
        TextView timeToLabel = layout.findViewById(R.id.tagHoraHasta);
        timeToView = layout.findViewById(R.id.horaHasta);
        timeFromLayout = layout.findViewById(R.id.llHoraDesde);
        timeToLayout = layout.findViewById(R.id.llHoraHasta);
        timeToIcon = layout.findViewById(R.id.ivHoraHasta);
        timeFromIcon = layout.findViewById(R.id.ivHoraDesde);
        dateFromIcon = layout.findViewById(R.id.ivFechaDesde);
        dateToIcon = layout.findViewById(R.id.ivFechaHasta);

        // Fechas por defecto: últimos 6 meses
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Default start is six months back from today. For example, a current month 9 gives a
        // start in month 3 of the same year.
        startDate.add(Calendar.MONTH, -6);

        dateFromView.setText((dateFromArg != null && !dateFromArg.isEmpty()) ? dateFromArg : df.format(startDate.getTime()));
        dateToView.setText((dateToArg != null && !dateToArg.isEmpty()) ? dateToArg : df.format(endDate.getTime()));
        timeFromView.setText((timeFromArg != null && !timeFromArg.isEmpty()) ? timeFromArg : "00:00");
        timeToView.setText((timeToArg != null && !timeToArg.isEmpty()) ? timeToArg : "23:59");

        // Listeners de clics para fecha y hora
        dateFromView.setOnClickListener(view -> showDatePickerFrom(activity, dateFromListener));
        dateFromIcon.setOnClickListener(view -> showDatePickerFrom(activity, dateFromListener));
        dateToView.setOnClickListener(view -> showDatePickerTo(activity, dateToListener));
        dateToIcon.setOnClickListener(view -> showDatePickerTo(activity, dateToListener));
        timeFromLayout.setOnClickListener(view -> showTimePickerFrom(activity));
        timeFromIcon.setOnClickListener(view -> showTimePickerFrom(activity));
        timeToLayout.setOnClickListener(view -> showTimePickerTo(activity));
        timeToIcon.setOnClickListener(view -> showTimePickerTo(activity));

        // Condiciones de la empresa
        GenericModel.fromCursor(
                AppDatabase.getInstance(activity).getConditions(finalCodEmpresa), "condition"
        );

        dialog.show();
        return dialog;
    }

    /**
     * Parses the "from" text as dd/MM/yyyy to seed the picker. For example, month 03 becomes index
     * 2 because DatePickerDialog months are 0-based. Text in another format makes parseInt or the
     * array index throw.
     */
    public final void showDatePickerFrom(Context activity, DatePickerDialog.OnDateSetListener listener) {
        String[] dateParts = dateFromView.getText().toString().split("/");
        int day = Integer.parseInt(dateParts[0]);
        int month = Integer.parseInt(dateParts[1]) - 1;
        int year = Integer.parseInt(dateParts[2]);
        new DatePickerDialog(activity, listener, year, month, day).show();
    }

    /**
     * Same parsing as showDatePickerFrom, but it reads the "to" text and writes through
     * dateToListener.
     */
    public final void showDatePickerTo(Context activity, DatePickerDialog.OnDateSetListener listener) {
        String[] dateParts = dateToView.getText().toString().split("/");
        int day = Integer.parseInt(dateParts[0]);
        int month = Integer.parseInt(dateParts[1]) - 1;
        int year = Integer.parseInt(dateParts[2]);
        new DatePickerDialog(activity, listener, year, month, day).show();
    }

    /**
     * Opens a 24-hour TimePickerDialog at the current clock time, not at the time shown, and
     * writes the choice into the "from" field.
     */
    public final void showTimePickerFrom(Context activity) {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Pads to two digits so the field stays HH:mm. For example, 9 and 5 give "09:05",
                // which ApplyFilterClickListener turns into 905.
                String hora = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                String minutos = minute < 10 ? "0" + minute : String.valueOf(minute);
                timeFromView.setText(hora + ":" + minutos);
            }
        }, hour, minute, true);

        timePickerDialog.setTitle("Seleccione la hora");
        timePickerDialog.show();
    }

    /**
     * Mirror of showTimePickerFrom for the "to" field.
     */
    public final void showTimePickerTo(Context activity) {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hora = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                String minutos = minute < 10 ? "0" + minute : String.valueOf(minute);
                timeToView.setText(hora + ":" + minutos);
            }
        }, hour, minute, true);

        timePickerDialog.setTitle("Seleccione la hora");
        timePickerDialog.show();
    }
}
