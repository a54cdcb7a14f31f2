/*
 * Lists a company's tasks with one row per client, filtered by text search, date range, type,
 * client, user, priority and state. Every filter change runs LoadTareasTask, which builds the
 * filter strings, posts them to the server when online and stores the reply locally. When offline
 * or given no rows, it pages the local tareas table 20 rows at a time instead. It then groups the
 * tasks by client so the list adapter and the client bottom sheet can show them. The ordered list
 * filtrosActivos holds codes "0" (search) to "6" (state) and drives the query parameters, the
 * status line and the remove-last-filter link. A Play Services location client supplies
 * coordinates that are sent to the map screens.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import adaptadores.ClientesAdapter;
import base.BaseActivity;
import config.CommonUtils;
import dialogs.DateFilterDialog;
import dialogs.DialogCancelListener;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;
import dialogs.TareasBottomSheetDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;
import paging.LoadMoreAdapterFactory;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.TareasEstadosModel;
import modelos.TareasModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Acts as its own host for many collaborators: the scroll controller (paging callbacks), the
 * adapter and sheet (task and client actions), the filter dialogs (applyFilter, onFilterApplied)
 * and Play Services (connection and location callbacks). Most state is kept in public fields that
 * these callbacks and the background task read and write.
 */
public class TareasListActivity extends BaseActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener,
        View.OnClickListener, DateFilterDialog.FilterListener, ClientesAdapter.TareasActionListener,
        TareasBottomSheetDialog.TareasSheetHost, ActionHandler.ActionCallbacks, FilterListDialogFragment.Listener {

    /**
     * Both permissions are requested together in onCreate with request code 1; holding either one
     * is enough for setupLocation and onConnected.
     */
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Request code for the Play Services resolution in onConnectionFailed; onActivityResult has no
     * branch for it, so that result only reaches super.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Has the same value as the request code used for the task and client screens, so accepting
     * the location settings dialog (RESULT_OK, code 1) also reloads the list in onActivityResult.
     */
    private static final int REMOTE_LOCATION_SETTINGS_RESULT = 1;
    /**
     * Fallback coordinates, assigned to latitud and longitud before any fix arrives; they are what
     * the map screens receive if no location is ever reported.
     */
    private final LatLng HOME = new LatLng(-31.62046, -60.6947698);

    public String empresa;
    public UsuarioModel usuario;
    public ClienteModel clienteSeleccionado;
    public String telefonoSeleccionado;
    /**
     * Set to 0 when a call is placed and to 2 or 1 when a non-OK result arrives for request code 4
     * or 5, then passed to registrarLlamada.
     */
    public int accionContacto;
    /**
     * Time the last call was started, passed to registrarLlamada when the contact result comes
     * back.
     */
    public long callStartMillis;
    public HelperApp appHelper;

    public RecyclerView recyclerTareas;
    public InfiniteScrollController infiniteScroll;
    public ClientesAdapter tareasAdapter;
    public TareasModel tareaSeleccionada;
    /**
     * Flat list of every loaded task across all pages; mode -1 appends to it and mode 0 replaces
     * it.
     */
    public ArrayList<TareasModel> tareas;
    /**
     * One task per client, the first one seen for that client; this is the list the main
     * ClientesAdapter displays.
     */
    public ArrayList<TareasModel> tareasLista;

    /**
     * Set by a submitted query so the debounced runnable from onQueryTextChange neither overwrites
     * busqueda nor searches a second time; the runnable clears it.
     */
    public boolean searchPending;
    /**
     * Main-thread handler used only for the search debounce; onQueryTextChange removes all of its
     * pending callbacks on each keystroke.
     */
    public final Handler handler = new Handler();

    /**
     * Stored report for the selected task, read in onTareaSelected; empty when there is none.
     */
    public String tareaGuardada;
    public String subtituloTarea;
    public String tituloTarea;
    public TareasBottomSheetDialog tareasBottomSheet;
    public SearchView searchView;
    /**
     * True while the toolbar back button collapses the search, so the SearchView close listener
     * does not start its own reload.
     */
    public boolean skipCloseSearch;
    /**
     * Set by the remove-last link so the next updateFilterUi hides that link once, then resets it.
     */
    public boolean quitandoUltimo;
    /**
     * Chooses the branch of clearFilters: true wipes every filter, false removes only the one
     * named by filterType.
     */
    public boolean quitandoTodos;
    public TextView estadoView;
    public TextView quitarFiltrosView;
    public TextView quitarUltimoView;

    /**
     * OFFSET of the local query; it always equals desdeRegistro, e.g. 20 for the second page.
     */
    public int offsetRegistros;
    /**
     * Start of the main-list window sent as desdereg; hastaRegistro is its end (hastareg), and
     * both move up by 20 per page.
     */
    public int desdeRegistro = 0;
    /**
     * True on the first load and after recargarDatos; the next onPostExecute shows the
     * default-filter toast, adds date code "1" and clears it.
     */
    public boolean filtroPorDefecto;

    public String fechaDesde;
    public String fechaHasta;
    public String busqueda;
    public boolean busquedaExacta;
    /**
     * Id of the client whose bottom sheet is open, or empty. While set, paging uses the
     * desdeRegistroMas window and the query gets idcliente.
     */
    public String clienteIdFiltro = "";
    public int hastaRegistro;
    /**
     * Returned to the scroll controller by isMultiSelect; set when a page is requested and cleared
     * when mode -1 finishes or is cancelled.
     */
    public boolean loadingMore;
    /**
     * Row count reported as the list total: taken from the server's "total" or from the local
     * count query in mode 0.
     */
    public int totalRegistros;

    /**
     * These seven strings are rebuilt from the selections at the start of every doInBackground,
     * then read by the local query and buildQueryParams.
     */
    public String fechaInicioFiltro;
    public String fechaFinFiltro;
    public String tipoFiltro;
    public String clienteFiltro;
    public String usuarioFiltro;
    public String prioridadFiltro;
    public String estadoFiltro;
    /**
     * Option names shown by the filter dialogs; the server reply replaces types, priorities and
     * states, and client names are gathered from the loaded tasks.
     */
    public ArrayList<String> tiposNombres;
    public ArrayList<String> clientesNombres;
    public List<String> usuariosNombres;
    public ArrayList<String> prioridadesNombres;
    public ArrayList<String> estadosNombres;
    /**
     * Applied selections, replaced by applyFilter with the dialog's list; an empty list adds no
     * condition even if its code is active.
     */
    public List<String> tiposSeleccionados;
    public List<String> clientesSeleccionados;
    public List<String> usuariosSeleccionados;
    public List<String> prioridadesSeleccionadas;
    public List<String> selectedEstados;
    public ArrayList tiposItems;
    public ArrayList clientesItems;
    public ArrayList estadosItems;
    public ArrayList usuariosItems;
    public ArrayList prioridadesItems;
    /**
     * Select-all flags handed back to FilterListDialogFragment so it reopens in the same state.
     */
    public boolean tiposSelectAll;
    public boolean prioridadesSelectAll;
    public boolean estadosSelectAll;
    public boolean clientesSelectAll;
    public boolean usuariosSelectAll;
    /**
     * Which list dialog is open, 1 to 5. It maps to filter codes 2 to 6: 1 type, 2 client, 3 user,
     * 4 priority, 5 state.
     */
    public int filterType;
    /**
     * Client name to client code. Used to turn selected names into codes, then cleared and rebuilt
     * from the tasks on each load.
     */
    public HashMap<String, String> clientesCodigos;
    /**
     * Client code to that client's total as a string, from the server's "clientes" array; loadMore
     * compares it with the page number.
     */
    public HashMap<String, String> clientesTotales;
    /**
     * User name to user code, merged by parseCodeMap from the server's "usuarios" array.
     */
    public HashMap<String, String> usuariosCodigos;
    /**
     * Type code to type name from the server reply; selected type names are mapped back to codes
     * through it.
     */
    public HashMap<String, String> tiposCodigoNombre;
    /**
     * Active task types from the local database, code to name; the add button is shown only when
     * it is non-empty.
     */
    public HashMap<String, String> tiposOpciones;

    /**
     * Both flags come from appconfig rows in onCreate and hide the info and map menu items when
     * false.
     */
    public boolean mostrarInfo = false;
    public boolean mostrarMapa = false;
    public boolean esSupervisor;
    public boolean vendedoresCompartir;

    /**
     * Task id to task, replaced by insertTareas online and added to by the local query.
     */
    public HashMap<String, TareasModel> tareasPorId;
    public FloatingActionMenu menuFab;
    public FloatingActionButton fabOculto;
    public FloatingActionButton fabTipo;
    public FloatingActionButton fabCliente;
    public FloatingActionButton fabUsuario;
    public FloatingActionButton fabEstado;
    public FloatingActionButton fabFecha;
    public FloatingActionButton fabPrioridad;
    public FloatingActionButton fabFiltroOtro;
    /**
     * Client id to that client's tasks; the sheet reads the selected client's list through
     * getTareas.
     */
    public HashMap<String, ArrayList<TareasModel>> tareasPorCodigo;
    /**
     * Distinct client ids of the loaded tasks, passed to the multi-map screen; each mode 0 load
     * starts a new list.
     */
    public ArrayList<String> codigosClientes;
    /**
     * Null until onCreateOptionsMenu runs; updateFilterUi checks it before changing the icon.
     */
    public MenuItem filtroMenuItem;
    /**
     * State code and name pairs, replaced by each successful server reply; only adapters created
     * after that see the new list.
     */
    public ArrayList<TareasEstadosModel> estadosModel;
    /**
     * Keyed by task id, not by client code; the value is that task's ClienteModel for the adapter.
     */
    public HashMap<String, ClienteModel> clientesPorCodigo;
    /**
     * Active filter codes in the order they were first applied. The status popup follows this
     * order and the remove-last link removes the newest code.
     */
    public ArrayList<String> filtrosActivos;

    //Location stuff
    public LocationRequest locationRequest;
    public GoogleApiClient googleApiClient;
    public Double latitud;
    public Double longitud;
    /**
     * Paging window for the open client sheet, reset to 0 and 20 in onTareaSelected and moved up
     * by 20 per extra page.
     */
    public int desdeRegistroMas = 0;
    public int hastaRegistroMas;
    /**
     * Cleared at the end of every onPostExecute and checked by onSelectionChanged before another
     * page is requested. When set, parseCodeMap extends the existing user names instead of a new
     * list.
     */
    public boolean puedeCargarMas;
    /**
     * Last visible row before a page was requested; reset to 0 by each fresh load.
     */
    public int ultimaPosicion;

    /**
     * Footer spinner, captured when LoadingMoreCallback creates the footer holder and toggled by
     * isMultiSelect.
     */
    public LinearLayout loadingLayout;


    /**
     * Starts the fallback coordinates, connects asynchronously and prepares a balanced-power
     * request. The request is every 3000 ms with a 1000 ms minimum, but onLocationChanged
     * disconnects after the first fix. onConnected runs later on the main thread and uses
     * locationRequest, so it is set by then.
     */
    public final void setupLocation() {
        latitud = HOME.latitude;
        longitud = HOME.longitude;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        googleApiClient = builder.build();
        googleApiClient.connect();
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(1000);
    }

    /**
     * RESULT_OK with code 1 comes back from the task screen, the client list opened by the add
     * button or the location settings dialog, and reloads the first page. A non-OK result logs the
     * contact: code 4, started by openWhatsApp in onClienteEdit, records action 2, and code 5
     * records action 1.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intentResultado) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                new LoadTareasTask(0).execute();
            }
        } else {
            if (requestCode == 4){
                accionContacto = 2;
                HelperApp.registrarLlamada(this, usuario, clienteSeleccionado, callStartMillis, accionContacto, telefonoSeleccionado, null);
            }
            else{
                if(requestCode == 5){
                    accionContacto = 1;
                    HelperApp.registrarLlamada(this, usuario, clienteSeleccionado, callStartMillis, accionContacto, telefonoSeleccionado, null);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intentResultado);
    }

    @Override
    public void onClick(View v) {
        // Closes the filter menu before any dialog opens, so the menu never stays over the dialog.
        menuFab.close(true);
        switch (v.getId()){
            case R.id.filter://fecha
                // The five date choices are handled by DateOptionClickListener, and the neutral
                // button by TareasRefreshListener; the chosen range comes back through
                // onFilterApplied.
                String[] opcionesFecha = { getString(R.string.dialog_opcion_fecha_hoy),
                                            getString(R.string.dialog_opcion_fecha_semana),
                                            getString(R.string.dialog_opcion_fecha_mes),
                                            getString(R.string.dialog_opcion_fecha_dias),
                                            getString(R.string.dialog_opcion_fecha_personalizado)};
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
                builder.setTitle("FILTRO DE FECHAS");
                builder.setItems(opcionesFecha, new DateOptionClickListener(this));

                builder.setCancelable(false);
                builder.setPositiveButton("SALIR", null);
                builder.setNeutralButton("QUITAR FILTRO", new TareasRefreshListener(this));

                final androidx.appcompat.app.AlertDialog alert = builder.create();
                // The colorizer runs on show because an AlertDialog's buttons exist only once it
                // has been shown.
                alert.setOnShowListener(new NegativeButtonColorizer(alert));

                alert.show();
                break;
            case R.id.filter2://tipo
                // Each list dialog records its filterType so the shared applyFilter callback knows
                // which selection to replace. For example, the client button sets 2, and
                // applyFilter then stores into clientesSeleccionados under code "3".
                filterType = 1;
                FilterListDialogFragment tipoFragment = new FilterListDialogFragment();
                // The dialog gets a copy of the selection, so dismissing it leaves the applied
                // selection unchanged until applyFilter replaces it.
                tipoFragment.setup(16, "Filtros por Tipo", this, tiposNombres, new ArrayList<>(tiposSeleccionados), tiposSelectAll);
                tipoFragment.setCancelable(false);
                tipoFragment.show(getFragmentManager(), "Filtros por Tipo");
                break;
            case R.id.filter3://cliente
                filterType = 2;
                FilterListDialogFragment clienteFragment = new FilterListDialogFragment();
                clienteFragment.setup(16, "Filtros por Cliente", this, clientesNombres, new ArrayList<>(clientesSeleccionados), clientesSelectAll);
                clienteFragment.setCancelable(false);
                clienteFragment.show(getFragmentManager(), "Filtros por Cliente");
                break;
            case R.id.filter5://usuario
                filterType = 3;
                FilterListDialogFragment usuarioFragment = new FilterListDialogFragment();
                usuarioFragment.setup(16, "Filtros por Usuario", this, usuariosNombres, new ArrayList<>(usuariosSeleccionados), usuariosSelectAll);
                usuarioFragment.setCancelable(false);
                usuarioFragment.show(getFragmentManager(), "Filtros por Usuario");
                break;
            case R.id.filter7://prioridad
                filterType = 4;
                FilterListDialogFragment prioridadFragment = new FilterListDialogFragment();
                prioridadFragment.setup(16, "Filtros por Prioridad", this, prioridadesNombres, new ArrayList<>(prioridadesSeleccionadas), prioridadesSelectAll);
                prioridadFragment.setCancelable(false);
                prioridadFragment.show(getFragmentManager(), "Filtros por Prioridad");
                break;
            case R.id.filter8://estado
                filterType = 5;
                FilterListDialogFragment estadoFragment = new FilterListDialogFragment();
                estadoFragment.setup(16, "Filtros por Estado", this, estadosNombres, new ArrayList<>(selectedEstados), estadosSelectAll);
                estadoFragment.setCancelable(false);
                estadoFragment.show(getFragmentManager(), "Filtros por Estado");
                break;
            default:
                break;
        }

    }

    /**
     * Stores the dialog's result for the filter named by filterType and reloads the first page.
     * The contains check keeps each code in filtrosActivos at most once and at its first position.
     * For example, with filterType 4 the code "5" is added once, the priority button turns
     * primary, and prioridadesSeleccionadas and prioridadesSelectAll are replaced.
     */
    @Override
    public final void applyFilter(List<String> seleccionados, boolean selectAll) {
        switch (filterType) {
            case 1:
                if (!filtrosActivos.contains("2")) {
                    filtrosActivos.add("2");
                }
                tiposItems.clear();
                fabTipo.setColorNormalResId(R.color.colorPrimary);
                tiposSeleccionados = seleccionados;
                tiposSelectAll = selectAll;
                break;
            case 2:
                if (!filtrosActivos.contains("3")) {
                    filtrosActivos.add("3");
                }
                clientesItems.clear();
                fabCliente.setColorNormalResId(R.color.colorPrimary);
                clientesSeleccionados = seleccionados;
                clientesSelectAll = selectAll;
                break;
            case 3:
                if (!filtrosActivos.contains("4")) {
                    filtrosActivos.add("4");
                }
                usuariosItems.clear();
                fabUsuario.setColorNormalResId(R.color.colorPrimary);
                usuariosSeleccionados = seleccionados;
                usuariosSelectAll = selectAll;
                break;
            case 4:
                if (!filtrosActivos.contains("5")) {
                    filtrosActivos.add("5");
                }
                prioridadesItems.clear();
                fabPrioridad.setColorNormalResId(R.color.colorPrimary);
                prioridadesSeleccionadas = seleccionados;
                prioridadesSelectAll = selectAll;
                break;
            case 5:
                if (!filtrosActivos.contains("6")) {
                    filtrosActivos.add("6");
                }
                estadosItems.clear();
                fabEstado.setColorNormalResId(R.color.colorPrimary);
                selectedEstados = seleccionados;
                estadosSelectAll = selectAll;
                break;
            default:
                break;
        }
        new LoadTareasTask(0).execute();
    }

    /**
     * Shows the total, the filter state, the menu color and the two clear links. The label is
     * singular only for exactly 1, e.g. 0 gives "0 Clientes" and 1 gives "1 Cliente"; " | Filtros
     * Activos" is appended when any code is active.
     */
    public final void updateFilterUi() {
        if(filtrosActivos.size()>0){
            menuFab.setMenuButtonColorNormalResId(R.color.colorPrimary);
            StringViewUtils.appendToView(new StringBuilder().append(totalRegistros), totalRegistros != 1 ? " Clientes" :" Cliente", " | Filtros Activos", estadoView);
            quitarFiltrosView.setVisibility(View.VISIBLE);
            if (filtroMenuItem != null) filtroMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        }
        else{
            menuFab.setMenuButtonColorNormalResId(R.color.colorAccent);
            UiHelpers.appendToView(new StringBuilder().append(totalRegistros), totalRegistros != 1 ? " Clientes" :" Cliente", estadoView);
            quitarFiltrosView.setVisibility(View.GONE);
            if (filtroMenuItem != null) filtroMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }
        // The remove-last link needs active filters and is hidden for one pass right after it was
        // used; clearing quitandoUltimo afterwards lets the next refresh show it again.
        if (!quitandoUltimo && quitarFiltrosView.getVisibility() != View.GONE) {
            quitarUltimoView.setVisibility(View.VISIBLE);
        } else {
            quitarUltimoView.setVisibility(View.GONE);
        }
        quitandoUltimo = false;
        HelperApp.styleStatusText(this, estadoView);
    }

    /**
     * An empty query does nothing. Otherwise code "0" is added once and the first page is reloaded
     * with busqueda as the search text.
     */
    public final void searchTareas() {
        if(!busqueda.equals("")){
            if(!filtrosActivos.contains("0")){
                filtrosActivos.add("0");
            }
            new LoadTareasTask(0).execute();
            skipCloseSearch = false;
        }
    }

    /**
     * A submit searches at once; searchPending keeps the debounced runnable already queued from
     * typing from searching again.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        busqueda=query;
        searchPending=true;
        searchTareas();
        return true;
    }

    /**
     * Debounces typing: each change cancels every pending callback on the handler and queues a new
     * one 4000 ms later. Typing "a", "b", "c" quickly gives one search for "abc" four seconds
     * after the last key. onPostExecute's setQuery("") also arrives here; while searchPending is
     * set, busqueda keeps the submitted text.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        if(!searchPending)
            busqueda=newText;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if(!searchPending) {
                    searchTareas();
                }
                searchPending=false;
            }
        }, 4000);
        return true;
    }

    /**
     * Any touch-down on the screen closes the floating menu; the event is still dispatched
     * normally, so the touched view gets it too.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                menuFab.close(true);
                break;
        }


        return super.dispatchTouchEvent( ev );
    }

    /**
     * Holder for the loading footer row built by LoadingMoreCallback; it has no state of its own.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {


        public LoadingViewHolder(View itemView) {
            super(itemView);

        }
    }



    /**
     * Reloads the company config, sets filtroPorDefecto so the next onPostExecute shows the
     * default toast and adds code "1", and then wipes all filters. clearFilters starts the reload
     * itself.
     */
    @Override
    public final void recargarDatos() {
        empresa = usuario.getPermisos().codigoempresa;
        vendedoresCompartir = AppDatabase.getInstance(TareasListActivity.this).isConfigEnabled("VENDEDORESCOMPARTIR", empresa);
        String nowFecha = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        fechaDesde = HelperApp.addDays(-3, nowFecha);
        fechaHasta = HelperApp.addDays(3, nowFecha);
        filtroPorDefecto = true;

        quitandoTodos=true;
        clearFilters();
        quitandoTodos=false;
    }

    /**
     * Called by the scroll controller to ask whether a page is loading. The footer spinner shows
     * only when more than 20 rows exist, e.g. a total of 15 hides it.
     */
    @Override
    public final synchronized boolean isMultiSelect() {
        if (totalRegistros > 20 && loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        return loadingMore;
    }

    /**
     * True once the adapter holds at least totalRegistros items, e.g. a total of 20 with 20 items,
     * which tells the controller nothing more is left to load.
     */
    @Override
    public final boolean isSelectionActive() {
        return totalRegistros <= tareasAdapter.getItemCount();
    }

    /**
     * Requests another page only when clientesTotales has an entry for clienteIdFiltro and its
     * text differs from the page number. For example, a total of "3" on page 2 loads more, while
     * "2" on page 2 does not.
     */
    @Override
    public final void loadMore(int current_page) {
        if (clientesTotales.get(clienteIdFiltro) != null && !clientesTotales.get(clienteIdFiltro).equals(String.valueOf(current_page))) {
            new LoadTareasTask(-1).execute();
        }
    }

    /**
     * Needs puedeCargarMas, which is false until the last load's posted runnable has run, and more
     * than 20 rows in total. It records the last visible row and asks for the next page.
     */
    @Override
    public final void onSelectionChanged() {
        if (puedeCargarMas && totalRegistros > 20) {
            loadingMore = true;
            Log.e("tareas", "lastposition=" + ultimaPosicion);
            ultimaPosicion = ((LinearLayoutManager) recyclerTareas.getLayoutManager()).findLastVisibleItemPosition();
            new LoadTareasTask(-1).execute();
        }

    }

    @Override
    public final void onFilterCancelled(boolean isClearAll) {
    }

    /**
     * Index 0 is the start and index 1 the end. Either "dd/MM/yyyy" or "yyyy-MM-dd" with an
     * optional time is accepted, because doInBackground keeps the part before the space and
     * converts slash dates.
     */
    @Override
    public final void onFilterApplied(ArrayList<Object> seleccionados, boolean isClearAll) {
        fechaDesde = seleccionados.get(0).toString();
        fechaHasta = seleccionados.get(1).toString();
        fabFecha.setColorNormalResId(R.color.colorPrimary);
        new LoadTareasTask(0).execute();

    }

    /**
     * Collapses the search view and either wipes every filter (quitandoTodos) or removes the one
     * named by filterType, then reloads. Collapsing calls the SearchView close listener, which may
     * start its own reload when skipCloseSearch is false.
     */
    public final void clearFilters() {
        menuFab.close(true);
        if(!searchView.isIconified()) {
            // Called twice because the first call clears typed text and only the second collapses
            // the view.
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if(quitandoTodos) {
            filtrosActivos.clear();
            tiposSeleccionados = new ArrayList<>();
            tiposSelectAll = false;
            clientesSeleccionados = new ArrayList<>();
            clientesSelectAll = false;
            usuariosSeleccionados = new ArrayList<>();
            usuariosSelectAll = false;
            prioridadesSeleccionadas = new ArrayList<>();
            prioridadesSelectAll = false;
            selectedEstados = new ArrayList<>();
            estadosSelectAll = false;
            fabCliente.setColorNormalResId(R.color.colorAccent);
            fabUsuario.setColorNormalResId(R.color.colorAccent);
            fabTipo.setColorNormalResId(R.color.colorAccent);
            fabFecha.setColorNormalResId(R.color.colorAccent);
            fabPrioridad.setColorNormalResId(R.color.colorAccent);
            fabEstado.setColorNormalResId(R.color.colorAccent);
            fechaDesde="";
            fechaHasta="";
        }
        else{
            // Only the code and the button color are reset; the selection list is kept, so
            // reopening that dialog shows it preselected. For example, filterType 3 removes code
            // "4".
            switch(filterType){
                case 1:
                    filtrosActivos.remove("2");
                    fabTipo.setColorNormalResId(R.color.colorAccent);
                    break;
                case 2:
                    filtrosActivos.remove("3");
                    fabCliente.setColorNormalResId(R.color.colorAccent);
                    break;
                case 3:
                    filtrosActivos.remove("4");
                    fabUsuario.setColorNormalResId(R.color.colorAccent);
                    break;
                case 4:
                    filtrosActivos.remove("5");
                    fabPrioridad.setColorNormalResId(R.color.colorAccent);
                    break;
                case 5:
                    filtrosActivos.remove("6");
                    fabEstado.setColorNormalResId(R.color.colorAccent);
                    break;
                default:
                    break;
            }
        }

        new LoadTareasTask(0).execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tareaslist);

        Intent intent = getIntent();
        // The user from the intent is required: the rest of onCreate and most callbacks
        // dereference it.
        usuario = (UsuarioModel) intent.getParcelableExtra("usuario");
        AppDatabase database = AppDatabase.getInstance(this);
        // When config is shared, appconfig rows of any company count, otherwise only the user's
        // company. Each row's column 1 holds JSON with campo, empresa and valor, valor "1" means
        // enabled, and the last matching row wins.
        boolean shared = database.isConfigShared(usuario.getPermisos().codigoempresa);
        Cursor cursor2 = database.getTableRows("appconfig");
        if (cursor2 != null) {
            if (cursor2.moveToFirst()) {
                do {
                    try {
                        String row = cursor2.getString(1);
                        JSONObject item = new JSONObject(row);
                        if(item.getString("campo").equals("MOSTRARBOTONINFOTAREAS") && (shared || item.getString("empresa").equals(usuario.getPermisos().codigoempresa))){
                            mostrarInfo = item.getString("valor").equals("1");
                        }
                        if(item.getString("campo").equals("MOSTRARBOTONMAPATAREAS") && (shared || item.getString("empresa").equals(usuario.getPermisos().codigoempresa))){
                            mostrarMapa = item.getString("valor").equals("1");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor2.moveToNext());
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Tareas");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // With the search open, back collapses it with skipCloseSearch set so the close listener
        // stays silent, removes code "0" and reloads once; otherwise the screen finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if(searchView != null && !searchView.isIconified()){
                    skipCloseSearch = true;
                    searchView.clearFocus();
                    searchView.setIconified(true);
                    searchView.setIconified(true);
                    filtrosActivos.remove("0");
                    busqueda="";
                    new LoadTareasTask(0).execute();
                }
                else {
                    finish();
                }
            }
        });

        // On API levels above 21 both location permissions are checked at runtime and requested
        // together if neither is held. setupLocation runs here only if one is already granted.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            boolean granted1;
            boolean granted2;
            granted1 = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            granted2 = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!granted1 && !granted2) {
                androidx.core.app.ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 1);
            }
            if (granted1 || granted2) {
                setupLocation();
            }
        }
        else {
            setupLocation();
        }

        // The fallback coordinates are set again because setupLocation, which also sets them, may
        // not have run.
        latitud = HOME.latitude;
        longitud = HOME.longitude;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        quitarUltimoView = (TextView) findViewById(R.id.quitaultimo);
        quitarFiltrosView = (TextView) findViewById(R.id.quitarfiltros);
        estadoView = (TextView) findViewById(R.id.estado);
        // Tapping the status line lists each active filter as a group in filtrosActivos order. For
        // example, ["1","3"] shows a "Fecha" range and then the selected client names; empty
        // selections are skipped.
        estadoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if(filtrosActivos.size()>0) {
                    ArrayList grupos = new ArrayList<>();
                    for (String codigo : filtrosActivos) {
                        switch (codigo){
                            case "0":
                                ArrayList<String> resultado = new ArrayList<>();
                                UiHelpers.addGroup(resultado, busqueda, "Búsqueda", resultado, grupos);
                                break;
                            case "1":
                                String pattern;
                                // A colon means the stored date carries a time, which picks the
                                // parse pattern before formatting as dd/MM/yyyy.
                                if (fechaDesde.contains(":")) {
                                    pattern = "yyyy-MM-dd HH:mm:ss";
                                } else {
                                    pattern = "yyyy-MM-dd";
                                }
                                String fechaDesdeFF = HelperApp.convertDate(fechaDesde, pattern, "dd/MM/yyyy");
                                String fechaHastaFF = HelperApp.convertDate(fechaHasta, pattern, "dd/MM/yyyy");
                                ArrayList<String> resultado3 = new ArrayList<>();
                                resultado3.add(fechaDesdeFF + " - " + fechaHastaFF);
                                AppUtils.addPairToList("Fecha", resultado3, grupos);
                                break;
                            case "2":
                                if (tiposSeleccionados.size() > 0) {
                                    grupos.add(new filters.FilterGroup("Tipos", tiposSeleccionados));
                                }
                                break;
                            case "3":
                                if(clientesSeleccionados.size()>0){
                                    grupos.add(new filters.FilterGroup("CLientes", clientesSeleccionados));
                                }
                                break;
                            case "4":
                                if(usuariosSeleccionados.size()>0){
                                    grupos.add(new filters.FilterGroup("Usuarios", usuariosSeleccionados));
                                }
                                break;
                            case "5":
                                if(prioridadesSeleccionadas.size()>0){
                                    grupos.add(new filters.FilterGroup("Prioridades", prioridadesSeleccionadas));
                                }
                                break;
                            case "6":
                                if(selectedEstados.size()>0){
                                    grupos.add(new filters.FilterGroup("Estados", selectedEstados));
                                }
                                break;
                            default:
                                break;
                        }

                    }
                    HelperApp.buildFilterPopup(TareasListActivity.this, estadoView, grupos).show();
                }
            }
        });

        menuFab = (FloatingActionMenu) findViewById(R.id.action_menu);

        // filter7 and filter8 are hidden here but made visible again below as the priority and
        // state buttons.
        findViewById(R.id.sort_alphabetic).setVisibility(View.GONE);
        findViewById(R.id.sort_numeric).setVisibility(View.GONE);
        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter7).setVisibility(View.GONE);
        findViewById(R.id.filter8).setVisibility(View.GONE);

        fabFecha = (FloatingActionButton) findViewById(R.id.filter);
        fabTipo = (FloatingActionButton) findViewById(R.id.filter2);
        fabCliente = (FloatingActionButton) findViewById(R.id.filter3);
        fabUsuario = (FloatingActionButton) findViewById(R.id.filter5);
        fabFiltroOtro = (FloatingActionButton) findViewById(R.id.filter4);
        fabPrioridad = (FloatingActionButton) findViewById(R.id.filter7);
        fabEstado = (FloatingActionButton) findViewById(R.id.filter8);
        fabOculto = (FloatingActionButton) findViewById(R.id.filter6);
        fabOculto.setVisibility(View.GONE);

        // The user filter button is shown and wired only for super users.
        if(!usuario.isSuperUser()){
            fabUsuario.setVisibility(View.GONE);
        }
        else{
            fabUsuario.setVisibility(View.VISIBLE);
            fabUsuario.setLabelText("Filtrar por usuario");
            fabUsuario.setOnClickListener(this);
        }
        fabFecha.setVisibility(View.VISIBLE);
        fabTipo.setVisibility(View.VISIBLE);
        fabCliente.setVisibility(View.VISIBLE);
        fabPrioridad.setVisibility(View.VISIBLE);
        fabEstado.setVisibility(View.VISIBLE);

        fabFecha.setOnClickListener(this);
        fabTipo.setOnClickListener(this);
        fabCliente.setOnClickListener(this);
        fabFiltroOtro.setOnClickListener(this);
        fabOculto.setOnClickListener(this);
        fabPrioridad.setOnClickListener(this);
        fabEstado.setOnClickListener(this);

        fabFecha.setLabelText("Filtrar por fecha");
        fabTipo.setLabelText("Filtrar por tipo");
        fabCliente.setLabelText("Filtrar por cliente");
        fabPrioridad.setLabelText("Filtrar por prioridad");
        fabEstado.setLabelText("Filtrar por estado");

        // Wraps clearFilters with quitandoTodos so it takes the full-reset branch, and resets the
        // flag for later single-filter clears.
        quitarFiltrosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                quitandoTodos=true;
                clearFilters();
                quitandoTodos=false;
            }
        });
        // Removes the entry getFromEnd returns from filtrosActivos, resets that filter's fields
        // and button, and reloads. quitandoUltimo hides this link on the next status refresh.
        quitarUltimoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if(filtrosActivos.size()>0){
                    quitandoUltimo=true;
                    String filtro = (String) UiHelpers.getFromEnd(filtrosActivos, 1);
                    switch (filtro){
                        case "0":
                            filtrosActivos.remove("0");
                            busqueda="";
                            if(!searchView.isIconified()) {
                                searchView.setIconified(true);
                                searchView.setIconified(true);
                            }
                            new LoadTareasTask(0).execute();
                            break;
                        case "1":
                            filtrosActivos.remove("1");
                            fechaDesde="";
                            fechaHasta="";
                            fabFecha.setColorNormalResId(R.color.colorAccent);
                            new LoadTareasTask(0).execute();
                            break;
                        case "2":
                            filtrosActivos.remove("2");
                            tiposSeleccionados.clear();
                            fabTipo.setColorNormalResId(R.color.colorAccent);
                            new LoadTareasTask(0).execute();
                            break;
                        case "3":
                            filtrosActivos.remove("3");
                            clientesSeleccionados.clear();
                            fabCliente.setColorNormalResId(R.color.colorAccent);
                            new LoadTareasTask(0).execute();
                            break;
                        case "4":
                            filtrosActivos.remove("4");
                            usuariosSeleccionados.clear();
                            fabUsuario.setColorNormalResId(R.color.colorAccent);
                            new LoadTareasTask(0).execute();
                            break;
                        case "5":
                            filtrosActivos.remove("5");
                            prioridadesSeleccionadas.clear();
                            fabPrioridad.setColorNormalResId(R.color.colorAccent);
                            new LoadTareasTask(0).execute();
                            break;
                        case "6":
                            filtrosActivos.remove("6");
                            selectedEstados.clear();
                            fabEstado.setColorNormalResId(R.color.colorAccent);
                            new LoadTareasTask(0).execute();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        //inicializo listas
        empresa = usuario.getPermisos().codigoempresa;
        // The click listeners above read these collections only when triggered, after onCreate has
        // returned and they exist.
        tareasPorCodigo = new HashMap<>();
        filtrosActivos = new ArrayList<>();
        tareas = new ArrayList<>();
        appHelper =  new HelperApp<>(this);
        busqueda="";
        skipCloseSearch = false;
        quitandoUltimo=false;
        quitandoTodos=false;
        fechaDesde="";
        fechaHasta="";
        tareasLista = new ArrayList<>();
        clientesNombres = new ArrayList<>();
        usuariosNombres = new ArrayList<>();
        prioridadesNombres = new ArrayList<>();
        estadosNombres = new ArrayList<>();
        tiposSeleccionados = new ArrayList<>();
        clientesSeleccionados = new ArrayList<>();
        usuariosSeleccionados = new ArrayList<>();
        prioridadesSeleccionadas = new ArrayList<>();
        selectedEstados = new ArrayList<>();
        tiposItems = new ArrayList();
        clientesItems = new ArrayList();
        usuariosItems = new ArrayList();
        prioridadesItems = new ArrayList();
        estadosItems = new ArrayList();
        tiposSelectAll = false;
        prioridadesSelectAll = false;
        estadosSelectAll = false;
        clientesSelectAll = false;
        usuariosSelectAll = false;
        filterType = 0;
        clientesCodigos = new HashMap<>();
        clientesTotales = new HashMap<>();
        usuariosCodigos = new HashMap<>();
        tiposCodigoNombre = new HashMap<>();
        tiposOpciones = new HashMap<>();
        tareasPorId = new HashMap<>();
        clientesPorCodigo = new HashMap<>();
        estadosModel = new ArrayList<>();
        esSupervisor = usuario.isSuperUser();
        vendedoresCompartir = AppDatabase.getInstance(this).isConfigEnabled("VENDEDORESCOMPARTIR", empresa);
        ultimaPosicion = 0;
        offsetRegistros=0;
        totalRegistros=0;
        desdeRegistro=0;
        desdeRegistroMas=0;
        hastaRegistroMas=20;
        hastaRegistro=20;

        //BEGIN para panel derecho
        if (getIntent().getStringExtra("CLI") != null && !getIntent().getStringExtra("CLI").equals("")) {
            GenericModel clienteRs = AppDatabase.getInstance(this).getCliente(getIntent().getStringExtra("CLI"), empresa);
            clientesSeleccionados.add(clienteRs.getName());
            clientesCodigos.put(clienteRs.getName(), getIntent().getStringExtra("CLI"));
            if (!filtrosActivos.contains("3")) {
                filtrosActivos.add("3");
            }
        }
        //END para panel derecho

        menuFab.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean isOpened) {
                if(!isOpened){
                    menuFab.setVisibility(View.GONE);
                }

            }
        });

        recyclerTareas = (RecyclerView) findViewById(R.id.reciclador);
        recyclerTareas.setHasFixedSize(true);
        recyclerTareas.setLayoutManager(new LinearLayoutManager(this));
        tareas = new ArrayList<>();
        // The adapter shares clientesPorCodigo and the other maps by reference until a mode 0 load
        // replaces it with a new adapter.
        tareasAdapter = new ClientesAdapter(tareas, clientesPorCodigo, tiposCodigoNombre, estadosModel, empresa, esSupervisor, vendedoresCompartir);
        recyclerTareas.setAdapter(tareasAdapter);
        if(infiniteScroll!=null)
            infiniteScroll.execute();

        loadingMore = false;
        RecyclerView scrollView = recyclerTareas;
        LoadingMoreCallback loadingCallback = new LoadingMoreCallback();
        // The scroll controller needs both the adapter and the layout manager already set; these
        // checks fail fast otherwise.
        if (scrollView.getAdapter() == null) {
            throw new IllegalStateException("Adapter needs to be set!");
        }
        if (scrollView.getLayoutManager() == null) {
            throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
        }
        RecyclerView.LayoutManager layoutManager = scrollView.getLayoutManager();
        SpanCountProvider spanCountProvider = new SpanCountProvider(layoutManager);
        infiniteScroll = new InfiniteScrollController(scrollView, this, true, loadingCallback, spanCountProvider);

        // The first load covers three days before to three days after now, in "yyyy-MM-dd
        // HH:mm:ss"; filtroPorDefecto makes onPostExecute activate code "1" for it.
        filtroPorDefecto = true;
        String nowFecha = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        fechaDesde = HelperApp.addDays(-3, nowFecha);
        fechaHasta = HelperApp.addDays(3, nowFecha);
        //cargo los tipos de tareas
        Cursor cursor = AppDatabase.getInstance(this).getTiposTarea(empresa, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    tiposOpciones.put(cursor.getString(0), cursor.getString(cursor.getColumnIndex("nombre")));
                } while (cursor.moveToNext());
            }
        }

        if(tiposOpciones.size()>0)
            findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.btn_add).setVisibility(View.GONE);

        // Picking a client for a new task uses request code 1, so a RESULT_OK return reloads the
        // list.
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(TareasListActivity.this, ClienteLista.class);
                intent.putExtra("redirect", R.layout.activity_calendar);
                intent.putExtra("from", R.layout.activity_calendar);
                intent.putExtra("usuario", usuario);
                intent.putExtra("tipos", tiposOpciones);
                intent.putParcelableArrayListExtra("estados", estadosModel);
                startActivityForResult(intent, 1);
            }
        });

        new LoadTareasTask(0).execute();
    }

    /**
     * Hides the calendar-only items, hides info and map by config, sets the filter icon and wires
     * the search view.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar, menu);
        filtroMenuItem = menu.findItem(R.id.action_filtro);
        // The tasks may load before the menu exists: the icon shows the filters then.
        filtroMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, filtrosActivos.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
        MenuItem searchItem = menu.findItem(R.id.action_search);
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_today, false, R.id.action_day_view, false);
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_three_day_view, false, R.id.action_week_view, false);
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_share, false, R.id.action_agenda, false);
        menu.findItem(R.id.action_mounth).setVisible(false);
        if(!mostrarInfo){
            menu.findItem(R.id.action_info).setVisible(false);
        }
        if(!mostrarMapa){
            menu.findItem(R.id.action_map).setVisible(false);
        }
        searchView = (SearchView) searchItem.getActionView();
        if (null != searchView) {
            final ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnQueryTextListener(this);
            // Closing the search drops code "0" and reloads unless the back button set
            // skipCloseSearch. Returning false lets SearchView go on with its default collapse.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if(!skipCloseSearch){
                        filtrosActivos.remove("0");
                        busqueda="";
                        new LoadTareasTask(0).execute();
                    }
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Sync reloads the first page and the filter item opens the floating menu. Info opens a report
     * built from the same query parameters as the list; its "filtros" flag is true when the status
     * line says "Filtros". Map passes the loaded tasks through CommonUtils.sharedValue rather than
     * the intent.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_sinc:
                new LoadTareasTask(0).execute();
                break;
            case R.id.action_filtro:
                menuFab.setVisibility(View.VISIBLE);
                menuFab.open(true);
                break;
            case R.id.action_info:
                Intent intent = new Intent(this, HtmlDetalle.class);
                intent.putExtra("id", "");
                intent.putExtra("filename", "Informacion_tareas_" + HelperApp.getCurrentDate("yyyyMMddHHmmss") + ".pdf");
                intent.putExtra("endpoint", "get/tareas/info");
                intent.putExtra("titulo", "Información");
                intent.putExtra("params", buildQueryParams());
                intent.putExtra("filtros", estadoView.getText().toString().contains("Filtros"));
                intent.putExtra("usuario", usuario);
                startActivity(intent);
                return true;
            case R.id.action_map:
                Intent mapIntent = new Intent(this, MultiMapTareasActivity.class);
                mapIntent.putExtra("empresa", empresa);
                mapIntent.putStringArrayListExtra("cliente", codigosClientes);
                CommonUtils.sharedValue = tareas;
                mapIntent.putExtra("tipos", tiposOpciones);
                mapIntent.putParcelableArrayListExtra("estados", estadosModel);
                mapIntent.putExtra("usuario", usuario);
                startActivity(mapIntent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without either location permission nothing happens. Otherwise the last known location, which
     * may be null and then keeps the fallback, is applied, updates are requested and the device
     * settings are checked. If the settings need a change, the system dialog opens with code 1,
     * whose OK result reloads the list.
     */
    @Override
    public final void onConnected(Bundle dataBundle) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        else {
            Location myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

            List<LocationRequest> requests = new ArrayList<>();
            if (locationRequest != null) {
                requests.add(locationRequest);
            }
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, new LocationSettingsRequest.Builder().addAllLocationRequests(requests).setAlwaysShow(true).build()).setResultCallback(new ResultCallback() {
                @Override
                public final void onResult(com.google.android.gms.common.api.Result result) {
                    final com.google.android.gms.common.api.Status status = ((LocationSettingsResult) result).getStatus();
                    if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            status.startResolutionForResult(TareasListActivity.this,
                                    REMOTE_LOCATION_SETTINGS_RESULT);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                    }
                }
            });
            if (myLocation != null) {
                latitud = myLocation.getLatitude();
                longitud = myLocation.getLongitude();
            }
        }
    }

    @Override
    public final void onConnectionSuspended(int cause) {
    }

    /**
     * The first fix updates the coordinates, then updates are removed and the client disconnects,
     * so at most one fix is used per connection.
     */
    @Override
    public final void onLocationChanged(Location mCurrentLocation) {
        if(mCurrentLocation != null) {
            latitud = mCurrentLocation.getLatitude();
            longitud = mCurrentLocation.getLongitude();
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        latitud = mCurrentLocation.getLatitude();
        longitud = mCurrentLocation.getLongitude();
        if (latitud == null) {
            latitud = 0.0;
        }
        if (longitud == null) {
            longitud = 0.0;
        }
    }

    /**
     * A resolvable failure opens Play Services' own resolution screen; otherwise only the error
     * code is logged and the fallback coordinates stay.
     */
    @Override
    public final void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("TareasList", "Location services connection failed with code " + result.getErrorCode());
        }
    }

    /**
     * Builds the loading footer for the scroll controller and keeps its spinner layout so
     * isMultiSelect can show or hide it.
     */
    public final class LoadingMoreCallback implements LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = UiHelpers.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            loadingLayout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            return new LoadingViewHolder(view);
        }

        @Override
        public final void onBindViewHolder() {
        }

    }

    /**
     * A client row opens the bottom sheet, sets clienteIdFiltro and resets the sheet window to
     * 0..20; dismissing the sheet clears it again. A task row looks up a stored report keyed
     * "idCliente_id", e.g. client "C1" and task "7" give "C1_7". With none it opens the task,
     * otherwise it asks whether to recover it.
     */
    @Override
    public final void onTareaSelected(TareasModel item, boolean origenCliente, String titulo, String subTitulo) {
        tareaSeleccionada = item;
        tituloTarea = titulo;
        subtituloTarea = subTitulo;
        desdeRegistroMas=0;
        hastaRegistroMas=20;
        if (origenCliente) {
            tareasBottomSheet = new TareasBottomSheetDialog();
            clienteIdFiltro = item.getIdCliente();
            tareasBottomSheet.show(getSupportFragmentManager(), tareasBottomSheet.getTag());
        }
        else {
            Cursor cursor = AppDatabase.getInstance(this).queryReporte("tarea", tareaSeleccionada.getIdCliente() + "_" + tareaSeleccionada.getId(), "", usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            tareaGuardada = "";
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    tareaGuardada = cursor.getString(0);
                }
            }
            if (tareaGuardada.equals("")) {
                openTareaActivity(false);
            } else {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(TareasListActivity.this, R.style.AppTheme));
                String title = getString(R.string.dialog_pago_tit);
                View titleView = HelperApp.createDialogTitle(this, title, false, false);
                alert.setCustomTitle(titleView);
                alert.setIcon(R.mipmap.ic_warning_black_24dp);
                alert.setMessage("Existe una tarea previamente guardada. ¿Desea recuperarla?");
                alert.setPositiveButton("SI", new TareasLoadDialogListener(this));
                alert.setCancelable(false);
                alert.setNegativeButton("NO", new CancelTareasDialogListener(this));
                alert.create().show();
            }
        }
    }

    /**
     * The task goes to TareasActivity as a new TareasModel through the static
     * CommonUtils.sharedValue; request code 1 makes an OK return reload the list.
     */
    public final void openTareaActivity(boolean origenReporte) {
        Intent intent = new Intent(this, TareasActivity.class);
        CommonUtils.sharedValue = new TareasModel(tareaSeleccionada);
        intent.putExtra("usuario", usuario);
        intent.putExtra("cliente", AppDatabase.getInstance(TareasListActivity.this).getCliente(tareaSeleccionada.getIdCliente(), tareaSeleccionada.getEmpresa()));
        intent.putExtra("tipos", tiposOpciones);
        intent.putExtra("fromreporte", origenReporte);
        intent.putParcelableArrayListExtra("estados", estadosModel);
        startActivityForResult(intent, 1);
    }

    @Override
    public final ArrayList<TareasEstadosModel> getStates() {
        return estadosModel;
    }

    @Override
    public final UsuarioModel getUsuario() {
        return usuario;
    }

    /**
     * Registered each time a call is placed; it only logs and checks for the idle state.
     */
    public final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.e("TareaList", "onReceive call");
            if (intent.getExtras() != null) {
                String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                if (state != null && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // call ended; nothing else is done here
                }
            }
        }};

    /**
     * Places a direct call to the client. An empty or invalid number shows a toast. A missing
     * CALL_PHONE permission is requested with code 2 and no call is made this time; otherwise the
     * start time is recorded with accionContacto 0 before dialing.
     */
    @Override
    public final void onClienteCall(ClienteModel cliente) {
        clienteSeleccionado = cliente;
        if (clienteSeleccionado.getTelephone().equals("")) {
            String nombre = clienteSeleccionado.getName();
            Toast.makeText(TareasListActivity.this, "El cliente " + nombre + " no tiene un teléfono asociado.", Toast.LENGTH_SHORT).show();
        } else {
            String tel = clienteSeleccionado.getTelephone();
            if (HelperApp.isValidPhone(tel)) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(TareasListActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
                } else {
                    accionContacto = 0;
                    callStartMillis = System.currentTimeMillis();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.PHONE_STATE");
                    registerReceiver(phoneStateReceiver, filter);
                    String toCall = "tel:" + clienteSeleccionado.getTelephone();
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(toCall));
                    startActivity(intent);
                }
            } else {
                Toast.makeText(TareasListActivity.this, "El número de teléfono " + clienteSeleccionado.getTelephone() + " es incorrecto.", Toast.LENGTH_SHORT).show();
            }


        }
    }


    /**
     * Keeps the client and its mail in telefonoSeleccionado, then hands the client to sendEmail.
     */
    @Override
    public final void onClienteDetails(ClienteModel cliente) {
        clienteSeleccionado = cliente;
        telefonoSeleccionado = cliente.getMail();
        HelperApp.sendEmail(this, cliente);
    }

    /**
     * Opens the delivery address preview with the current coordinates, or the fallback ones if no
     * fix arrived.
     */
    @Override
    public final void onClienteMap(ClienteModel cliente) {
        Intent intent = new Intent(TareasListActivity.this, DomiciliosdeEntregaPreview.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("cliente", cliente);
        intent.putExtra("lat", latitud);
        intent.putExtra("lon", longitud);
        startActivity(intent);
    }

    @Override
    public final void onClienteEmail(ClienteModel cliente) {
        Intent intent = new Intent(TareasListActivity.this, ClienteInfoActivity.class);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
    }

    /**
     * Opens WhatsApp with request code 4; a non-OK return is logged in onActivityResult as contact
     * action 2 with this phone.
     */
    @Override
    public final void onClienteEdit(ClienteModel cliente) {
        clienteSeleccionado = cliente;
        telefonoSeleccionado = cliente.getTelephone();
        HelperApp.openWhatsApp(this, cliente, 4);
    }

    /**
     * Opens the client's current-account screen.
     */
    @Override
    public final void onClienteDelete(ClienteModel cliente) {
        Intent intent = new Intent(TareasListActivity.this, EclientesCuentaCorriente.class);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
    }

    /**
     * Loads one page of tasks. Mode 0 starts over with new containers and the window at 0..20.
     * Mode -1 moves the window by 20: desde 0..20 becomes 20..40 with offset 20, or with a sheet
     * open desdeRegistroMas 0..20 becomes 20..40. The constructor runs on the caller's thread, so
     * these fields change before the background work starts.
     */
    public final class LoadTareasTask extends AsyncTask<Void, Void, Void> {

        /** The screen, for EnableFlagRunnable. */
        public final TareasListActivity outer = TareasListActivity.this;
        public ProgressWaitDialog progressDialog;
        public final int modo;
        public ArrayList<TareasModel> resultados;

        public LoadTareasTask(int modo) {
            this.modo = modo;
            if(modo==-1){//carga otro lote
                // The page is added to copies of the lists the adapters show, which onPostExecute
                // hands to them, so the lists on screen do not change under them meanwhile.
                tareasLista = new ArrayList<>(tareasLista);
                if(!clienteIdFiltro.equals("")){
                    tareasPorCodigo.put(clienteIdFiltro, new ArrayList<>(tareasPorCodigo.get(clienteIdFiltro)));
                    desdeRegistroMas = hastaRegistroMas;
                    hastaRegistroMas = hastaRegistroMas+20;
                }
                else {
                    desdeRegistro = hastaRegistro;
                    offsetRegistros = desdeRegistro;
                    hastaRegistro = hastaRegistro + 20;
                }
            }
            else{
                // New containers let the adapters keep the old lists until onPostExecute hands
                // them the new ones.
                tareasPorCodigo = new HashMap<>();
                codigosClientes = new ArrayList<>();
                tareasLista = new ArrayList<>();
                clientesNombres.clear();
                ultimaPosicion = 0;
                offsetRegistros=0;
                desdeRegistro=0;
                hastaRegistro=20;
                desdeRegistroMas=0;
            }
        }

        @Override
        public final void onPreExecute() {
            // A blocking wait dialog; its cancel callback cancels the task and clears loadingMore
            // so paging can be requested again.
            progressDialog = new ProgressWaitDialog(TareasListActivity.this, getString(R.string.cargando_informacion), false);
            progressDialog.setCancelable(false);
            progressDialog.cancelCallback = new DialogCancelListener() {
                @Override
                public final void onCancel() {
                    LoadTareasTask.this.cancel(true);
                    loadingMore = false;
                }
            };
            progressDialog.show();
        }

        @Override
        public final Void doInBackground(Void... voids) {
            resultados = new ArrayList<>();

            SQLiteOpenHelper helper = AppDatabase.getInstance(TareasListActivity.this);
            busquedaExacta = false;
            fechaInicioFiltro="";
            fechaFinFiltro="";
            tipoFiltro="";
            clienteFiltro="";
            usuarioFiltro="";
            prioridadFiltro="";
            estadoFiltro="";

            // Only the date part before the space is kept; slash dates in dd/MM/yyyy are turned
            // into yyyy-MM-dd so that both the server and SQLite date() get the same form.
            if(!fechaDesde.equals("") || !fechaHasta.equals("")){
                fechaInicioFiltro = fechaDesde.split(" ")[0];
                fechaFinFiltro = fechaHasta.split(" ")[0];
                if(fechaInicioFiltro.contains("/")){
                    fechaInicioFiltro = HelperApp.convertDate(fechaInicioFiltro, "dd/MM/yyyy", "yyyy-MM-dd");
                    fechaFinFiltro = HelperApp.convertDate(fechaFinFiltro, "dd/MM/yyyy", "yyyy-MM-dd");
                }
            }

            ArrayList<String> tipoArgs = new ArrayList<>();
            ArrayList<String> clienteArgs = new ArrayList<>();
            ArrayList<String> usuarioArgs = new ArrayList<>();
            ArrayList<String> estadoArgs = new ArrayList<>();
            for (String filtro : filtrosActivos) {
                switch (filtro) {
                    case "0":
                        // Exact matching comes from the "switch" key of the "Busqueda"
                        // preferences, default false, and decides between LIKE with wildcards and
                        // an exact value.
                        busquedaExacta = getSharedPreferences("Busqueda", MODE_PRIVATE).getBoolean("switch", false);

                        break;
                    case "2":
                        // Selected type names map back to codes through tiposCodigoNombre, giving
                        // a comma list such as "x,y" before trimEnd runs on it, and one bound
                        // argument per code.
                        if(tiposSeleccionados.size()>0) {
                            tipoFiltro = "";
                            tipoArgs.clear();
                            for (String tipo : tiposSeleccionados) {
                                tipoFiltro += HelperApp.getKeyForValue(tipo, tiposCodigoNombre)+",";
                                tipoArgs.add(String.valueOf(HelperApp.getKeyForValue(tipo, tiposCodigoNombre)));
                            }
                            tipoFiltro = UiHelpers.trimEnd(tipoFiltro, 1, 0);
                        }
                        break;
                    case "3":
                        if(clientesSeleccionados.size()>0) {
                            clienteFiltro = "";
                            clienteArgs.clear();
                            for (String cliente : clientesSeleccionados) {
                                // Client codes are quoted for the server, e.g. "'a','b'", while
                                // clienteArgs keeps them unquoted for binding.
                                clienteFiltro = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(clienteFiltro, "'"), clientesCodigos.get(cliente), "',");
                                clienteArgs.add(String.valueOf(clientesCodigos.get(cliente)));
                            }
                            clienteFiltro = UiHelpers.trimEnd(clienteFiltro, 1, 0);
                        }
                        break;
                    case "4":
                        if(usuariosSeleccionados.size()>0) {
                            usuarioFiltro = "";
                            usuarioArgs.clear();
                            for (String user : usuariosSeleccionados) {
                                usuarioFiltro = StringViewUtils.appendBoth(StringViewUtils.newBuilder(usuarioFiltro), usuariosCodigos.get(user), ",");
                                usuarioArgs.add(String.valueOf(usuariosCodigos.get(user)));
                            }
                            usuarioFiltro = UiHelpers.trimEnd(usuarioFiltro, 1, 0);
                        }
                        break;
                    case "6":
                        if(selectedEstados.size()>0) {
                            estadoFiltro = "";
                            estadoArgs.clear();
                            // A state's code is found by case-insensitive name in estadosModel; a
                            // name with no match contributes an empty code.
                            for (String estado : selectedEstados) {
                                StringBuilder builder = StringViewUtils.newBuilderPair(estadoFiltro, "'");
                                String codigoEstado = "";
                                Iterator<TareasEstadosModel> iterator = estadosModel.iterator();
                                while (iterator.hasNext()) {
                                    TareasEstadosModel estadoModel = iterator.next();
                                    if (estadoModel.getNombre().toUpperCase(Locale.ROOT).equals(estado.toUpperCase(Locale.ROOT))) {
                                        codigoEstado = estadoModel.getId();
                                        break;
                                    }
                                }
                                estadoFiltro = StringViewUtils.appendBoth(builder, codigoEstado, "',");
                                estadoArgs.add(String.valueOf(codigoEstado));
                            }
                            estadoFiltro = UiHelpers.trimEnd(estadoFiltro, 1, 0);
                        }
                        break;
                    case "5":
                        if(prioridadesSeleccionadas.size()>0) {
                            prioridadFiltro = "";
                            for (String prioridad : prioridadesSeleccionadas) {
                                // A priority is sent as its index in prioridadesNombres, e.g. the
                                // second name is 1, and a name not in the list gives -1. This
                                // value is inlined into the local SQL, not bound.
                                prioridadFiltro = StringViewUtils.newBuilder(prioridadFiltro).append(prioridadesNombres.indexOf(prioridad)).append(",").toString();
                            }
                            prioridadFiltro = UiHelpers.trimEnd(prioridadFiltro, 1, 0);
                        }
                        break;
                    default:
                        break;
                }
            }

            if(HelperApp.isOnline(TareasListActivity.this, true)) {
                ArrayList nuevos = new ArrayList<>();
                String server;
                try {
                    // The server base URL is column 3 of the SERVER appmaster row; with no row it
                    // is empty, and on any exception a fixed host string is used.
                    Cursor serverCursor = AppDatabase.getInstance(getApplicationContext()).getAppMaster("SERVER");
                    if (serverCursor != null && serverCursor.getCount() > 0) {
                        serverCursor.moveToFirst();
                        server = serverCursor.getString(3);
                    } else {
                        server = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    server = "ocupado";
                }
                String url = UiHelpers.concatThree(server, "/apph/get/tareas/crm", buildQueryParams());
                String jsonStr = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url)), "POST"));

                // An empty reply skips parsing. Each optional array defaults to empty so the later
                // loops run zero times.
                if (!jsonStr.isEmpty()) {
                    try {
                        JSONObject reader = new JSONObject(jsonStr);
                        JSONArray array = reader.getJSONArray("tareas");
                        JSONArray clientes = reader.has("clientes") ? reader.getJSONArray("clientes") : new JSONArray();
                        JSONArray usuarios = reader.has("usuarios") ? reader.getJSONArray("usuarios") : new JSONArray();
                        JSONArray prioridades = reader.has("prioridades") ? reader.getJSONArray("prioridades") : new JSONArray();
                        JSONArray estados = reader.has("estados") ? reader.getJSONArray("estados") : new JSONArray();
                        JSONArray tipos = reader.has("tipos") ? reader.getJSONArray("tipos") : new JSONArray();

                        // With no users the user button is hidden from the main thread. Otherwise
                        // parseCodeMap returns the merged code map and name list, extending the
                        // existing names only while puedeCargarMas is set.
                        if (usuarios.length() == 0) {
                            usuariosNombres = new ArrayList<>();
                            runOnUiThread(() -> fabUsuario.setVisibility(View.GONE));
                        } else {
                            Object[] arr = HelperApp.parseCodeMap(usuarios, "codigo", usuariosCodigos, puedeCargarMas ? usuariosNombres : new ArrayList<>());
                            usuariosCodigos = (HashMap<String, String>) arr[0];
                            usuariosNombres = (List<String>) arr[1];
                        }


                        // A reply with clients adds or overwrites totals without clearing older
                        // entries; only an empty array resets the map.
                        if (clientes.length() == 0) {
                            clientesTotales = new HashMap<>();
                        } else {
                            ArrayList<String> clientesRecibe = HelperApp.jsonArrayToStrings(clientes);
                            for (String json : clientesRecibe) {
                                JSONObject item = new JSONObject(json);
                                clientesTotales.put(item.getString("codigo"), item.getString("total"));
                            }
                        }

                        // Priority names are kept once each in reply order; that order is what the
                        // index-based priority filter relies on.
                        prioridadesNombres = new ArrayList<>();

                        ArrayList<String> prioridadesRecibe = HelperApp.jsonArrayToStrings(prioridades);
                        for (String json : prioridadesRecibe) {
                            JSONObject item = new JSONObject(json);
                            if (!prioridadesNombres.contains(item.getString("nombre"))) {
                                prioridadesNombres.add(item.getString("nombre"));
                            }
                        }

                        estadosModel = new ArrayList<>();
                        estadosNombres = new ArrayList<>();
                        ArrayList<String> estadosRecibe = HelperApp.jsonArrayToStrings(estados);
                        for (String json : estadosRecibe) {
                            JSONObject item = new JSONObject(json);
                            estadosNombres.add(item.getString("nombre"));
                            estadosModel.add(new TareasEstadosModel(item.getString("codigo"), item.getString("nombre")));
                        }

                        tiposCodigoNombre = new HashMap<>();
                        tiposNombres = new ArrayList<>();
                        ArrayList<String> tiposRecibe = HelperApp.jsonArrayToStrings(tipos);
                        for (String json : tiposRecibe) {
                            JSONObject item = new JSONObject(json);
                            tiposNombres.add(item.getString("nombre"));
                            tiposCodigoNombre.put(item.getString("codigo"), item.getString("nombre"));
                        }


                        // insertTareas writes the tasks into the local tareas table through the
                        // prepared statement and returns the new task list and the id map. The
                        // total changes only if the reply has tasks and a "total" key.
                        final Object[] queries = HelperApp.prepareInsertStatement(AppDatabase.getInstance(TareasListActivity.this), "tareas");

                        if (array.length() > 0) {
                            final Object[] objects = appHelper.insertTareas(array, (SQLiteStatement) queries[0], new HashMap<>());
                            nuevos = (ArrayList) objects[0];
                            tareasPorId = (HashMap<String, TareasModel>) objects[1];
                            totalRegistros = reader.has("total") ? reader.getInt("total") : totalRegistros;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // When offline or when parsing failed, resultados stays empty and the local query
                // below runs.
                resultados = nuevos;
            }

            // Cleared only after the client filter strings were built, then rebuilt below from the
            // loaded tasks' clients.
            clientesCodigos.clear();
            if(resultados.size()==0) {
                // In the local fallback a user who is not a super user only sees their own tasks,
                // whatever user filter is active.
                if (!usuario.isSuperUser()) {
                    usuarioFiltro = usuario.getIdUsuario();
                    usuarioArgs.clear();
                    usuarioArgs.add(usuarioFiltro);
                }
                SQLiteDatabase db = helper.getReadableDatabase();
                // Arguments must be added in the same order as the clauses: empresa, search, two
                // dates, clients, users, types and states. For example, a non-exact search "ab"
                // binds "%ab%". The date clause applies only when both bounds are set.
                String whereBusqueda = busqueda.equals("") ? "" : " AND detalle like ?";
                boolean filtraFecha = !fechaInicioFiltro.equals("") && !fechaFinFiltro.equals("");
                ArrayList<String> argList = new ArrayList<>();
                argList.add(empresa);
                if (!busqueda.equals("")) {
                    argList.add(!busquedaExacta ? StringViewUtils.concat3("%", busqueda, "%") : busqueda);
                }
                if (filtraFecha) {
                    argList.add(fechaInicioFiltro);
                    argList.add(fechaFinFiltro);
                }
                if (!clienteFiltro.equals("")) {
                    argList.addAll(clienteArgs);
                }
                if (!usuarioFiltro.equals("")) {
                    argList.addAll(usuarioArgs);
                }
                if (!tipoFiltro.equals("")) {
                    argList.addAll(tipoArgs);
                }
                if (!estadoFiltro.equals("")) {
                    argList.addAll(estadoArgs);
                }
                String[] args = argList.toArray(new String[0]);
                String query = new StringBuilder("SELECT * FROM tareas WHERE empresa=?")
                        .append(whereBusqueda)
                        .append(filtraFecha
                                ? " AND (date(fecha) between date(?) AND date(?))" : "")
                        .append(clienteFiltro.equals("") ? "" : StringViewUtils.concat3(" AND cliente IN (", placeholders(clienteArgs.size()), ")"))
                        .append(usuarioFiltro.equals("") ? "" : StringViewUtils.concat3(" AND usuario IN (", placeholders(usuarioArgs.size()), ")"))
                        .append(tipoFiltro.equals("") ? "" : StringViewUtils.concat3(" AND tipo IN (", placeholders(tipoArgs.size()), ")"))
                        .append(prioridadFiltro.equals("") ? "" : StringViewUtils.concat3(" AND prioridad IN (", prioridadFiltro, ")"))
                        .append(estadoFiltro.equals("") ? "" : StringViewUtils.concat3(" AND estado IN (", placeholders(estadoArgs.size()), ")")).toString();
                // The count wraps the full filtered query for the total; the page uses LIMIT 20
                // OFFSET offsetRegistros, e.g. OFFSET 40 for the third page. Only mode 0 stores
                // the count as totalRegistros.
                Cursor countCursor = db.rawQuery(StringViewUtils.concat3("select count(*) from (", query, ")"), args);
                int total = countCursor != null && countCursor.moveToFirst() ? countCursor.getInt(0) : 0;
                Cursor cur = db.rawQuery(query + " LIMIT 20 OFFSET " + offsetRegistros, args);
                int conteo = total;
                if (modo != -1) {
                    totalRegistros = conteo;
                }
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            // Column 1 of each row holds the task as JSON, parsed with Gson.
                            TareasModel data = new com.google.gson.Gson().fromJson(cur.getString(1), TareasModel.class);
                            resultados.add(data);
                            tareasPorId.put(data.getId(), data);
                        } while (cur.moveToNext());
                        // After a non-empty local page the background thread waits one second
                        // while the wait dialog stays up.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Paging appends to the existing list; any other mode replaces it with this load's
            // results.
            if(modo==-1){//agrego a la lista
                tareas.addAll(resultados);
                loadingMore = false;
            }
            else{//reinicio la lista nueva con el filtro aplicado
                tareas = resultados;
            }
            AppDatabase appDatabase = AppDatabase.getInstance(TareasListActivity.this);
            // The fallback label counter starts at the list size and is incremented before use.
            // With 3 tasks and no description, they are labeled "Tarea 4", "Tarea 5" and "Tarea
            // 6".
            int contar=tareas.size();
            // Runs over every loaded task, not only the new page, so client names, codes and
            // descriptions are recomputed for all of them each time.
            for (TareasModel tarea : tareas){
                contar++;
                clientesPorCodigo.put(tarea.getId(), appDatabase.getCliente(tarea.getIdCliente(), tarea.getEmpresa()));
                String[] clienteResult = appDatabase.getClienteDatos(tarea.getIdCliente(), tarea.getEmpresa());
                // clienteResult[0] is the client name; empty names and "0" are left out of the
                // client filter options.
                if(!clientesNombres.contains(clienteResult[0]) && !clienteResult[0].equals("") && !clienteResult[0].equals("0")){
                    clientesNombres.add(clienteResult[0]);
                }
                if(!codigosClientes.contains(tarea.getIdCliente())){
                    codigosClientes.add(tarea.getIdCliente());
                }

                clientesCodigos.put(clienteResult[0], tarea.getIdCliente());

                String descPart1 = clienteResult[1];
                String descPart2 = clienteResult[2];
                // The two detail parts get a " | " separator only when both are non-empty.
                // Description example: name "N" with type "T" gives "N | T"; with no type and
                // parts "a", "b" it gives "N | a | b".
                String sepRealPart21 = descPart1==null || descPart2==null || descPart1.isEmpty() || descPart2.isEmpty() ? "" : " | ";
                String descPart3 = UiHelpers.concatFour(sepRealPart21, descPart1, sepRealPart21, descPart2);
                String nombreTipo = appDatabase.getTipoNombre(tarea.getTipo(), tarea.getIdCliente(), tarea.getEmpresa());

                String descripcion = clienteResult[0]+(nombreTipo.equals("") ? descPart3 : " | "+nombreTipo);
                if(descripcion.equals ("")) descripcion = UiHelpers.concatLong("Tarea ", contar);
                tarea.setDescription(descripcion);

                // The first task of a client starts its group and goes into tareasLista as that
                // client's row; later tasks only join the group, and the contains check stops
                // repeats across pages.
                if(tareasPorCodigo.containsKey(tarea.getIdCliente())){
                    if(!tareasPorCodigo.get(tarea.getIdCliente()).contains(tarea)){
                        tareasPorCodigo.get(tarea.getIdCliente()).add(tarea);
                    }
                }
                else{
                    tareasLista.add(tarea);
                    ArrayList tareasArr = new ArrayList<TareasModel>();
                    tareasArr.add(tarea);
                    tareasPorCodigo.put(tarea.getIdCliente(), tareasArr);
                }

            }

            // The priority button is hidden from the main thread when no priority names exist.
            if(prioridadesNombres.size()==0){
                runOnUiThread(() -> fabPrioridad.setVisibility(View.GONE));
            }

            return null;
        }

        /**
         * Refreshes the open sheet first, then, if the activity still exists, clears the search
         * text, shows the default-filter toast once, updates the status line and hands the new
         * lists to the adapter. The wait dialog is dismissed even if that fails.
         */
        @Override
        public final void onPostExecute(Void aVoid) {

            // With a client sheet open, the sheet shows that client's tasks in dateComparator
            // order.
            if(!clienteIdFiltro.equals("")) {
                // tareaSeleccionada was set in onTareaSelected before clienteIdFiltro, so it names
                // the sheet's client.
                ArrayList currentItems = tareasPorCodigo.get(tareaSeleccionada.getIdCliente());
                TareasBottomSheetDialog.TareasAdapter sheetAdapter = tareasBottomSheet.adapter;
                Collections.sort(currentItems, TareasBottomSheetDialog.dateComparator);
                sheetAdapter.tareas = currentItems;
                sheetAdapter.notifyDataSetChanged();
            }
            if (!isDestroyed())
            {
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                }
                if (filtroPorDefecto) {
                    Toast.makeText(TareasListActivity.this, "Filtros Activos. Se muestran por defecto las tareas entre 3 días. Podrá quitar ese filtro y aplicar otros.", Toast.LENGTH_LONG).show();
                    filtroPorDefecto = false;
                    filtrosActivos.add("1");
                }

                // filtroMenuItem is only set once onCreateOptionsMenu has run; until then
                // updateFilterUi leaves the icon to it. Any exception in this block is logged, and
                // the wait dialog below is still dismissed.
                try {
                    updateFilterUi();
                    // Paging reuses the adapter with the new list; a fresh load creates a new
                    // adapter so it picks up the replaced state and type maps.
                    if(modo==-1) {
                        tareasAdapter.items = tareasLista;
                        tareasAdapter.notifyDataSetChanged();
                    }
                    else{
                        tareasAdapter = new ClientesAdapter(tareasLista, clientesPorCodigo, tiposCodigoNombre, estadosModel, empresa, esSupervisor, vendedoresCompartir);
                        recyclerTareas.setAdapter(tareasAdapter);
                    }
                    // Paging stays blocked until the posted runnable runs after this layout pass.
                    puedeCargarMas = false;
                    recyclerTareas.post(new EnableFlagRunnable(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

            }
        }
    }

    /**
     * Builds SQL bind markers for an IN list, e.g. 3 gives "?,?,?" and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Builds the query string from the strings the last doInBackground built. inicio is 1 only
     * with no active filters. With a client sheet open, the base is rebuilt with inicio=1 and the
     * sheet window, and idcliente is added. Only the search text is URI-encoded; the other values
     * are appended as built.
     */
    public final String buildQueryParams(){
        String authToken = HelperApp.getAuthorization(getApplicationContext());
        String params = "?authorization="+authToken+"&id="+usuario.getIdUsuario()+"&inicio="+(filtrosActivos.size()==0?1:0)+"&desdereg="+desdeRegistro+"&hastareg="+hastaRegistro+"&empresa="+empresa;
        if(!clienteIdFiltro.equals("")) {
            params = "?authorization=" + authToken + "&id=" + usuario.getIdUsuario() + "&inicio=1&desdereg=" + desdeRegistroMas + "&hastareg=" + hastaRegistroMas+"&empresa="+empresa;
        }
        if(!fechaInicioFiltro.equals("") && !fechaFinFiltro.equals("")){
            params += "&desde="+fechaInicioFiltro+"&hasta="+fechaFinFiltro;
        }
        if(filtrosActivos.contains("0")){
            params += "&buscar="+Uri.encode(busqueda)+(busquedaExacta? "&exacta=1" : "&exacta=0");
        }
        if(filtrosActivos.contains("2")) {
            params += "&tipo=" + tipoFiltro;
        }
        if(filtrosActivos.contains("3")) {
            params += "&cliente=" +clienteFiltro;
        }
        if(filtrosActivos.contains("4")) {
            params += "&usuario=" +usuarioFiltro;
        }
        if(filtrosActivos.contains("5")) {
            params += "&prioridad=" +prioridadFiltro;
        }
        if(filtrosActivos.contains("6")) {
            params += "&estado=" +estadoFiltro;
        }
        if(!clienteIdFiltro.equals("")) {
            params += "&idcliente=" +clienteIdFiltro;
        }
        return params;
    }

    /**
     * Clearing the client id sends paging and the query parameters back to the main list window.
     */
    @Override
    public final void onSheetDismissed() {
        clienteIdFiltro="";
    }

    @Override
    public final String getHeading() {
        return tituloTarea;
    }

    @Override
    public final String getSubHeading() {
        return subtituloTarea;
    }

    @Override
    public final HashMap<String, String> getTypeLabels() {
        return tiposCodigoNombre;
    }

    /**
     * Returns the selected client's group, or null if no task of that client is loaded.
     */
    @Override
    public final ArrayList<TareasModel> getTareas() {
        return tareasPorCodigo.get(tareaSeleccionada.getIdCliente());
    }

    /**
     * Needs a connection, otherwise a toast is shown. For a client row whose "geo_1" preference is
     * true (the default), it either asks for confirmation when no addresses exist or opens the
     * address preview. For a task row it opens MapActivity at the client's stored coordinates. A
     * client row with the preference false does nothing.
     */
    @Override
    public final void onMenuRequested(View view, boolean isClient, ClienteModel cliente) {
        clienteSeleccionado = cliente;
        // The row's code is read from its identificador view and used both as the preference key
        // and for the address lookup.
        String codigo = ((TextView) view.findViewById(R.id.identificador)).getText().toString();
        boolean allowed = HelperApp.isOnline(TareasListActivity.this, true);
        if(allowed) {

            SharedPreferences prefs = getSharedPreferences("geo_1", Context.MODE_PRIVATE);
            boolean permiso = prefs.getBoolean(codigo, true);
            if (isClient && permiso) {
                ArrayList<HashMap<String, String>> direcciones = AppDatabase.getInstance(this).getDomicilios(codigo, empresa);
                AlertDialog.Builder dialog = new AlertDialog.Builder(TareasListActivity.this);
                dialog.setCancelable(false);
                if (direcciones.size() == 0) {
                    String title = getString(R.string.dialog_pago_tit);
                    View titleView = HelperApp.createDialogTitle(this, title, false, false);
                    dialog.setCustomTitle(titleView);
                    dialog.setIcon(R.mipmap.ic_warning_black_24dp);
                    String mensaje = "¿Se encuentra físicamente usted en el domicilio real del cliente " + clienteSeleccionado.getName() + "?";
                    dialog.setMessage(mensaje);
                    dialog.setPositiveButton("SI", new GeolocationConfirmListener(this, codigo));
                    dialog.setNegativeButton("NO", null);
                    dialog.setNeutralButton("No Solicitar", new ClearPreferenceListener(this, codigo));
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                } else {
                    Intent domiciliosIntent = new Intent(this, DomiciliosdeEntregaPreview.class);
                    domiciliosIntent.putExtra("cliente", clienteSeleccionado);
                    domiciliosIntent.putExtra("lat", latitud);
                    domiciliosIntent.putExtra("lon", longitud);
                    domiciliosIntent.putExtra("usuario", usuario);
                    startActivity(domiciliosIntent);
                }
            } else if (!isClient) {
                Intent mapIntent = new Intent(this, MapActivity.class);
                String cLat = "";
                String cLon = "";
                try {
                    // Any exception from the coordinate getters leaves empty strings for the map.
                    cLat = clienteSeleccionado.getRws_lat();
                    cLon = clienteSeleccionado.getRws_lng();
                } catch (Exception ignore) {

                }
                mapIntent.putExtra("lat", cLat);
                mapIntent.putExtra("lon", cLon);
                mapIntent.putExtra("latcliente", "0");
                mapIntent.putExtra("loncliente", "0");
                mapIntent.putExtra("articuloreporte", "la");
                String descPart1 = clienteSeleccionado.getLocation();
                String descPart2 = clienteSeleccionado.getAddress();
                String descPart3 = clienteSeleccionado.getProvince();
                String sepRealPart21 = descPart1==null || descPart2==null || descPart1.isEmpty() || descPart2.isEmpty() ? "" : " | ";
                StringBuilder marketName = new StringBuilder().append(codigo).append(" | ");
                String marketTitle = StringViewUtils.appendClientName(clienteSeleccionado, marketName);
                // Builds the marker text from address, locality and province. For example, "A",
                // "L" and "P" give "A | L" followed by a newline, then " | P".
                descPart2 = UiHelpers.concatFour(descPart2, sepRealPart21, descPart1, "\n");
                descPart2 = descPart3==null || descPart3.isEmpty() ? descPart2 : UiHelpers.concatThree(descPart2, " | ", descPart3);
                mapIntent.putExtra("markettitle", marketTitle);
                mapIntent.putExtra("marketname", descPart2);
                mapIntent.putExtra("vendedor", "");
                startActivity(mapIntent);
            }
        }
        else{
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }
    }
}
