/*
 * Screen for querying a user's expenses by start and end date and time, cost center and provider,
 * and showing them merged with the user's locally stored pending expenses. The flow runs
 * consultExpenses, then the server call or a direct onResult with an empty array, then
 * LoadExpensesTask, then refreshList. LoadExpensesTask parses the server array, adds matching
 * "pending" rows of type "EXP" marked with state "3", and hands the list to gastos on the main
 * thread. onCreate must run first, because the task and the query read the spinner, its adapter
 * and the date and time fields it sets up. A local broadcast on "Gasto pendientes" reruns the
 * query while the screen is resumed. onExpenseSelected handles the per-expense options for detail,
 * delete, edit and send.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.GastoCardAdapter;
import adaptadores.OptionSpinnerAdapter;
import adaptadores.StringViewUtils;

import dialogs.ExpenseOptionDialog;
import dialogs.FilterDateTimePickerFragment;
import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ExpensesLoadTask;
import helper.ServiceDispatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import modelos.ExpenseModel;
import modelos.GenericModel;
import modelos.ProveedorModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioGastosConsultar extends AppCompatActivity implements FilterDateTimePickerFragment.FilterCallback, ServiceDispatcher.SearchCallback, ExpenseOptionDialog.OnExpenseSelectedListener {
    /**
     * Read from the "usuario" intent extra in onCreate, which immediately calls getPermisos on it,
     * so the extra must be present.
     */
    public UsuarioModel usuario;
    /**
     * Starts as the intent's "expenseModelArrayList" extra. LoadExpensesTask replaces it after
     * each query, and delete actions remove from it before refreshList redraws.
     */
    public ArrayList<ExpenseModel> gastos;
    public RecyclerView gastosRecycler;
    public ImageView fechaDesdeIcon;
    public TextView fechaDesdeLabel;
    public TextView fechaDesdeText;
    public ImageView horaDesdeIcon;
    public TextView horaDesdeText;
    public ImageView fechaHastaIcon;
    public TextView fechaHastaLabel;
    public TextView fechaHastaText;
    public ImageView horaHastaIcon;
    public TextView horaHastaText;
    /**
     * Shared wait dialog: consultExpenses replaces it for each query, and
     * LoadExpensesTask.onPreExecute dismisses it before showing its own.
     */
    public ProgressWaitDialog progressDialog;
    /**
     * Provider code sent as the "proveedor" query parameter. It is "-1" when the provider table is
     * empty and "0" after a cancelled provider pick.
     */
    public EditText proveedorCodeInput;
    public EditText proveedorInput;
    public OptionSpinnerAdapter centroCostoAdapter;
    public Spinner centroCostoSpinner;
    /**
     * Pending "EXP" rows for usuario, rebuilt on every LoadExpensesTask run.
     */
    public ArrayList<ExpenseModel> gastosPendientes = new ArrayList<>();
    public Toolbar toolbar;
    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the screen is in
     * the foreground.
     */
    public final PendingExpenseReceiver pendingReceiver = new PendingExpenseReceiver();
    /**
     * Set to this in onCreate. LoadExpensesTask uses it as the Context for its dialog and the
     * database.
     */
    public UsuarioGastosConsultar activity;

    /**
     * Rebuilds gastos from a server JSON array plus local pending rows off the main thread, then
     * redraws the list.
     */
    public final class LoadExpensesTask extends AsyncTask<JSONArray, Void, Void> {
        /**
         * The task's own loading dialog, separate from the activity's progressDialog field, and
         * dismissed in onPostExecute.
         */
        public ProgressWaitDialog progressDialog;
        /**
         * Filled on the background thread and only assigned to gastos in onPostExecute, so the
         * list the adapter shows changes on the main thread.
         */
        private ArrayList<ExpenseModel> loaded;

        private LoadExpensesTask() {
        }

        @Override
        protected final void onPreExecute() {
            // Closes the "obteniendo informacion" dialog left by consultExpenses. The field is not
            // cleared, so a later dismiss call targets the same dialog.
            if (UsuarioGastosConsultar.this.progressDialog != null) {
                UsuarioGastosConsultar.this.progressDialog.dismiss();
            }
            this.progressDialog = new ProgressWaitDialog(UsuarioGastosConsultar.this.activity, UsuarioGastosConsultar.this.getString(R.string.cargando_informacion), false);
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        }

        @Override
        protected final Void doInBackground(JSONArray... jSONArrays) {
            UsuarioGastosConsultar consultar = UsuarioGastosConsultar.this;
            ArrayList<ExpenseModel> list = new ArrayList<>();
            this.loaded = list;
            list.clear();
            // Each element is a string holding an object with "json" (a serialized ExpenseModel),
            // "id" and "estado". An element whose "json" is not valid JSON is skipped.
            for (int i = 0; i < jSONArrays[0].length(); i++) {
                ExpenseModel expenseModel = null;
                String id = "";
                String estado = "";
                try {
                    JSONObject jSONObject = new JSONObject(jSONArrays[0].getString(i));
                    if (HelperApp.isValidJson(jSONObject.getString("json"))) {
                        expenseModel = new com.google.gson.Gson().fromJson(jSONObject.getString("json"), ExpenseModel.class);
                        id = jSONObject.getString("id");
                        estado = jSONObject.getString("estado");
                    }
                } catch (JSONException e) {
                    // If "id" or "estado" is missing after the model was parsed, expenseModel
                    // stays set and the entry is still added with empty estado, and id empty or
                    // already read.
                    estado = "";
                    Log.i("SetPedidosOnDemand", "Error parseando JSON " + e.getMessage());
                }
                if (expenseModel != null) {
                    expenseModel.setEnable(estado);
                    expenseModel.id = id;
                    list.add(expenseModel);
                }
            }
            // Pending expenses stored locally for the current user
            AppDatabase instance = AppDatabase.getInstance(consultar.activity);
            // gastosPendientes is cleared here and replaced by userPending below. The same list is
            // then scanned when merging into the result.
            consultar.gastosPendientes.clear();
            GenericModel usuario = consultar.usuario;
            ArrayList<ExpenseModel> readModels = new ArrayList<>();
            ArrayList<ExpenseModel> userPending = new ArrayList<>();
            Cursor cursor = instance.getTableRows("pending");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Column 2 is the entry type and column 1 its JSON. Only "EXP" rows count, and
                    // only those whose user identificador matches usuario's are kept.
                    if (cursor.getString(2).equals("EXP")) {
                        ExpenseModel pendingModel;
                        if (cursor.getString(1) != null) {
                            pendingModel = new com.google.gson.Gson().fromJson(cursor.getString(1), ExpenseModel.class);
                        } else {
                            pendingModel = null;
                        }
                        if (pendingModel != null) {
                            // readModels holds at most one model per row, because it is cleared
                            // after each row, so the loop below checks just that model.
                            readModels.addAll(Arrays.asList(new ExpenseModel[]{pendingModel}));
                        }
                        for (int i2 = 0; i2 < readModels.size(); i2++) {
                            // Keeps a pending model only when its embedded usuario has the same
                            // identificador as the screen's usuario.
                            if (readModels.get(i2).usuario.getIdentificador().equals(usuario.getIdentificador())) {
                                userPending.add(readModels.get(i2));
                            }
                        }
                        readModels.clear();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            consultar.gastosPendientes = userPending;
            // Selected cost-center key, read from the spinner on the background thread. A key of
            // "-1" bypasses the center and date checks below.
            String key = consultar.centroCostoAdapter.getKey(consultar.centroCostoSpinner.getSelectedItemPosition());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date fechaDesde = null;
            Date fechaHasta;
            try {
                // getStartDateTime returns "yyyy-MM-dd+HH:mm:ss", so the '+' is turned back into a
                // space to match this parser's pattern.
                fechaDesde = simpleDateFormat.parse(consultar.getStartDateTime().replace("+", " "));
                fechaHasta = simpleDateFormat.parse(consultar.getEndDateTime().replace("+", " "));
            } catch (ParseException e) {
                Log.e("UsuarioGastoConsulta", "no se pudo obtener date de fecha ini y fin");
                e.printStackTrace();
                fechaHasta = null;
            }
            // A pending entry is matched to the server list only by equal date strings. Without a
            // match it is added as local-only (state "3"). With a match, deletePending is called,
            // and only when that returns 0 is the entry checked against the filters.
            for (int i2 = 0; consultar.gastosPendientes != null && i2 < consultar.gastosPendientes.size(); i2++) {
                if (fechaDesde != null && fechaHasta != null) {
                    String pendingDate = consultar.gastosPendientes.get(i2).date;
                    Iterator<ExpenseModel> it = list.iterator();
                    boolean enServidor = false;
                    while (it.hasNext()) {
                        if (it.next().date.equals(pendingDate)) {
                            enServidor = true;
                            break;
                        }
                    }
                    if (!enServidor) {
                        consultar.gastosPendientes.get(i2).setEnable("3");
                        list.add(consultar.gastosPendientes.get(i2));
                    } else if (instance.deletePending(consultar.gastosPendientes.get(i2).idinterno, "", "EXP", consultar.gastosPendientes.get(i2).getEnable(), false) == 0) {
                        try {
                            // fechaGasto must use the same "yyyy-MM-dd HH:mm:ss" pattern. A parse
                            // failure logs the error and drops the entry.
                            Date fechaGasto = simpleDateFormat.parse(consultar.gastosPendientes.get(i2).fechaGasto);
                            // The range check excludes the start and includes the end: with start
                            // 08:00 and end 18:00, a gasto at 08:00 is dropped and one at 18:00 is
                            // kept. The center must also equal key, unless key is "-1", which
                            // admits the entry regardless.
                            if ((consultar.gastosPendientes.get(i2).centroGastos.equals(key) && fechaDesde.compareTo(fechaGasto) < 0 && fechaHasta.compareTo(fechaGasto) >= 0) || key.equals("-1")) {
                                consultar.gastosPendientes.get(i2).setEnable("3");
                                list.add(consultar.gastosPendientes.get(i2));
                            }
                        } catch (ParseException e2) {
                            Log.e("UsuarioGastoConsulta", "no se pudieron compara fechas");
                            e2.printStackTrace();
                        }
                    }
                } else {
                    consultar.gastosPendientes.get(i2).setEnable("3");
                    list.add(consultar.gastosPendientes.get(i2));
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void voidR) {
            // After the activity is destroyed, the loaded list is discarded and its dialog is left
            // undismissed.
            if (!UsuarioGastosConsultar.this.isDestroyed()) {
                Dialog dialog = this.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                UsuarioGastosConsultar.this.gastos = this.loaded;
                UsuarioGastosConsultar.this.refreshList();
            }
        }
    }

    public final class PendingExpenseReceiver extends BroadcastReceiver {
        private PendingExpenseReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // An optional "msj" extra is shown in a dialog. In every case the query is then rerun
            // so the list reflects the changed pending rows.
            if (intent.hasExtra("msj")) {
                UsuarioGastosConsultar usuarioGastosConsultar = UsuarioGastosConsultar.this;
                HelperApp.createMessageDialog(usuarioGastosConsultar, intent.getStringExtra("msj"), "Confirmar", "");
            }
            UsuarioGastosConsultar.consultExpenses(UsuarioGastosConsultar.this);
        }
    }

    public static void consultExpenses(UsuarioGastosConsultar usuarioGastosConsultar) {
        // When offline, no request is made and onResult gets an empty array, so LoadExpensesTask
        // still lists local pending expenses.
        if (HelperApp.isOnline(usuarioGastosConsultar, true)) {
            if (usuarioGastosConsultar.progressDialog != null) {
                usuarioGastosConsultar.progressDialog.dismiss();
            }
            usuarioGastosConsultar.progressDialog = new ProgressWaitDialog(usuarioGastosConsultar, usuarioGastosConsultar.getString(R.string.obteniendo_informacion), true);
            usuarioGastosConsultar.progressDialog.setCancelable(true);
            usuarioGastosConsultar.progressDialog.show();
            ServiceDispatcher serviceDispatcher = new ServiceDispatcher(usuarioGastosConsultar);
            String idUsuario = usuarioGastosConsultar.usuario.getIdUsuario();
            String startDateTime = usuarioGastosConsultar.getStartDateTime();
            String endDateTime = usuarioGastosConsultar.getEndDateTime();
            String centroGasto = usuarioGastosConsultar.centroCostoAdapter.getKey(usuarioGastosConsultar.centroCostoSpinner.getSelectedItemPosition());
            String proveedor = usuarioGastosConsultar.proveedorCodeInput.getText().toString();
            String codigoempresa = usuarioGastosConsultar.usuario.getPermisos().codigoempresa;
            String authorization = HelperApp.getAuthorization(usuarioGastosConsultar);
            String server;
            try {
                // The server base URL is column 3 of the app-master "SERVER" row. It is empty when
                // that row is absent and "ocupado" if the lookup throws.
                Cursor cursor = AppDatabase.getInstance(serviceDispatcher).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    server = cursor.getString(3);
                } else {
                    server = "";
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                server = "ocupado";
            }
            // Values go into the query string unchanged. The dates already carry '+' between date
            // and time, the query-string form of a space.
            String url = String.format("%s%s?authorization=%s&usuario=%s&fecdesde=%s&fechasta=%s&centroGasto=%s&proveedor=%s&empresa=%s",
                    server, "/apph/consultar/gasto", authorization, idUsuario, startDateTime, endDateTime, centroGasto, proveedor, codigoempresa);
            try {
                // Passes the URL and the "POST" method as the task's two string parameters.
                new ExpensesLoadTask(serviceDispatcher, usuarioGastosConsultar).execute(new String[]{url, "POST"});
            } catch (Exception e) {
                // If starting the task throws, the screen falls back to the same empty-result path
                // used when offline.
                usuarioGastosConsultar.onResult("btConsultarGasto_onClick", new JSONArray());
            }
            return;
        }
        usuarioGastosConsultar.onResult("btConsultarGasto_onClick", new JSONArray());
    }

    public final String getEndDateTime() {
        // Joins the "dd/MM/yyyy" date text and "HH:mm" time text, then appends seconds, so a time
        // of 14:30 becomes 14:30:00. The result is converted to "yyyy-MM-dd+HH:mm:ss" for the
        // query URL and for LoadExpensesTask's date parsing.
        return HelperApp.convertDate(this.fechaHastaText.getText().toString() + " " + this.horaHastaText.getText().toString() + ":00", "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd+HH:mm:ss");
    }

    /**
     * Same as getEndDateTime, but for the start fields fechaDesdeText and horaDesdeText.
     */
    public final String getStartDateTime() {
        // Both texts must keep the formats onCreate and the pickers write, or convertDate gets a
        // string that does not match "dd/MM/yyyy HH:mm:ss".
        return HelperApp.convertDate(this.fechaDesdeText.getText().toString() + " " + this.horaDesdeText.getText().toString() + ":00", "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd+HH:mm:ss");
    }

    public static void showDatePicker(UsuarioGastosConsultar usuarioGastosConsultar, String filtro) {
        FragmentManager fragmentManager = usuarioGastosConsultar.getFragmentManager();
        FilterDateTimePickerFragment filterDateTimePickerFragment = new FilterDateTimePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("date", true);
        // The "filtro" tag comes back as filtro in onFilterSelected to pick which field gets filled.
        bundle.putString("filtro", filtro);
        // 2592000000 ms is 30 × 24 × 60 × 60 × 1000, i.e. 30 days, passed to the picker under
        // "dias". It is set only for date pickers.
        bundle.putLong("dias", 2592000000L);
        filterDateTimePickerFragment.setArguments(bundle);
        filterDateTimePickerFragment.show(fragmentManager, "");
    }

    public static void showTimePicker(UsuarioGastosConsultar usuarioGastosConsultar, String filtro) {
        FragmentManager fragmentManager = usuarioGastosConsultar.getFragmentManager();
        FilterDateTimePickerFragment filterDateTimePickerFragment = new FilterDateTimePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("date", false);
        // "date" false asks the same fragment for a time, with no "dias" value.
        bundle.putString("filtro", filtro);
        filterDateTimePickerFragment.setArguments(bundle);
        filterDateTimePickerFragment.show(fragmentManager, "");
    }

    @Override
    public final void onFilterSelected(String valor, String filtro) {
        // Maps the tag sent back by the picker to a field index. Any unknown tag gets 65535 and
        // hits the default branch, so the value is ignored.
        char c;
        switch (filtro) {
            case "tvDateValue":
                c = 1;
                break;
            case "tvDateValueFin":
                c = 2;
                break;
            case "tvHourValueFin":
                c = 3;
                break;
            case "tvHoraValue":
                c = 0;
                break;
            default:
                c = 65535;
                break;
        }
        switch (c) {
            case 0:
                // valor is written as given. It must be "HH:mm" for times and "dd/MM/yyyy" for
                // dates for getStartDateTime and getEndDateTime to convert it.
                this.horaDesdeText.setText(valor);
                return;
            case 1:
                this.fechaDesdeText.setText(valor);
                return;
            case 2:
                this.fechaHastaText.setText(valor);
                return;
            case 3:
                this.horaHastaText.setText(valor);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String nombreProveedor;
        String codigoProveedor;
        super.onActivityResult(requestCode, resultCode, intent);
        // 5555 matches the request started from proveedorInput's click listener.
        if (requestCode == 5555) {
            if (resultCode == RESULT_OK) {
                // The Proveedores screen returns a ProveedorModel under "proveedores". The intent
                // is only read on RESULT_OK, so a cancelled pick does not touch it.
                ProveedorModel proveedorModel = (ProveedorModel) intent.getParcelableExtra("proveedores");
                nombreProveedor = proveedorModel.getName();
                codigoProveedor = proveedorModel.getIdentificador();
            } else {
                // Any non-OK result resets the pick to code "0" with an empty name rather than
                // keeping the previous provider.
                codigoProveedor = "0";
                nombreProveedor = "";
            }
            this.proveedorInput.setText(nombreProveedor);
            // proveedorCodeInput holds the provider code sent as "proveedor" in consultExpenses, and
            // proveedorInput holds only the displayed name.
            this.proveedorCodeInput.setText(codigoProveedor);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_usuario_gastos_consultar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        toolbar.setTitle("Consultar Gastos");
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        this.toolbar.setNavigationOnClickListener(new CloseGastosClickListener(this));
        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.activity = this;
        Intent intent = getIntent();
        this.usuario = (UsuarioModel) intent.getParcelableExtra("usuario");
        String codigoEmpresa = this.usuario.getPermisos().codigoempresa;
        AppDatabase instance = AppDatabase.getInstance(this);
        SQLiteDatabase readableDatabase = instance.getReadableDatabase();
        // When the "CENCOSCOMPARTIR" config is enabled for the company, every cost center is
        // listed. Otherwise the query is limited to rows whose empresa equals the company code.
        boolean isConfigEnabled = instance.isConfigEnabled("CENCOSCOMPARTIR", codigoEmpresa);
        // Each row comes back as _id and data columns and is turned into GenericModels tagged
        // "CentroCosto".
        ArrayList<GenericModel> list = GenericModel.fromCursor(readableDatabase.rawQuery(new StringBuilder("SELECT CentroCostoID as _id, CentroCostoData as data from CentroCosto")
                .append(isConfigEnabled ? "" : StringViewUtils.concat(" WHERE empresa=", codigoEmpresa)).toString(), new String[0]), "CentroCosto");
        this.centroCostoAdapter = new OptionSpinnerAdapter(this);
        this.centroCostoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter's keys become the "centroGasto" parameter and LoadExpensesTask's key, and
        // its values are shown in the spinner.
        this.centroCostoAdapter.addEntries(HelperApp.getKeys(list, true), HelperApp.getValues(list, true));
        ((Button) findViewById(R.id.btnconsultar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The consult button runs the same query path as the pending-expense broadcast.
                UsuarioGastosConsultar.consultExpenses(UsuarioGastosConsultar.this);
            }
        });
        this.proveedorCodeInput = (EditText) findViewById(R.id.etproveedorcode);
        this.proveedorInput = (EditText) findViewById(R.id.etproveedor);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_proveedor);
        // With no provider rows, the provider field is hidden and the code is set to "-1".
        Cursor proveedoresCursor = AppDatabase.getInstance(getApplicationContext()).getTableRows("proveedores");
        // Only the row count matters here, so the cursor is closed right after counting.
        int proveedoresCount = proveedoresCursor.getCount();
        proveedoresCursor.close();
        if (proveedoresCount == 0) {
            linearLayout.setVisibility(View.GONE);
            this.proveedorCodeInput.setText("-1");
        }
        this.proveedorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UsuarioGastosConsultar consultar = UsuarioGastosConsultar.this;
                Intent proveedoresIntent = new Intent(consultar, Proveedores.class);
                proveedoresIntent.putExtra("usuario", consultar.usuario);
                consultar.startActivityForResult(proveedoresIntent, 5555);
            }
        });
        findViewById(R.id.li).requestFocus();
        this.fechaDesdeIcon = (ImageView) findViewById(R.id.ivDate);
        this.fechaDesdeLabel = (TextView) findViewById(R.id.tvDate);
        this.fechaDesdeText = (TextView) findViewById(R.id.tvDateValue);
        this.horaDesdeIcon = (ImageView) findViewById(R.id.ivHour);
        this.horaDesdeText = (TextView) findViewById(R.id.tvHourValue);
        // Start and end dates both default to today in "dd/MM/yyyy", the format getStartDateTime
        // and getEndDateTime parse. The hour fields keep whatever the layout gives them.
        this.fechaDesdeText.setText(new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()));
        this.fechaHastaIcon = (ImageView) findViewById(R.id.ivDateFin);
        this.fechaHastaLabel = (TextView) findViewById(R.id.tvDateFin);
        this.fechaHastaText = (TextView) findViewById(R.id.tvDateValueFin);
        this.horaHastaIcon = (ImageView) findViewById(R.id.ivHourFin);
        this.horaHastaText = (TextView) findViewById(R.id.tvHourValueFin);
        this.fechaHastaText.setText(new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()));
        this.centroCostoSpinner = (Spinner) findViewById(R.id.spinnerCentroDeCosto);
        this.centroCostoSpinner.setAdapter(this.centroCostoAdapter);
        // The icon, label and value of each date open the same picker with the same tag, and each
        // time's icon and value do likewise.
        this.fechaDesdeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UsuarioGastosConsultar.showDatePicker(UsuarioGastosConsultar.this, "tvDateValue");
            }
        });
        this.fechaDesdeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UsuarioGastosConsultar.showDatePicker(UsuarioGastosConsultar.this, "tvDateValue");
            }
        });
        this.fechaDesdeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UsuarioGastosConsultar.showDatePicker(UsuarioGastosConsultar.this, "tvDateValue");
            }
        });
        this.horaDesdeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // "tvHoraValue" is the tag onFilterSelected maps to horaDesdeText, not the view id name.
                UsuarioGastosConsultar.showTimePicker(UsuarioGastosConsultar.this, "tvHoraValue");
            }
        });
        this.horaDesdeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UsuarioGastosConsultar.showTimePicker(UsuarioGastosConsultar.this, "tvHoraValue");
            }
        });
        this.fechaHastaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UsuarioGastosConsultar.showDatePicker(UsuarioGastosConsultar.this, "tvDateValueFin");
            }
        });
        this.fechaHastaLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UsuarioGastosConsultar.showDatePicker(UsuarioGastosConsultar.this, "tvDateValueFin");
            }
        });
        this.fechaHastaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UsuarioGastosConsultar.showDatePicker(UsuarioGastosConsultar.this, "tvDateValueFin");
            }
        });
        this.horaHastaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UsuarioGastosConsultar.showTimePicker(UsuarioGastosConsultar.this, "tvHourValueFin");
            }
        });
        this.horaHastaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UsuarioGastosConsultar.showTimePicker(UsuarioGastosConsultar.this, "tvHourValueFin");
            }
        });
        // No adapter is attached in onCreate, so this list is not drawn until refreshList runs
        // after the first query.
        this.gastos = intent.getParcelableArrayListExtra("expenseModelArrayList");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        this.gastosRecycler = recyclerView;
        recyclerView.setHasFixedSize(true);
        this.gastosRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // The touch listener gets EmptyItemListener, so taps and flings handled through it have no
        // effect here.
        this.gastosRecycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), this.gastosRecycler, new EmptyItemListener()));
    }

    @Override
    public final void onExpenseSelected(String opcion, ExpenseModel expenseModel) {
        char c;
        // Maps the option text from ExpenseOptionDialog to a branch index. Unknown text gets 65535
        // and does nothing.
        switch (opcion) {
            case "Borrar":
                c = 1;
                break;
            case "Detalle":
                c = 0;
                break;
            case "Enviar":
                c = 3;
                break;
            case "Editar":
                c = 2;
                break;
            default:
                c = 65535;
                break;
        }
        switch (c) {
            case 0:
                View inflate = LayoutInflater.from(this).inflate(R.layout.detalle_gastos, null);
                // imageGasto holds encoded image bytes, decoded straight into a bitmap. With no
                // bytes, the image view keeps its layout default.
                byte[] bArr = expenseModel.imageGasto;
                if (bArr != null) {
                    ((ImageView) inflate.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeByteArray(bArr, 0, bArr.length));
                }
                // HelperApp turns the stored codes for provider, payment form, receipt type, cost
                // center and VAT rate into display text. Null amounts and comments are shown as
                // empty strings.
                HelperApp helperApp = new HelperApp(this);
                ((TextView) inflate.findViewById(R.id.vproveedor)).setText(helperApp.getProveedorDescription(expenseModel.proveedor));
                ((TextView) inflate.findViewById(R.id.vformapago)).setText(helperApp.getFormaPagoDescription(expenseModel.formaPago));
                ((TextView) inflate.findViewById(R.id.vcomprobante)).setText(helperApp.getComprobanteDescription(expenseModel.tipoComprobante));
                ((TextView) inflate.findViewById(R.id.vnrocomprobante)).setText(expenseModel.nroComprobante);
                TextView textView = (TextView) inflate.findViewById(R.id.vcomentario);
                String comentario = expenseModel.comment;
                if (comentario == null) {
                    comentario = "";
                }
                textView.setText(comentario);
                ((TextView) inflate.findViewById(R.id.vcentrogasto)).setText(helperApp.getCentroGastoDescription(expenseModel.centroGastos, this.usuario.getPermisos().codigoempresa));
                TextView textView2 = (TextView) inflate.findViewById(R.id.vimportenetosiniva);
                String importeNetoSinIva = expenseModel.importeNetoSinIva;
                if (importeNetoSinIva == null) {
                    importeNetoSinIva = "";
                }
                textView2.setText(importeNetoSinIva);
                TextView textView3 = (TextView) inflate.findViewById(R.id.valicuotaiva);
                textView3.setText(helperApp.getAlicuotaDescription(expenseModel.alicuotaDelIva == null ? "" : expenseModel.alicuotaDelIva));
                TextView textView4 = (TextView) inflate.findViewById(R.id.vimporteiva);
                String importeDelIva = expenseModel.importeDelIva;
                if (importeDelIva == null) {
                    importeDelIva = "";
                }
                textView4.setText(importeDelIva);
                TextView textView5 = (TextView) inflate.findViewById(R.id.vimportenogravado);
                String importeNoGravado = expenseModel.importeNoGravado;
                if (importeNoGravado == null) {
                    importeNoGravado = "";
                }
                textView5.setText(importeNoGravado);
                ((TextView) inflate.findViewById(R.id.vtotal)).setText(expenseModel.monto);
                ((TextView) inflate.findViewById(R.id.vfechagasto)).setText(expenseModel.fechaGasto);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(inflate).setTitle("DETALLES DEL GASTO").setPositiveButton("Ok", new DialogDismissListener());
                AlertDialog create = builder.create();
                create.show();
                TextView textView6 = (TextView) create.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                textView6.setTypeface(Typeface.DEFAULT);
                return;
            case 1:
                // Expenses with state "3" exist only locally as pending entries
                if (expenseModel.getEnable().equals("3")) {
                    // A local-only entry is removed from the "pending" table, with true as the
                    // final flag, unlike the merge in LoadExpensesTask.
                    int deletePending = AppDatabase.getInstance(getBaseContext()).deletePending(expenseModel.idinterno, "", "EXP", expenseModel.getEnable(), true);
                    // The notification id comes from nroGasto, and the title uses
                    // "(XXXX-XXXXXXXX)" when the expense has no number yet.
                    int notificationId = HelperApp.getNotificationId(expenseModel.nroGasto);
                    Object[] objArr = new Object[1];
                    String nroGasto = expenseModel.nroGasto;
                    objArr[0] = nroGasto == null ? "(XXXX-XXXXXXXX)" : nroGasto;
                    String format = String.format("Gasto | %s", objArr);
                    // A positive count means rows were deleted: a green "Borrado" notification is
                    // shown and the expense leaves gastos. Otherwise a red error notification is
                    // shown and the entry stays listed.
                    if (deletePending > 0) {
                        HelperApp.showNotification(getApplicationContext(), format, String.format("%s | Borrado", expenseModel.date), notificationId, R.color.noti_verde, false, expenseModel.date, "EXP", "Borrar", expenseModel.getEnable(), -1, "", "", "", null, expenseModel);
                        this.gastos.remove(expenseModel);
                    } else {
                        HelperApp.showNotification(getApplicationContext(), format, String.format("%s | Error al borrar", expenseModel.date), notificationId, R.color.noti_rojo, false, expenseModel.date, "EXP", "Borrar", expenseModel.getEnable(), -1, "", "", "", null, expenseModel);
                    }
                    // The list is redrawn in both outcomes.
                    refreshList();
                    return;
                }
                // Entries known to the server go through sendExpense and leave the list at
                // once.
                String jsonBorrar = new com.google.gson.Gson().toJson(expenseModel);
                // The expense is serialized with Gson and handed to sendExpense with the "Borrar"
                // action and -1 as the last argument.
                new ServiceDispatcher(this).sendExpense(expenseModel, "Borrar", jsonBorrar, -1);
                this.gastos.remove(expenseModel);
                refreshList();
                return;
            case 2:
                // Edit opens UsuarioGastosGenerar with the user, the expense, this layout id as
                // "from", its current state as "enable" and "Editar" as mode.
                Intent intent = new Intent(this, UsuarioGastosGenerar.class);
                intent.putExtra("usuario", this.usuario);
                intent.putExtra("gasto", expenseModel);
                intent.putExtra("from", R.layout.activity_usuario_gastos_consultar);
                intent.putExtra("enable", expenseModel.getEnable());
                intent.putExtra("mode", "Editar");
                startActivity(intent);
                return;
            case 3:
                // Sending requires a connection. Offline, only a toast is shown and nothing is
                // queued here.
                if (HelperApp.isOnline(this, true)) {
                    String jsonEnviar = new com.google.gson.Gson().toJson(expenseModel);
                    new ServiceDispatcher(this).sendExpense(expenseModel, "Enviar", jsonEnviar, -1);
                    return;
                }
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // After this, "Gasto pendientes" broadcasts are missed until onResume registers again, so
        // a returning user must query again to see changes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.pendingReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The receiver only hears broadcasts sent through LocalBroadcastManager with this exact
        // action string.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.pendingReceiver, new IntentFilter("Gasto pendientes"));
    }

    /**
     * Builds a new adapter over the current gastos each time rather than notifying the old one.
     */
    public final void refreshList() {
        // The view and its layout manager are fetched and set again on each call, so the method
        // works even before onCreate has attached an adapter.
        this.gastosRecycler = (RecyclerView) findViewById(R.id.reciclador);
        this.gastosRecycler.setHasFixedSize(true);
        this.gastosRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        RecyclerView recyclerView = this.gastosRecycler;
        GastoCardAdapter gastoCardAdapter = new GastoCardAdapter(this, this.gastos);
        recyclerView.setLayoutFrozen(false);
        // swapAdapter with true removes and recycles the old item views, so no stale cards stay
        // after gastos shrinks.
        recyclerView.swapAdapter(gastoCardAdapter, true);
        recyclerView.requestLayout();
    }

    @Override
    public final void onResult(String msj, JSONArray jSONArray) {
        // Each result, empty or not, starts a new task that rebuilds gastos.
        new LoadExpensesTask().execute(new JSONArray[]{jSONArray});
    }
}
