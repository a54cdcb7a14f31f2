/*
 * Builds a non-cancelable filter dialog with a start date, an end date and a sale-condition
 * spinner, and reports the result to the host activity, which onAttach binds as FilterListener.
 * The date fields start from the passed arguments, or from six months ago and today. Tapping a
 * field parses its dd/MM/yyyy text to open a DatePickerDialog, whose callback writes the picked
 * date back through the shared calendar. Spinner entries come from the conditions AppDatabase
 * returns for the company code. FILTRAR sends both date texts and the selected condition key, and
 * CANCELAR only signals cancellation; both pass along the fecha flag.
 */
package dialogs;

import adaptadores.OptionSpinnerAdapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import modelos.GenericModel;

public final class FilterDialog2 extends DialogFragment {
    public FilterListener listener;
    public interface FilterListener {
        void onFilterApplied(ArrayList<Object> filtros, boolean fecha);
        void onFilterCancelled(boolean fecha);
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (FilterListener)activity;
        }
        catch (final ClassCastException e) {
            // Fails fast with a ClassCastException when the host activity does not implement
            // FilterListener.
            throw new ClassCastException(activity.toString() + " no implementó OnSimpleDialogListener");
        }
    }

    /**
     * Initial date strings from the arguments; null or empty means the default range is shown
     * instead.
     */
    public String startDate,endDate;
    public TextView startDateView,endDateView;
    public Spinner conditionSpinner;
    /**
     * One calendar serves both pickers: each callback sets year, month and day, then formats the
     * result, so the time of day stays at what it was when the fragment was created.
     */
    public final Calendar calendar = Calendar.getInstance();
    public OptionSpinnerAdapter conditionAdapter;

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String titulo = getArguments().getString("title","Área de filtrado");
        // Defaults to true when missing; the value is only forwarded to the listener in both
        // button callbacks.
        final boolean soloFecha = getArguments().getBoolean("fecha",true);
        String codEmpresa = getArguments().getString("codempresa","0");
        // An explicitly empty code falls back to "0", just like a missing one.
        codEmpresa = (!codEmpresa.equals("") ? codEmpresa : "0");
        final Activity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titulo);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View uiLayout = inflater.inflate(R.layout.dialogo_filtro_comprobantes,null);
        builder.setView(uiLayout);

        startDate = getArguments().getString("fecha_inicio");
        endDate = getArguments().getString("fecha_fin");
        getArguments().getString("condicion_venta");
        final AlertDialog dialog;

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int month, final int day) {

                // The picker's month is zero-based, as Calendar.MONTH is, so it is stored
                // unchanged.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                updateLabel(startDateView);
            }
        };

        final DatePickerDialog.OnDateSetListener date2
                = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                // date2 writes into endDateView, so the end picker never touches the start field.
                updateLabel(endDateView);
            }
        };

        builder.setCancelable(false);
        setCancelable(false);

        builder.setPositiveButton("FILTRAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // In order, the list holds the start date text, the end date text and the key at
                // the spinner's selected position.
                final ArrayList<Object> filtros = new ArrayList<>();
                filtros.add(startDateView.getText().toString());
                filtros.add(endDateView.getText().toString());
                filtros.add(conditionAdapter.getKey(conditionSpinner.getSelectedItemPosition()));

                listener.onFilterApplied(filtros,soloFecha);
            }
        });

        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                listener.onFilterCancelled(soloFecha);
            }
        });

        dialog = builder.create();

        // uiLayout was inflated before create, so its views can be found here before the dialog is
        // shown.
        startDateView = (TextView)uiLayout.findViewById(R.id.comprobantes_filtro_fecha_ini);
        endDateView = (TextView)uiLayout.findViewById(R.id.comprobantes_filtro_fecha_fin);
        conditionSpinner = (Spinner)uiLayout.findViewById(R.id.comprobantes_filtro_cond_venta);

        final DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

        Calendar mesAtras = Calendar.getInstance();
        Calendar hoy = Calendar.getInstance();
        // Calendar.add rolls across years, so a day in March gives the same day in September of
        // the previous year.
        mesAtras.add(Calendar.MONTH, -6);
        startDateView.setText(startDate != null && !startDate.isEmpty() ? startDate : df.format(mesAtras.getTime()));
        endDateView.setText(endDate != null && !endDate.isEmpty() ? endDate : df.format(hoy.getTime()));
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Splits the dd/MM/yyyy text on '/', so day 5 and month 3 open the picker on day 5
                // of zero-based month 2; text in another shape throws from parseInt or from the
                // array index.
                String[] fechaInicioSplit = startDateView.getText().toString().split("/");
                int elDia = Integer.parseInt(fechaInicioSplit[0]);
                int elMes = Integer.parseInt(fechaInicioSplit[1]) - 1;
                int elYear = Integer.parseInt(fechaInicioSplit[2]);
                new DatePickerDialog(activity,date,elYear,elMes,elDia).show();
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] fechaFinSplit = endDateView.getText().toString().split("/");
                int elDia = Integer.parseInt(fechaFinSplit[0]);
                int elMes = Integer.parseInt(fechaFinSplit[1]) - 1;
                int elYear = Integer.parseInt(fechaFinSplit[2]);
                new DatePickerDialog(activity,date2,elYear,elMes,elDia).show();
            }
        });

        AppDatabase db = AppDatabase.getInstance(activity);
        Cursor condiciones = db.getConditions(codEmpresa);
        // Conditions are loaded synchronously from the database each time the dialog is created.
        ArrayList<GenericModel> conditions = GenericModel.fromCursor(condiciones,"condition");

        conditionAdapter = new OptionSpinnerAdapter(activity);
        conditionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Keys and values are taken from the same conditions list, and FILTRAR reads the key at
        // the spinner's selected position.
        conditionAdapter.addEntries(HelperApp.getKeys(conditions,false),HelperApp.getValues(conditions,false));
        conditionSpinner.setAdapter(conditionAdapter);

        dialog.show();

        return dialog;
    }

    /**
     * Formats the shared calendar as dd/MM/yyyy into the given view, so each callback calls it
     * right after setting the calendar.
     */
    private void updateLabel(TextView view) {
        final DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        view.setText(sdf.format(calendar.getTime()));
    }
}
