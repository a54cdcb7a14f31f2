/*
 * Shows a client's account summaries (compresumen rows), their totals, and a debt balance built
 * from the client's comprobantes. syncComprobantes starts a SyncTask. When asked to, the task
 * first pulls comprobantes and summaries from the server into SQLite. It then reads them back into
 * allResumenes and displayedResumenes and computes the totals, and onPostExecute hands the list to
 * refreshList and the totals to the summary views. Date and empresa filters narrow
 * displayedResumenes. Their codes are kept in activeFilters, and the previous* fields let
 * removeLastFilter step back one filter. The sort buttons reorder displayedResumenes in place and
 * rebuild the adapter each time.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.ComprobantesAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import dialogs.DialogCancelListener;
import dialogs.FilterDialog;
import dialogs.FilterDialog2;
import dialogs.ProgressWaitDialog;


import filters.FilterGroup;

import helper.AppDatabase;
import helper.HelperApp;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.ComprobanteResumenModel;
import modelos.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the floating filter and sort buttons, date results from FilterDialog2
 * through onFilterApplied and onFilterCancelled, and row taps from ComprobantesAdapter through
 * onComprobanteSelected.
 */
public class EclientesCuentaCorrienteResumen extends BaseActivity
        implements View.OnClickListener, FilterDialog2.FilterListener, ComprobantesAdapter.ComprobanteListener {
    /**
     * Each sort toggle picks the descending branch when true and is flipped after every click.
     * Dates therefore start newest-first, while importe and nombre start ascending because those
     * two flags begin false.
     */
    public boolean dateSortToggle = true;
    public boolean importeSortToggle;
    public boolean nombreSortToggle;

    /**
     * The comparators keep no state, so one static instance of each is reused for every sort
     * click.
     */
    public static final DateDescComparator dateDescComparator = new DateDescComparator();
    public static final DateAscComparator dateAscComparator = new DateAscComparator();
    public static final ImporteDescComparator importeDescComparator = new ImporteDescComparator();
    public static final ImporteAscComparator importeAscComparator = new ImporteAscComparator();
    public static final NombreDescComparator nombreDescComparator = new NombreDescComparator();
    public static final NombreAscComparator nombreAscComparator = new NombreAscComparator();

    public boolean alphaSortToggle;
    /**
     * Set by removeLastFilter so that the next updateFilterUi call hides quitarUltimoView.
     * updateFilterUi clears it again at its end, so it affects a single call.
     */
    public boolean skipEstadoUpdate = false;

    public SyncTask syncTask;
    /**
     * Full list from the last SyncTask run. displayedResumenes is set to this same list object
     * whenever nothing is filtered, so an in-place sort then reorders both.
     */
    public ArrayList<ComprobanteResumenModel> allResumenes;

    /**
     * Static, so it is shared by every instance. Each onResume deletes the files listed here and
     * then starts an empty list.
     */
    public static ArrayList tempFiles;

    public RecyclerView recyclerView;
    public ComprobantesAdapter adapter;
    public ArrayList<ComprobanteResumenModel> displayedResumenes = new ArrayList<>();
    public ClienteModel cliente;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton sortAlphaButton;
    public FloatingActionButton sortNumericButton;
    public FloatingActionButton filterFechaButton;
    public FloatingActionButton filterVencimientoButton;
    public FloatingActionButton filterEmpresasButton;
    public FloatingActionButton clearFiltersButton;
    public FloatingActionButton removeLastFilterButton;

    /**
     * The range most recently chosen for either date filter. refreshList filters on it, and it
     * stays empty ("") while no date filter is set.
     */
    public String selectedFechaDesde;
    public String selectedFechaHasta;
    /**
     * Applied range for the issue-date filter (code "1"). The filter popup and the preview intent
     * read it; it is empty when that filter is off.
     */
    public String fechaDesdeFiltro;
    public String fechaHastaFiltro;
    /**
     * Applied range for the due-date filter (code "2"), copied from selectedFecha* by
     * applyFechaFilter when its flag is false.
     */
    public String vencDesdeFiltro;
    public String vencHastaFiltro;
    public String clienteSuffix;
    /**
     * The range that was active before the latest onFilterApplied call. removeLastFilter reapplies
     * it, and an empty value there means there is no earlier range to go back to.
     */
    public String previousFechaDesde;
    public String previousFechaHasta;
    /**
     * Filter codes in the order they were applied: "1" issue date, "2" due date, "3" empresas and
     * resúmenes. Each code is added only if missing, so it appears at most once.
     */
    public ArrayList<String> activeFilters;
    /**
     * Rebuilt by every refreshList from the rows currently displayed, upper-cased and
     * deduplicated, and passed to FilterDialog as the available choices.
     */
    public ArrayList empresasList;
    public ArrayList comprobantesList;
    /**
     * Maps each upper-cased empresa, in first-seen order, to the distinct upper-cased resumen
     * names found under it.
     */
    public LinkedHashMap<String, ArrayList<String>> empresaComprobantesMap;
    /**
     * Current empresa and resumen selection and their and-mode flags. Each is replaced by
     * applyEmpresasFilter and reset to empty or false by either clear method.
     */
    public List<String> empresasFilter;
    public List<String> comprobantesFilter;
    public boolean empresasAndMode = false;
    public boolean comprobantesAndMode = false;
    /**
     * The selection that applyEmpresasFilter replaced last. removeLastFilter reapplies it when
     * code "3" is the latest filter.
     */
    public ArrayList previousEmpresasFilter;
    public ArrayList previousComprobantesFilter;

    public FloatingActionButton sortImporteButton;
    public MenuItem syncMenuItem;
    public MenuItem sortMenuItem;
    public MenuItem filterMenuItem;
    public Menu optionsMenu;
    public FloatingActionButton sortComprobanteButton;
    public TextView saldoText;
    public TextView compDeudaText;
    public TextView compDeudaVenText;
    public Currency currency;
    public TextView vencidosText;
    public TextView importeText;
    public TextView importeVencidoText;
    public TextView estadoText;
    public TextView quitarFiltrosView;
    public TextView quitarUltimoView;

    public com.google.android.material.floatingactionbutton.FloatingActionButton previewButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets keep free rotation.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The client must come in the "cliente" extra, because the suffix, the SQL arguments and
        // both server URLs dereference it.
        this.cliente = this.getIntent().getParcelableExtra("cliente");

        // The account-balance block stays hidden until SyncTask reports at least one comprobante.
        this.findViewById(R.id.li_resumen).setVisibility(View.VISIBLE);
        this.findViewById(R.id.li_ctacte).setVisibility(View.GONE);

        this.vencidosText = this.findViewById(R.id.resumen_vencidos_val);
        this.importeText = this.findViewById(R.id.resumen_importe_val);
        this.importeVencidoText = this.findViewById(R.id.resumen_importe_vencido_val);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        this.setSupportActionBar(toolbar);

        this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        this.toolbar.setNavigationOnClickListener(new FinishOnClickListener(this));
        this.alphaSortToggle = true;
        this.fechaDesdeFiltro = "";
        this.fechaHastaFiltro = "";
        this.vencDesdeFiltro = "";
        this.vencHastaFiltro = "";
        this.selectedFechaDesde = "";
        this.selectedFechaHasta = "";
        this.previousFechaDesde = "";
        this.previousFechaHasta = "";
        this.empresasFilter = new ArrayList<>();
        this.comprobantesFilter = new ArrayList<>();
        this.previousEmpresasFilter = new ArrayList<>();
        this.previousComprobantesFilter = new ArrayList<>();
        this.activeFilters = new ArrayList<>();

        // Produces the " | Cliente: …" text that follows the count in estadoText whenever no
        // filter is marked active.
        StringBuilder clienteSuffix = new StringBuilder(" | Cliente: ");
        UiHelpers.appendClient(this.cliente, clienteSuffix, " | ");
        this.clienteSuffix = StringViewUtils.appendClientName(this.cliente, clienteSuffix);
        this.currency = HelperApp.getCurrency(this);
        AppDatabase db = AppDatabase.getInstance(this);
        // When the empresa's config is shared, appconfig rows match whatever empresa they name;
        // otherwise the row's empresa must equal the user's empresa code.
        boolean isConfigShared = db.isConfigShared(this.usuario.getPermisos().codigoempresa);
        // Each appconfig row holds a JSON object in column 1. A row that fails to parse is logged
        // and the scan moves on to the next row.
        Cursor cursor = db.getTableRows("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    JSONObject json = new JSONObject(cursor.getString(1));
                    if (json.getString("campo").equals("DEUDACOMPPDF") && (isConfigShared || json.getString("empresa").equals(this.usuario.getPermisos().codigoempresa)))
                        json.getString("valor");
                    if (json.getString("campo").equals("COMPROBONLINE") && (isConfigShared || json.getString("empresa").equals(this.usuario.getPermisos().codigoempresa)))
                        json.getInt("valor");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        this.previewButton = this.findViewById(R.id.fabNext);
        this.saldoText = this.findViewById(R.id.saldo_val);
        this.compDeudaText = this.findViewById(R.id.compadeud_val);
        this.compDeudaVenText = this.findViewById(R.id.compadeudven_val);
        this.actionMenu = this.findViewById(R.id.action_menu);
        this.estadoText = this.findViewById(R.id.estado);
        this.sortAlphaButton = this.findViewById(R.id.sort_alphabetic);
        this.sortNumericButton = this.findViewById(R.id.sort_numeric);
        this.filterFechaButton = this.findViewById(R.id.filter);
        this.filterVencimientoButton = this.findViewById(R.id.filter2);
        this.filterEmpresasButton = this.findViewById(R.id.filter3);
        // The empresa filter button is forced visible, while the vencimiento filter, the
        // descending variants, the numeric sort and the stock button are hidden. The date sort
        // shown here is the alphabetic button relabelled.
        this.filterEmpresasButton.setVisibility(View.VISIBLE);
        this.clearFiltersButton = this.findViewById(R.id.filter4);
        this.removeLastFilterButton = this.findViewById(R.id.filter6);
        FloatingActionButton sortStockButton = this.findViewById(R.id.filter_stock);
        this.sortImporteButton = this.findViewById(R.id.sort_importe);
        this.sortComprobanteButton = this.findViewById(R.id.sort_comprobante);
        this.filterFechaButton.setLabelText("Filtrar por FecDesc");

        this.sortComprobanteButton.setLabelText("Ordernar por Nombre");
        this.filterEmpresasButton.setLabelText("Filtrar por empresas y resúmenes");
        sortStockButton.setVisibility(View.GONE);
        this.removeLastFilterButton.setVisibility(View.GONE);
        this.sortImporteButton.setVisibility(View.VISIBLE);
        this.sortComprobanteButton.setVisibility(View.VISIBLE);
        this.findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        this.findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        FloatingActionButton alphabeticDesc = this.findViewById(R.id.sort_alphabeticDesc);
        alphabeticDesc.setLabelVisibility(View.GONE);
        FloatingActionButton numericDescButton = this.findViewById(R.id.sort_numericDesc);
        numericDescButton.setLabelVisibility(View.GONE);
        this.sortAlphaButton.setColorNormalResId(R.color.colorPrimary);
        this.sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
        this.sortNumericButton.setVisibility(View.GONE);
        this.sortNumericButton.setLabelVisibility(View.GONE);

        this.filterVencimientoButton.setVisibility(View.GONE);
        this.filterVencimientoButton.setLabelVisibility(View.GONE);

        // This activity is the single click listener for all these buttons; onClick tells them
        // apart by view id.
        this.sortAlphaButton.setOnClickListener(this);
        this.filterFechaButton.setOnClickListener(this);
        this.filterVencimientoButton.setOnClickListener(this);
        this.filterEmpresasButton.setOnClickListener(this);
        this.clearFiltersButton.setOnClickListener(this);
        this.removeLastFilterButton.setOnClickListener(this);
        this.sortImporteButton.setOnClickListener(this);
        this.sortComprobanteButton.setOnClickListener(this);

        // Dialog para mostrar filtros activos
        this.estadoText.setOnClickListener(v -> {
            if (this.activeFilters.size() > 0) {
                // Build grouped filters structure
                ArrayList<FilterGroup> filterGroups = new ArrayList<>();

                for (String filter : this.activeFilters) {
                    switch (filter) {
                        case "1":
                            // Add date filter group
                            String datePattern = fechaDesdeFiltro.contains(":") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
                            String formattedDateDesde = HelperApp.convertDate(fechaDesdeFiltro, datePattern, "dd/MM/yyyy");
                            String formattedDateHasta = HelperApp.convertDate(fechaHastaFiltro, datePattern, "dd/MM/yyyy");
                            String fechaRange = formattedDateDesde + " - " + formattedDateHasta;
                            ArrayList<String> fechaValues = new ArrayList<>();
                            fechaValues.add(fechaRange);
                            AppUtils.addPairToList("Fecha", fechaValues, filterGroups);
                            break;

                        case "2":
                            // Add venc. date filter group
                            String vencPattern = vencDesdeFiltro.contains(":") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
                            String formattedVencDesde = HelperApp.convertDate(vencDesdeFiltro, vencPattern, "dd/MM/yyyy");
                            String formattedVencHasta = HelperApp.convertDate(vencHastaFiltro, vencPattern, "dd/MM/yyyy");
                            String vencRange = formattedVencDesde + " - " + formattedVencHasta;
                            ArrayList<String> vencValues = new ArrayList<>();
                            vencValues.add(vencRange);
                            AppUtils.addPairToList("Fecha venciminto", vencValues, filterGroups);
                            break;

                        // Code "3" can add up to two groups, one for each non-empty list, so a
                        // selection with empresas but no resúmenes shows only the Empresas group.
                        case "3":
                            // Add empresas and comprobantes filters
                            if (empresasFilter.size() > 0)
                                filterGroups.add(new FilterGroup("Empresas", this.empresasFilter));
                            if (comprobantesFilter.size() > 0)
                                filterGroups.add(new FilterGroup("Comprobantes", this.comprobantesFilter));
                            break;
                    }
                }

                // Show grouped dialog
                HelperApp.buildFilterPopup(this, this.estadoText, filterGroups).show();
            }
        });

        // Boton para quitar filtros
        this.quitarFiltrosView = this.findViewById(R.id.quitarfiltros);
        this.quitarFiltrosView.setOnClickListener(v -> {
            // clearAllFilters removes code "3"; onFilterCancelled(false) then removes "2" and
            // resets the date fields, and code "1" is removed last.
            clearAllFilters();
            this.onFilterCancelled(false);
            this.activeFilters.remove("1");
        });

        // Boton para quitar el ultimo filtro
        this.quitarUltimoView = this.findViewById(R.id.quitaultimo);
        // Undoes only the most recent filter; see removeLastFilter.
        this.quitarUltimoView.setOnClickListener(v -> removeLastFilter());
        // When the floating menu opens, its remove-last button mirrors quitarUltimoView. When it
        // closes, the toolbar items return and the whole menu is hidden until the filter or sort
        // toolbar item shows it again.
        this.actionMenu.setOnMenuToggleListener(opened -> {
            if (opened)
                if (quitarUltimoView.getVisibility() == View.GONE)
                    removeLastFilterButton.setVisibility(View.GONE);
                else
                    removeLastFilterButton.setVisibility(View.VISIBLE);
            else {
                this.setMenuItemsVisible(true);
                this.actionMenu.setVisibility(View.GONE);
            }
        });

        this.sortAlphaButton.setLabelText("Ordenar por FecDesc");

        // Boton para mostrar preview de comprobante resumen
        previewButton.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ComprobantesResumenesPreview.class);
            intent.putParcelableArrayListExtra("comprobantes resumen", displayedResumenes);
            intent.putExtra("cliente", cliente);
            intent.putExtra("usuario", usuario);
            intent.putExtra("fechadesde", fechaDesdeFiltro);
            intent.putExtra("fechahasta", fechaHastaFiltro);
            intent.putExtra("resumen_vencidos_val", vencidosText.getText().toString());
            intent.putExtra("resumen_importe_val", importeText.getText().toString());
            intent.putExtra("resumen_importe_vencido_val", importeVencidoText.getText().toString());
            intent.putExtra("deuda", saldoText.getText().toString());
            intent.putExtra("cantdeuda", compDeudaText.getText().toString());
            intent.putExtra("cantdeudaven", compDeudaVenText.getText().toString());
            intent.putExtra("activo", estadoText.getText().toString().contains("Activo"));
            startActivity(intent);
        });

        this.recyclerView = this.findViewById(R.id.reciclador);
        this.recyclerView.setHasFixedSize(true);
        // Keeps the floating menu out of the way while scrolling: any downward scroll, or an
        // upward one while it is shown, hides and closes it, and it reappears once scrolling goes
        // idle.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    actionMenu.showMenuButton(true);

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // Operator precedence groups this as dy > 0 || (dy < 0 && shown).
                if (dy > 0 || dy < 0 && actionMenu.isShown())
                    actionMenu.hideMenuButton(true);

                actionMenu.close(true);
            }
        });
        new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The first load reads only the local database; the server is contacted only from the sync
        // toolbar item.
        this.syncComprobantes(false);
        this.quitarFiltrosView.setVisibility(View.GONE);
    }

    /**
     * Runs the optional server download and the database reads off the UI thread. doInBackground
     * fills resultList as [resumen list, overdue count, total importe, overdue importe] and
     * returns 1 when there are resúmenes, 0 otherwise. onPostExecute turns those into UI updates.
     */
    public final class SyncTask extends AsyncTask {
        public ProgressWaitDialog progressDialog;
        public final boolean reloadFromServer;
        public ArrayList<Object> resultList;
        public String deudaTotalText;
        public int comprobantesCount;
        public int vencidosCount;

        public SyncTask(boolean reload) {
            this.reloadFromServer = reload;
        }

        @Override
        public final void onPreExecute() {
            // Cancelling the wait dialog cancels the task held in the activity's syncTask field,
            // with interruption allowed.
            this.progressDialog = new ProgressWaitDialog(EclientesCuentaCorrienteResumen.this, EclientesCuentaCorrienteResumen.this.getString(R.string.obteniendo_informacion), true);
            this.progressDialog.cancelCallback = new DialogCancelListener() {
                @Override
                public void onCancel() {
                    syncTask.cancel(true);
                }
            };
            this.progressDialog.show();
        }

        // Selección de comprobantes
        @Override
        public final Object doInBackground(Object... objects) {
            AppDatabase db = AppDatabase.getInstance(EclientesCuentaCorrienteResumen.this.getBaseContext());
            // Only a sync requested by the user talks to the server; otherwise the code goes
            // straight to reading local rows.
            if (reloadFromServer) {
                HttpURLConnection connection;
                JSONObject json;
                String response;
                Object[] sql;
                SQLiteStatement dbInsert;
                // Prepara para hacer llamado a url
                String token = HelperApp.getAuthorization(EclientesCuentaCorrienteResumen.this.getApplicationContext());
                String server_url;
                try {
                    // The base URL comes from column 3 of the "SERVER" app-master row. It is ""
                    // when that row is missing, and "ocupado" if reading it throws.
                    Cursor sc = AppDatabase.getInstance(EclientesCuentaCorrienteResumen.this.getApplicationContext()).getAppMaster("SERVER");
                    if (sc != null && sc.getCount() > 0) {
                        sc.moveToFirst();
                        server_url = sc.getString(3);
                    } else {
                        server_url = "";
                    }
                    if (sc != null)
                        sc.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    server_url = "ocupado";
                }
                String mac = HelperApp.getMacAddress();

                // Trae los comprobantes del cliente
                String url = String.format("%s%s?authorization=%s&mac=%s&empresa=%s&cliente=%s&fecha=%s&id=%s",
                        server_url,
                        "/apph/get/sinc/comprobantes",
                        token,
                        mac,
                        EclientesCuentaCorrienteResumen.this.usuario.getPermisos().codigoempresa,
                        EclientesCuentaCorrienteResumen.this.cliente.getIdentificador(),
                        "1900-00-00+00:00:00",
                        EclientesCuentaCorrienteResumen.this.usuario.getIdUsuario());

                // An empty body skips the whole comprobantes step, leaving the stored rows
                // untouched.
                response = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(EclientesCuentaCorrienteResumen.this.getApplicationContext(), url), "POST"));
                if (!response.isEmpty()) {
                    try {
                        EclientesCuentaCorrienteResumen.this.getApplicationContext();
                        // Returns the prepared insert statement at index 0 and, at index 1, the
                        // name of the JSON field whose value becomes each row's idsincro.
                        sql = HelperApp.prepareInsertStatement(db, "comprobantes");
                        dbInsert = (SQLiteStatement) sql[0];
                        String key = (String) sql[1];

                        json = new JSONObject(response);
                        // The rows are stored unless the reply carries res equal to "0". A reply
                        // with no res field is processed too.
                        if (!json.has("res") || !json.getString("res").equals("0")) {
                            String currentDateTime;
                            boolean purgeOldComprobantes;

                            JSONArray comprobantesArray = json.getJSONArray("comprobantes");
                            currentDateTime = AppDatabase.currentDateTime();
                            // The client's old comprobantes are deleted only when the reply has at
                            // least one new one, so an empty array keeps the local data.
                            purgeOldComprobantes = comprobantesArray.length() > 0;

                            int i;
                            SQLiteDatabase writableDatabase = db.getWritableDatabase();
                            // The purge and all inserts run inside one transaction, so they are
                            // committed together once setTransactionSuccessful is reached.
                            writableDatabase.beginTransaction();
                            try {
                                if (purgeOldComprobantes)
                                    db.deleteComprobantesByCliente(cliente.getIdentificador());
                                for (i = 0; i < comprobantesArray.length(); i++) {
                                    // Each element is stored as its raw JSON text, keyed by the
                                    // field that prepareInsertStatement named, and all share one
                                    // currentDateTime stamp.
                                    response = comprobantesArray.getString(i);
                                    json = new JSONObject(response);
                                    String idsincro = json.getString(key);
                                    db.insertRow(idsincro, response, "comprobantes", dbInsert, json, currentDateTime);
                                }
                                writableDatabase.setTransactionSuccessful();
                            } finally {
                                writableDatabase.endTransaction();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is logged and the compresumen download below still
                        // runs.
                        Log.e("CuentaCorrienteResumen", "ClienteGeneracionRecibo " + e.toString());
                        e.printStackTrace();
                    }
                }

                // The second request asks the generic sync endpoint for the "compresumen" table,
                // with tipo 1, the same fixed fecha value and the user id.
                url = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s",
                        server_url,
                        "/apph/get/sinc",
                        token,
                        HelperApp.getMacAddress(),
                        1,
                        "1900-00-00+00:00:00".replace(" ", "+"),
                        "compresumen",
                        EclientesCuentaCorrienteResumen.this.usuario.getIdUsuario());

                connection = HelperApp.setMethod(HelperApp.openConnection(EclientesCuentaCorrienteResumen.this.getApplicationContext(), url), "POST");
                response = HelperApp.readResponse(connection);
                // Consigue el status de la conexion
                int statusCode = 999;
                try {
                    statusCode = connection.getResponseCode();
                } catch (Exception e) {
                    Log.e("CuentaCorrienteResumen", "no se pudo obtener el codigo de conexion");
                }

                // Procesa los resultados
                if (statusCode != 200 || response.isEmpty()) {
                    Log.e("CuentaCorrienteResumen", "Respuesta: " + response);
                } else {
                    HelperApp.processSyncResponse(EclientesCuentaCorrienteResumen.this.getApplicationContext(), db, response, "compresumen", EclientesCuentaCorrienteResumen.this.usuario.getPermisos().codigoempresa);
                }
            }

            ArrayList<ComprobanteResumenModel> oldResumenes = new ArrayList<>(EclientesCuentaCorrienteResumen.this.displayedResumenes);

            EclientesCuentaCorrienteResumen.this.displayedResumenes = new ArrayList<>();

            /// Consigue el resumen
            String clienteIdentificador = EclientesCuentaCorrienteResumen.this.cliente.getIdentificador();
            String codigoempresa = EclientesCuentaCorrienteResumen.this.usuario.getPermisos().codigoempresa;
            // Rows are limited to the user's empresa unless the empresa code is empty or
            // COMPARTIRCOMPROBANTES is enabled. For example, code 5 gives " AND empresa=5", and
            // sharing turns this into no clause at all.
            String empresaClause = " AND empresa=" + codigoempresa;
            boolean compartirComprobantes = db.isConfigEnabled("COMPARTIRCOMPROBANTES", codigoempresa);
            if (codigoempresa.equals("") || compartirComprobantes)
                empresaClause = "";
            // Each subquery carries its own cliente placeholder, which is why the totals query
            // below binds clienteIdentificador three times.
            String vencidosSql = StringViewUtils.concat3("(SELECT count(*) from compresumen where cliente=? ", empresaClause, " AND venc=1) AS vencidos,");
            String importesSql = StringViewUtils.concat3("(SELECT sum(imp) from compresumen where cliente=? ", empresaClause, ") AS importes,");
            String importesVencidosSql = StringViewUtils.concat3("(SELECT sum(imp) from compresumen where cliente=? ", empresaClause, " AND venc=1) AS importes_vencidos");
            String sql = StringViewUtils.concat("SELECT * from compresumen where cliente=?", empresaClause);
            // Column 1 of each compresumen row holds the model as JSON.
            final Cursor cursor = db.getReadableDatabase().rawQuery(sql, new String[]{clienteIdentificador});
            ArrayList<Object> results = new ArrayList<>();
            ArrayList<ComprobanteResumenModel> comprobantes = new ArrayList<>();
            AppDatabase.getInstance(db.context);
            if (cursor != null && cursor.moveToFirst()) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                do {
                    try {
                        // A row Gson cannot map is logged and skipped, so one bad row does not
                        // empty the list.
                        comprobantes.add(gson.fromJson(cursor.getString(1), ComprobanteResumenModel.class));
                    } catch (Exception e) {
                        Log.e("Comprobante Error", e.getMessage());
                    }
                } while (cursor.moveToNext());
            }
            // The list is put in the model's own comparator order before it is displayed. The
            // alphabetic sort button's first click reverses this order.
            Collections.sort(comprobantes, new ComprobanteResumenModel.ComprobanteResumenModelComparator());
            results.add(comprobantes);
            cursor.close();

            /// Consigue los totales del resumen de comprobantes
            sql = StringViewUtils.appendBoth(new StringBuilder("SELECT ").append(vencidosSql), importesSql, importesVencidosSql);
            Cursor totalesCursor = db.getReadableDatabase().rawQuery(sql, new String[]{clienteIdentificador, clienteIdentificador, clienteIdentificador});
            String amountTotal = "";
            String cantVencidos = "";
            String amountTotalAvenencer = "";
            if (totalesCursor != null && totalesCursor.moveToFirst()) {
                new com.google.gson.Gson();
                do {
                    try {
                        // The column order matches the subquery order: overdue count, total
                        // importe, overdue importe.
                        cantVencidos = totalesCursor.getString(0);
                        amountTotal = totalesCursor.getString(1);
                        amountTotalAvenencer = totalesCursor.getString(2);
                    } catch (Exception e) {
                    }
                } while (totalesCursor.moveToNext());
            }
            if (totalesCursor != null)
                totalesCursor.close();
            Log.e("Databasehelper", "sql=" + sql);
            results.add(cantVencidos);
            results.add(amountTotal);
            results.add(amountTotalAvenencer);
            this.resultList = results;

            // Revisa si hay resumenes
            EclientesCuentaCorrienteResumen.this.displayedResumenes = (ArrayList<ComprobanteResumenModel>) results.get(0);
            if (EclientesCuentaCorrienteResumen.this.displayedResumenes == null)
                EclientesCuentaCorrienteResumen.this.displayedResumenes = new ArrayList<>();

            EclientesCuentaCorrienteResumen.this.allResumenes = EclientesCuentaCorrienteResumen.this.displayedResumenes;
            boolean hasResumenes = EclientesCuentaCorrienteResumen.this.displayedResumenes.size() > 0;

            // Obtiene el saldo de los comprobantes y los separa por deuda o pago.
            ArrayList<ComprobanteModel> comprobantess = ComprobanteModel.fromCursor(db.getComprobantes(EclientesCuentaCorrienteResumen.this.cliente.getIdentificador(), EclientesCuentaCorrienteResumen.this.usuario.getPermisos().codigoempresa, ""), EclientesCuentaCorrienteResumen.this);
            this.comprobantesCount = comprobantess.size();
            this.vencidosCount = 0;
            double saldo = 0.0;
            for (ComprobanteModel comprobante : comprobantess) {
                try {
                    // A comprobante counts as overdue from its due date alone, whatever its tipo.
                    // An exception on one item is logged and skips only that item.
                    if (HelperApp.isVencido(HelperApp.formatDate(comprobante.fechaVencimieto)))
                        this.vencidosCount++;

                    if (comprobante.tipo.equals("1")) {
                        saldo += comprobante.importe - comprobante.importeParcial;
                    } else if (comprobante.tipo.equals("2")) {
                        saldo -= comprobante.importe - comprobante.importeParcial;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.deudaTotalText = HelperApp.formatAmount(EclientesCuentaCorrienteResumen.this, saldo);
            // The return value depends on the resúmenes alone; comprobantes with no resúmenes
            // still return 0 and show the "no resúmenes" toast.
            if (hasResumenes)
                return 1;
            return 0;
        }

        // Llena la tabla con los comprobantes o resume
        @Override
        public final void onPostExecute(Object x) {
            Integer result = (Integer) x;
            // Nothing is touched once the activity is destroyed, so views that are no longer used
            // are never written to.
            if (!EclientesCuentaCorrienteResumen.this.isDestroyed()) {
                switch (result) {
                    case 0:
                        Toast.makeText(EclientesCuentaCorrienteResumen.this, "No existen resúmenes para sincronizar.", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // A load that finds rows shows the full list and puts the filter controls
                        // into their inactive look.
                        EclientesCuentaCorrienteResumen.this.refreshList(true, false, false);
                        EclientesCuentaCorrienteResumen.this.updateFilterUi(false);
                        break;
                    case -1:
                        Toast.makeText(EclientesCuentaCorrienteResumen.this, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                }

                // Add set amount total,importe and vencido
                if (resultList != null) {
                    // resultList index 1 is the overdue count. Indexes 2 and 3 are the total and
                    // overdue importe, prefixed with the currency symbol.
                    EclientesCuentaCorrienteResumen.this.vencidosText.setText((String) resultList.get(1));
                    EclientesCuentaCorrienteResumen.this.importeText.setText(EclientesCuentaCorrienteResumen.this.currency.getSymbol() + HelperApp.formatAmount(EclientesCuentaCorrienteResumen.this, parseAmount(resultList.get(2))));
                    EclientesCuentaCorrienteResumen.this.importeVencidoText.setText(EclientesCuentaCorrienteResumen.this.currency.getSymbol() + HelperApp.formatAmount(EclientesCuentaCorrienteResumen.this, parseAmount(resultList.get(3))));
                }

                // Show saldo if there are comprobantes
                if (this.comprobantesCount != 0) {
                    // The balance block is revealed only when comprobantes exist; with none, it
                    // keeps the visibility set in onCreate.
                    EclientesCuentaCorrienteResumen.this.findViewById(R.id.li_ctacte).setVisibility(View.VISIBLE);
                    UiHelpers.appendToView(new StringBuilder().append(EclientesCuentaCorrienteResumen.this.currency.getSymbol()), this.deudaTotalText, EclientesCuentaCorrienteResumen.this.saldoText);
                    EclientesCuentaCorrienteResumen.this.compDeudaText.setText(String.valueOf(this.comprobantesCount));
                    EclientesCuentaCorrienteResumen.this.compDeudaVenText.setText(String.valueOf(this.vencidosCount));
                }

                if (this.progressDialog != null && this.progressDialog.isShowing())
                    this.progressDialog.dismiss();
            }
        }

        // Sums come back null (or empty) when the client has no resumenes
        private double parseAmount(Object value) {
            // Only a null or empty value becomes 0.0; any other non-numeric text throws
            // NumberFormatException. For example, "1250.5" gives 1250.5.
            String text = (String) value;
            return text == null || text.isEmpty() ? 0.0 : Double.parseDouble(text);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down anywhere on screen closes the floating menu before the event is
        // dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            this.actionMenu.close(true);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setMenuItemsVisible can reach the toolbar items later. Until this runs,
        // optionsMenu and filterMenuItem are null, and updateFilterUi skips its icon and text
        // block.
        this.optionsMenu = menu;
        this.getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        menu.findItem(R.id.action_print).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        this.filterMenuItem = menu.findItem(R.id.action_filtro).setVisible(true);
        this.sortMenuItem = menu.findItem(R.id.action_sort).setVisible(true);
        this.syncMenuItem = menu.findItem(R.id.action_sinc).setVisible(true);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The filter and sort items reuse one floating menu. Each hides the toolbar items and
        // shows only its own group of buttons; closing the menu restores the toolbar through the
        // toggle listener.
        switch (item.getItemId()) {
            case R.id.action_home:
                this.goHome();
                break;
            case R.id.action_filtro:
                this.setMenuItemsVisible(false);
                this.actionMenu.setVisibility(View.VISIBLE);
                this.actionMenu.open(true);
                this.sortImporteButton.setVisibility(View.GONE);
                this.sortImporteButton.setLabelVisibility(View.GONE);
                this.sortComprobanteButton.setVisibility(View.GONE);
                this.sortComprobanteButton.setLabelVisibility(View.GONE);
                this.sortAlphaButton.setVisibility(View.GONE);
                this.sortAlphaButton.setLabelVisibility(View.GONE);
                this.filterFechaButton.setVisibility(View.VISIBLE);
                this.filterFechaButton.setLabelVisibility(View.VISIBLE);
                this.filterEmpresasButton.setVisibility(View.VISIBLE);
                this.filterEmpresasButton.setLabelVisibility(View.VISIBLE);
                this.clearFiltersButton.setVisibility(View.VISIBLE);
                this.clearFiltersButton.setLabelVisibility(View.VISIBLE);
                this.removeLastFilterButton.setVisibility(View.VISIBLE);
                this.removeLastFilterButton.setLabelVisibility(View.VISIBLE);
                break;
            case R.id.action_sort:
                this.setMenuItemsVisible(false);
                this.actionMenu.setVisibility(View.VISIBLE);
                this.actionMenu.open(true);
                this.sortImporteButton.setVisibility(View.VISIBLE);
                this.sortImporteButton.setLabelVisibility(View.VISIBLE);
                this.sortComprobanteButton.setVisibility(View.VISIBLE);
                this.sortComprobanteButton.setLabelVisibility(View.VISIBLE);
                this.sortAlphaButton.setVisibility(View.VISIBLE);
                this.sortAlphaButton.setLabelVisibility(View.VISIBLE);
                this.filterFechaButton.setVisibility(View.GONE);
                this.filterFechaButton.setLabelVisibility(View.GONE);
                this.filterEmpresasButton.setVisibility(View.GONE);
                this.filterEmpresasButton.setLabelVisibility(View.GONE);
                this.clearFiltersButton.setVisibility(View.GONE);
                this.clearFiltersButton.setLabelVisibility(View.GONE);
                this.removeLastFilterButton.setVisibility(View.GONE);
                this.removeLastFilterButton.setLabelVisibility(View.GONE);
                break;
            // Starts a new SyncTask that downloads from the server first.
            case R.id.action_sinc:
                this.syncComprobantes(true);
        }
        // The superclass also sees every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Files recorded in tempFiles are deleted whenever this screen resumes; files already gone
        // are skipped.
        if (tempFiles != null)
            for (int e = 0; e < tempFiles.size(); e++) {
                if (((File) tempFiles.get(e)).exists())
                    ((File) tempFiles.get(e)).delete();
            }

        tempFiles = new ArrayList();
    }

    @Override
    public final void onFilterApplied(ArrayList<Object> objects, boolean fecha) {
        // objects holds the range bounds at indexes 0 and 1. The previous range is saved before
        // being overwritten, so removeLastFilter can go back to it; fecha selects the issue-date
        // (true) or due-date (false) filter.
        this.sortAlphaButton.setColorNormalResId(R.color.colorAccent);
        this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
        this.sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
        this.sortNumericButton.setImageResource(R.mipmap.ic_ascendent_sort);
        this.previousFechaDesde = this.selectedFechaDesde;
        this.previousFechaHasta = this.selectedFechaHasta;

        // Obtiene filtrado por fecha
        this.selectedFechaDesde = objects.get(0).toString();
        this.selectedFechaHasta = objects.get(1).toString();

        // Aplica filtro
        this.applyFechaFilter(fecha);
    }

    @Override
    public final void onFilterCancelled(boolean fechas) {
        if (fechas)
            this.activeFilters.remove("1");
        else
            this.activeFilters.remove("2");

        this.selectedFechaDesde = "";
        this.selectedFechaHasta = "";
        this.fechaDesdeFiltro = "";
        this.fechaHastaFiltro = "";
        this.vencDesdeFiltro = "";
        this.vencHastaFiltro = "";
        // With all set to true, refreshList rebinds the adapter to the full list whatever ranges
        // remain.
        this.displayedResumenes = this.allResumenes;
        this.refreshList(true, fechas, false);
        this.updateFilterUi(false);
        this.sortAlphaButton.setColorNormalResId(R.color.colorPrimary);
        this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
        this.filterFechaButton.setColorNormalResId(R.color.colorAccent);
        this.filterVencimientoButton.setColorNormalResId(R.color.colorAccent);
        this.filterEmpresasButton.setColorNormalResId(R.color.colorAccent);
        this.sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
        this.sortNumericButton.setImageResource(R.mipmap.ic_ascendent_sort);
        this.empresasFilter = new ArrayList<>();
        this.comprobantesFilter = new ArrayList<>();
        this.empresasAndMode = false;
        this.comprobantesAndMode = false;
    }

    /**
     * Removes only code "3" from activeFilters; both clear buttons then call onFilterCancelled and
     * remove the date codes. Sort icons return to their defaults.
     */
    public final void clearAllFilters() {
        this.activeFilters.remove("3");
        this.selectedFechaDesde = "";
        this.selectedFechaHasta = "";
        this.fechaDesdeFiltro = "";
        this.fechaHastaFiltro = "";
        this.vencDesdeFiltro = "";
        this.vencHastaFiltro = "";

        // Refresh list and revert UI
        this.displayedResumenes = this.allResumenes;
        this.refreshList(true, false, false);
        this.updateFilterUi(false);
        this.sortAlphaButton.setColorNormalResId(R.color.colorPrimary);
        this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
        this.filterFechaButton.setColorNormalResId(R.color.colorAccent);
        this.filterVencimientoButton.setColorNormalResId(R.color.colorAccent);
        this.filterEmpresasButton.setColorNormalResId(R.color.colorAccent);
        this.sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
        this.sortNumericButton.setImageResource(R.mipmap.ic_ascendent_sort);

        // Update the remaining buttons visuals
        this.sortImporteButton.setColorNormalResId(R.color.colorAccent);
        this.sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
        this.sortImporteButton.setImageResource(R.mipmap.sort_numeric);
        this.sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);

        // New list objects are created rather than cleared, because previousEmpresasFilter may
        // have been copied from the old ones.
        this.empresasFilter = new ArrayList<>();
        this.comprobantesFilter = new ArrayList<>();
        this.empresasAndMode = false;
        this.comprobantesAndMode = false;
    }

    /**
     * fecha true records code "1" and fills fechaDesdeFiltro/fechaHastaFiltro; false records code
     * "2" and fills the venc fields. Both copy the range that was just placed in selectedFecha*.
     */
    public final void applyFechaFilter(boolean fecha) {
        if (fecha) {
            this.filterFechaButton.setColorNormal(this.getResources().getColor(R.color.colorPrimary));
            if (!this.activeFilters.contains("1"))
                this.activeFilters.add("1");

            this.fechaDesdeFiltro = this.selectedFechaDesde;
            this.fechaHastaFiltro = this.selectedFechaHasta;
        } else {
            this.filterVencimientoButton.setColorNormal(this.getResources().getColor(R.color.colorPrimary));
            if (!this.activeFilters.contains("2"))
                this.activeFilters.add("2");

            this.vencDesdeFiltro = this.selectedFechaDesde;
            this.vencHastaFiltro = this.selectedFechaHasta;
        }
        // all is false, so refreshList filters the current displayedResumenes by the selected
        // range. The range therefore narrows whatever an empresa filter already left on screen.
        this.refreshList(false, !fecha, false);
        this.recyclerView.scrollToPosition(0);
        this.updateFilterUi(true);
        this.sortAlphaButton.setColorNormalResId(R.color.colorAccent);
        this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
        this.sortImporteButton.setColorNormalResId(R.color.colorAccent);
        this.sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
        this.sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
        this.sortNumericButton.setImageResource(R.mipmap.ic_ascendent_sort);

        this.sortImporteButton.setImageResource(R.mipmap.sort_numeric);
        this.sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
    }

    public final void removeLastFilter() {
        if (this.activeFilters.size() > 0) {
            // Set first so that the updateFilterUi call made by any branch below hides the
            // remove-last control.
            this.skipEstadoUpdate = true;
            // Only the code returned here, lastFilter, is undone; earlier codes keep their
            // settings.
            String lastFilter = (String) UiHelpers.getFromEnd(this.activeFilters, 1);
            switch (lastFilter) {
                case "1":
                    // With no earlier range, the screen falls back to the empresa selection if one
                    // exists, and otherwise clears everything. If an earlier range exists, it is
                    // reapplied to the same kind of date filter.
                    if (this.previousFechaDesde.equals("")) {
                        if (this.empresasFilter.size() == 0)
                            this.clearAllFilters();
                        else
                            this.applyEmpresasFilter(this.empresasFilter, this.comprobantesFilter, this.empresasAndMode, this.comprobantesAndMode);
                    } else {
                        ArrayList<Object> objects = new ArrayList<>();
                        objects.add(this.previousFechaDesde);
                        objects.add(this.previousFechaHasta);
                        this.onFilterApplied(objects, true);
                    }
                    break;
                case "2":
                    // The due-date branch also checks previousFechaDesde, which onFilterApplied
                    // records for both kinds of date filter.
                    if (this.previousFechaDesde.equals("")) {
                        if (this.empresasFilter.size() == 0)
                            this.clearAllFilters();
                        else
                            this.applyEmpresasFilter(this.empresasFilter, this.comprobantesFilter, this.empresasAndMode, this.comprobantesAndMode);
                    } else {
                        ArrayList<Object> objects = new ArrayList<>();
                        objects.add(this.previousFechaDesde);
                        objects.add(this.previousFechaHasta);
                        this.onFilterApplied(objects, false);
                    }
                    break;
                case "3":
                    // With no earlier empresa selection, the current date range is reapplied, as
                    // an issue-date filter when code "1" is active and as a due-date filter
                    // otherwise, or everything is cleared if there is no range. Otherwise the
                    // earlier selection is reapplied, and applyEmpresasFilter then stores the
                    // current one as previous. So with current A and previous B, one call shows B
                    // and the next shows A again.
                    if (this.previousEmpresasFilter.size() == 0) {
                        if (this.selectedFechaDesde.equals(""))
                            this.clearAllFilters();
                        else {
                            ArrayList<Object> objects = new ArrayList<>();
                            objects.add(this.selectedFechaDesde);
                            objects.add(this.selectedFechaHasta);
                            this.onFilterApplied(objects, this.activeFilters.contains("1"));
                        }
                    } else {
                        this.applyEmpresasFilter(this.previousEmpresasFilter, this.previousComprobantesFilter, this.empresasAndMode, this.comprobantesAndMode);
                    }
                    break;
            }
        }
    }

    /**
     * all forces the full list; empresas means the caller has already filtered displayedResumenes,
     * so it is shown unchanged. Otherwise rows whose fecdes falls inside selectedFecha* are kept.
     * The estadoText count and the empresa and resumen lists are rebuilt from whatever ends up
     * displayed.
     */
    public final void refreshList(boolean all, boolean fechas, boolean empresas) {
        ArrayList<ComprobanteResumenModel> filteredFechas;
        // A new vertical LinearLayoutManager is built and attached on every refresh.
        LinearLayoutManager a = UiHelpers.createLayoutManager(this.recyclerView = (RecyclerView) this
                .findViewById(R.id.reciclador), true, 1);
        this.recyclerView.setLayoutManager(a);
        if (!empresas) {
            filteredFechas = new ArrayList<>();
            // Filtering happens only when both bounds are set. A row whose date fails to parse is
            // logged and left out.
            if (this.selectedFechaDesde != null && !this.selectedFechaDesde.isEmpty() && this.selectedFechaHasta != null && !this.selectedFechaHasta.isEmpty())
                for (ComprobanteResumenModel comprobanteResumenModel : this.displayedResumenes) {
                    try {
                        String strDate = HelperApp.formatDate(comprobanteResumenModel.fecdes);
                        if (fechas)
                            strDate = HelperApp.formatDate(comprobanteResumenModel.fecdes);
                        if (HelperApp.isDateInRange(selectedFechaDesde, selectedFechaHasta, strDate))
                            filteredFechas.add(comprobanteResumenModel);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            // Because && binds tighter than ||, this reads all || (no desde and no hasta). So with
            // all false and a range set, only the rows that passed the range are shown.
            if (all || (this.selectedFechaDesde == null || this.selectedFechaDesde.isEmpty()) && (this.selectedFechaHasta == null || this.selectedFechaHasta.isEmpty())) {
                    this.adapter = new ComprobantesAdapter(EclientesCuentaCorrienteResumen.this, this.allResumenes);
                    this.displayedResumenes = this.allResumenes;
            } else {
                this.adapter = new ComprobantesAdapter(EclientesCuentaCorrienteResumen.this, filteredFechas);
                this.displayedResumenes = filteredFechas;
            }
        } else {
            this.adapter = new ComprobantesAdapter(EclientesCuentaCorrienteResumen.this, this.displayedResumenes);
        }
        this.recyclerView.setAdapter(this.adapter);
        // Example: 1 row gives "1 Resúmen | Cliente: …". updateFilterUi may replace this text
        // right afterwards.
        this.estadoText.setText(this.displayedResumenes.size() + (this.displayedResumenes.size() == 1 ? " Resúmen" : " Resúmenes") + this.clienteSuffix);
        this.empresasList = new ArrayList<>();
        this.comprobantesList = new ArrayList<>();
        this.empresaComprobantesMap = new LinkedHashMap<>();
        ArrayList<String> comprobantes = new ArrayList<>();

        // Matching is case-insensitive because empresa and name are upper-cased. For example, rows
        // (a,X), (A,Y) and (b,X) give {A:[X,Y], B:[X]}.
        for (ComprobanteResumenModel comprobante: this.displayedResumenes) {
            String empresa = comprobante.empresas.toUpperCase();
            String nombre = comprobante.nom.toUpperCase();
            this.empresasList.add(empresa);
            this.comprobantesList.add(nombre);

            // Map empresas to comprobantes
            if (this.empresaComprobantesMap.containsKey(empresa)) {
                ArrayList<String> existingList = this.empresaComprobantesMap.get(empresa);
                if (!existingList.contains(nombre)) {
                    existingList.add(nombre);
                    this.empresaComprobantesMap.put(empresa, existingList);
                }
            } else {
                ArrayList<String> newList = StringViewUtils.singletonList(nombre);
                this.empresaComprobantesMap.put(empresa, newList);
            }
        }
        this.empresasList = HelperApp.removeDuplicates(this.empresasList);
        this.comprobantesList = HelperApp.removeDuplicates(this.comprobantesList);
    }

    @Override
    public final void onComprobanteSelected(String idresumen) {
        Intent intent = new Intent(this, EclientesCuentaCorriente.class);
        intent.putExtra("cliente", this.cliente);
        intent.putExtra("usuario", this.usuario);
        intent.putExtra("idresumen", idresumen);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        FilterDialog filterDialog;
        // Every button click closes the floating menu before acting.
        this.actionMenu.close(true);

        switch (v.getId()) {
            case R.id.filter:
                this.showFechaDialog(true);
                break;
            case R.id.filter2:
                this.showFechaDialog(false);
                break;
            case R.id.filter3:
                // The dialog starts from the current selection and and-modes and cannot be
                // dismissed by tapping outside it.
                filterDialog = new FilterDialog();
                filterDialog.initialize(5, "Filtros por Empresas y Resúmenes", "Empresas", "Resúmenes.", this,
                        this.empresasList, this.comprobantesList, this.empresaComprobantesMap, this.empresasFilter, this.comprobantesFilter, this.empresasAndMode, this.comprobantesAndMode);
                filterDialog.setCancelable(false);
                filterDialog.show(this.getFragmentManager(), "Filtros por Empresas y Resúmenes");
                break;
            case R.id.filter4:
                // Same three steps as the quitarfiltros view: remove code "3", then "2" together
                // with the ranges, then "1".
                this.clearAllFilters();
                this.onFilterCancelled(false);
                this.activeFilters.remove("1");
                break;
            case R.id.filter6:
                this.removeLastFilter();
                break;
            case R.id.sort_alphabetic:
                this.sortAlphaButton.setColorNormalResId(R.color.colorPrimary);
                this.sortImporteButton.setColorNormalResId(R.color.colorAccent);
                this.sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                this.sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
                this.sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
                this.sortNumericButton.setImageResource(R.mipmap.ic_ascendent_sort);
                // The first click only reverses the loaded order, and the second sorts by the
                // model's natural order. Every later press alternates between the two.
                if (this.alphaSortToggle) {
                    this.sortAlphaButton.setImageResource(R.mipmap.ic_descendent_sort);
                    Collections.reverse(this.displayedResumenes);
                } else {
                    this.sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
                    Collections.sort(this.displayedResumenes);
                }
                // Each sort rebuilds the adapter over the list that was reordered in place.
                this.adapter = new ComprobantesAdapter(EclientesCuentaCorrienteResumen.this, this.displayedResumenes);
                this.recyclerView.removeAllViews();
                this.recyclerView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
                this.alphaSortToggle = !this.alphaSortToggle;
                break;
            case R.id.sort_numeric:
                this.sortNumericButton.setColorNormalResId(R.color.colorPrimary);
                this.sortImporteButton.setColorNormalResId(R.color.colorAccent);
                this.sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                this.sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
                this.sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                this.sortAlphaButton.setColorNormalResId(R.color.colorAccent);
                this.sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
                // This button is hidden in onCreate. When clicked, it sorts by fecdes, newest
                // first on the first click.
                if (this.dateSortToggle) {
                    this.sortNumericButton.setImageResource(R.mipmap.ic_descendent_sort);
                    Collections.sort(this.displayedResumenes, dateDescComparator);
                } else {
                    this.sortNumericButton.setImageResource(R.mipmap.ic_ascendent_sort);
                    Collections.sort(this.displayedResumenes, dateAscComparator);
                }
                this.adapter = new ComprobantesAdapter(EclientesCuentaCorrienteResumen.this, this.displayedResumenes);
                this.recyclerView.removeAllViews();
                this.recyclerView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
                this.dateSortToggle = !this.dateSortToggle;
                break;
            case R.id.sort_importe:
                this.sortImporteButton.setColorNormalResId(R.color.colorPrimary);
                this.sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
                this.sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
                this.sortNumericButton.setImageResource(R.mipmap.ic_ascendent_sort);
                this.sortAlphaButton.setColorNormalResId(R.color.colorAccent);
                this.sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
                // Orders by imp, ascending on the first click because importeSortToggle starts
                // false.
                if (this.importeSortToggle) {
                    this.sortImporteButton.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(this.displayedResumenes, importeDescComparator);
                } else {
                    this.sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(this.displayedResumenes, importeAscComparator);
                }
                this.adapter = new ComprobantesAdapter(EclientesCuentaCorrienteResumen.this, this.displayedResumenes);
                this.recyclerView.removeAllViews();
                this.recyclerView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
                this.importeSortToggle = !this.importeSortToggle;
                break;
            case R.id.sort_comprobante:
                this.sortComprobanteButton.setColorNormalResId(R.color.colorPrimary);
                this.sortImporteButton.setColorNormalResId(R.color.colorAccent);
                this.sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
                this.sortNumericButton.setImageResource(R.mipmap.ic_ascendent_sort);
                this.sortAlphaButton.setColorNormalResId(R.color.colorAccent);
                this.sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
                // Orders by nom with its compareTo, ascending on the first click because
                // nombreSortToggle starts false.
                if (this.nombreSortToggle) {
                    this.sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(this.displayedResumenes, nombreDescComparator);
                } else {
                    this.sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(this.displayedResumenes, nombreAscComparator);
                }
                this.adapter = new ComprobantesAdapter(EclientesCuentaCorrienteResumen.this, this.displayedResumenes);
                this.recyclerView.removeAllViews();
                this.recyclerView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
                this.nombreSortToggle = !this.nombreSortToggle;
                break;
            default:
                break;
        }
    }

    /**
     * The inputs are copied so the caller's lists are not shared. The replaced selection becomes
     * previous*, and rows are chosen from allResumenes, so no date range is reapplied here.
     */
    public final void applyEmpresasFilter(List<String> empresas, List<String> comprobantes, boolean andModeEmpresas, boolean andModeComprobantes) {
        if (!this.activeFilters.contains("3"))
            this.activeFilters.add("3");

        this.filterEmpresasButton.setColorNormal(this.getResources().getColor(R.color.colorPrimary));
        empresas = new ArrayList<>(empresas);
        comprobantes = new ArrayList<>(comprobantes);
        this.previousEmpresasFilter.clear();
        this.previousComprobantesFilter.clear();
        this.previousEmpresasFilter = new ArrayList<>(this.empresasFilter);
        this.previousComprobantesFilter = new ArrayList<>(this.comprobantesFilter);
        this.empresasFilter = empresas;
        this.comprobantesFilter = comprobantes;
        this.empresasAndMode = andModeEmpresas;
        this.comprobantesAndMode = andModeComprobantes;
        ArrayList<ComprobanteResumenModel> filtered = new ArrayList<>();
        for (ComprobanteResumenModel item : this.allResumenes) {
            String empresa = item.empresas.toUpperCase();
            String comprobante = item.nom.toUpperCase();
            // A row must match a selected empresa, so an empty empresas list shows nothing. When
            // resúmenes are selected, its name must match one of them too. For example, [A] with
            // [] keeps every A row, and [A] with [X] keeps only A rows named X.
            if (!empresas.contains(empresa))
                continue;
            if (comprobantes.size() > 0) {
                if (!comprobantes.contains(comprobante))
                    continue;

                filtered.add(item);
                continue;
            }
            filtered.add(item);
        }
        this.displayedResumenes = filtered;
        // empresas set to true makes refreshList show the list built here without date filtering.
        this.refreshList(false, false, true);
        this.recyclerView.scrollToPosition(0);
        this.updateFilterUi(true);
        this.sortAlphaButton.setColorNormalResId(R.color.colorPrimary);
        this.sortNumericButton.setColorNormalResId(R.color.colorAccent);
        this.filterFechaButton.setColorNormalResId(R.color.colorAccent);
        this.filterVencimientoButton.setColorNormalResId(R.color.colorAccent);
        this.sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
        this.sortNumericButton.setImageResource(R.mipmap.ic_ascendent_sort);
        this.sortNumericButton.setImageResource(R.mipmap.ic_ascendent_sort);
        this.sortImporteButton.setImageResource(R.mipmap.sort_numeric);
        this.sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
    }

    /**
     * Does nothing to the menu, text or filter view until onCreateOptionsMenu has set
     * filterMenuItem. Marks filters as active (true) or inactive (false).
     */
    public final void updateFilterUi(boolean active) {
        if (this.filterMenuItem != null) {
            if (active) {
                this.actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
                this.estadoText.setText(this.displayedResumenes.size() + (this.displayedResumenes.size() == 1 ? " Resúmen" : " Resúmenes") + " | Filtros Activos");
                this.quitarFiltrosView.setVisibility(View.VISIBLE);
                this.filterMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
            } else {
                this.actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
                this.estadoText.setText(this.displayedResumenes.size() + (this.displayedResumenes.size() == 1 ? " Resúmen" : " Resúmenes") + this.clienteSuffix);
                this.quitarFiltrosView.setVisibility(View.GONE);
                this.filterMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        }

        // The remove-last control is shown only while the clear-filters view is visible and the
        // call does not come from removeLastFilter.
        if ((!this.skipEstadoUpdate) && (this.quitarFiltrosView.getVisibility() != View.GONE)) {
            this.quitarUltimoView.setVisibility(View.VISIBLE);
        } else {
            this.quitarUltimoView.setVisibility(View.GONE);
        }

        this.skipEstadoUpdate = false;
        HelperApp.styleStatusText(this, this.estadoText);
    }

    // Show dialog to get date filter from user
    public final void showFechaDialog(final boolean fechaEmision) {
        class inner implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean opt = false;
                String today = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                switch (item) {
                    case 0:
                        // Presets overwrite selectedFecha* without updating previousFecha*; only
                        // onFilterApplied records the earlier range.
                        selectedFechaDesde = HelperApp.addDays(0, today);
                        selectedFechaHasta = HelperApp.addDays(0, today);
                        break;
                    case 1:
                        selectedFechaDesde = HelperApp.getWeekStart();
                        selectedFechaHasta = HelperApp.getWeekEnd();
                        break;
                    case 2:
                        // First day of the current month at midnight, built from the year and
                        // month parts of today. The upper bound is one day ahead.
                        selectedFechaDesde = UiHelpers.concatFour(today.split("-")[0], "-", today.split("-")[1], "-01 00:00:00");
                        selectedFechaHasta = HelperApp.addDays(1, today);
                        break;
                    case 3:
                        selectedFechaDesde = HelperApp.addDays(-30, today);
                        selectedFechaHasta = HelperApp.addDays(1, today);
                        break;
                    case 4:
                        // Pre-fills the custom dialog with the current range as dd/MM/yyyy. With
                        // no range, the empty strings pass through unchanged.
                        String fechaDesde = selectedFechaDesde.split(" ")[0];
                        String fechaHasta = selectedFechaHasta.split(" ")[0];
                        if (selectedFechaDesde.contains("-")) {
                            fechaDesde = HelperApp.convertDate(selectedFechaDesde, "yyyy-MM-dd", "dd/MM/yyyy");
                            fechaHasta = HelperApp.convertDate(selectedFechaHasta, "yyyy-MM-dd", "dd/MM/yyyy");
                        }
                        final FilterDialog2 calendar = new FilterDialog2();
                        Bundle bundle = new Bundle();

                        bundle.putString("title", fechaEmision == true ? "Filtros por Fecha" : "Filtros por Fecha de Vencimiento");
                        bundle.putBoolean("fecha", fechaEmision);
                        bundle.putString("fecha_inicio", fechaDesde);
                        bundle.putString("fecha_fin", fechaHasta);
                        bundle.putString("condicion_venta", "");
                        bundle.putString("codempresa", usuario.getPermisos().codigoempresa);
                        calendar.setArguments(bundle);
                        FragmentManager fm = getFragmentManager();
                        calendar.show(fm, "");
                        // Stops the immediate apply, since the custom dialog reports its result
                        // later.
                        opt = true;
                        break;
                }
                if (!opt) {
                    applyFechaFilter(fechaEmision);
                }
            }
        }

        // The order of these options must match the case numbers in inner.onClick.
        String[] options = new String[]{EclientesCuentaCorrienteResumen.this.getString(R.string.dialog_opcion_fecha_hoy), EclientesCuentaCorrienteResumen.this.getString(R.string.dialog_opcion_fecha_semana), EclientesCuentaCorrienteResumen.this.getString(R.string.dialog_opcion_fecha_mes), EclientesCuentaCorrienteResumen.this.getString(R.string.dialog_opcion_fecha_dias), EclientesCuentaCorrienteResumen.this.getString(R.string.dialog_opcion_fecha_personalizado)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        builder.setTitle("FILTRO DE FECHAS");
        builder.setItems(options, new inner());
        builder.setCancelable(false);
        // Its listener does nothing, so this button just closes the dialog.
        builder.setPositiveButton("SALIR", new CancelClickListener());
        builder.setNeutralButton("QUITAR FILTRO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no empresa selection, cancelling resets everything. Otherwise only this
                // date code and the ranges are cleared, and the empresa selection is reapplied.
                if (empresasFilter.size() == 0)
                    onFilterCancelled(fechaEmision);
                else {
                    activeFilters.remove(fechaEmision ? "1" : "2");
                    selectedFechaDesde = "";
                    selectedFechaHasta = "";
                    fechaDesdeFiltro = "";
                    fechaHastaFiltro = "";
                    vencDesdeFiltro = "";
                    vencHastaFiltro = "";
                    // applyEmpresasFilter would move the current selection into previous*, so the
                    // history is saved here and restored afterwards, keeping removeLastFilter's
                    // step back intact.
                    ArrayList previousEmpresas = new ArrayList(previousEmpresasFilter);
                    ArrayList previousComprobantes = new ArrayList(previousComprobantesFilter);
                    applyEmpresasFilter(empresasFilter, comprobantesFilter, empresasAndMode, comprobantesAndMode);
                    previousEmpresasFilter = previousEmpresas;
                    previousComprobantesFilter = previousComprobantes;
                }
            }
        });

        final AlertDialog alertDialog = builder.create();
        // The neutral button exists only once the dialog is shown, so it is colored from the show
        // listener.
        alertDialog.setOnShowListener(new NeutralButtonColorListener(alertDialog));
        alertDialog.show();
    }

    /**
     * Newest first by fecdes. Dates are reformatted by HelperApp.formatDate and parsed as
     * dd/MM/yyyy; a parse failure makes the pair compare equal.
     */
    private static class DateDescComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            final String fechaFirst = HelperApp.formatDate(((ComprobanteResumenModel)o).fecdes);
            final String fechaSecond = HelperApp.formatDate(((ComprobanteResumenModel)o1).fecdes);

            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            int result = 0;
            try {
                result = dateFormat.parse(fechaSecond).compareTo(dateFormat.parse(fechaFirst));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Oldest first by fecdes, parsed as dd/MM/yyyy after HelperApp.formatDate. A parse failure
     * makes the pair compare equal.
     */
    private static class DateAscComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            String fechaFirst = HelperApp.formatDate(((ComprobanteResumenModel)o).fecdes);
            String fechaSecond = HelperApp.formatDate(((ComprobanteResumenModel)o1).fecdes);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            int result = 0;
            try {
                result = dateFormat.parse(fechaFirst).compareTo(dateFormat.parse(fechaSecond));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Largest imp first, by swapping the operands of compareTo.
     */
    private static class ImporteDescComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            return ((ComprobanteResumenModel)o1).imp.compareTo(((ComprobanteResumenModel)o).imp);
        }
    }

    private static class ImporteAscComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            return ((ComprobanteResumenModel)o).imp.compareTo(((ComprobanteResumenModel)o1).imp);
        }
    }

    /**
     * Reverse order of nom by compareTo.
     */
    private static class NombreDescComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            return ((ComprobanteResumenModel)o1).nom.compareTo(((ComprobanteResumenModel)o).nom);
        }
    }

    private static class NombreAscComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            return ((ComprobanteResumenModel)o).nom.compareTo(((ComprobanteResumenModel)o1).nom);
        }
    }

    /**
     * Hides or shows the four toolbar items and the back arrow together. Any exception, such as
     * optionsMenu still being null, is logged and ignored.
     */
    public final void setMenuItemsVisible(boolean visible) {
        try {
            this.optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_sort).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            this.optionsMenu.findItem(R.id.action_home).setVisible(visible);
            if (visible) {
                this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                this.toolbar.setNavigationIcon(null);
            }

        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Syncs all comprobantes for the current client and displays them in this activity
     */
    public final void syncComprobantes(boolean reloadFromServer) {
        // Even the local-only load requires the connectivity check; offline, nothing is read and a
        // toast is shown. Each call stores its new task in syncTask, which the wait dialog's
        // cancel callback uses.
        if (HelperApp.isOnline(this, true)) {
            this.syncTask = new SyncTask(reloadFromServer);
            this.syncTask.execute(new Void[0]);
        } else
            Toast.makeText(this, this.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
    }


    @Override
    public final void goHome() {
        // Opens the home screen for the current user.
        HelperApp.openHome(this, HelperApp.buildHomeIntent(this, this.usuario), "", this.usuario);
    }
}
