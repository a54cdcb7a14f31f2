/*
 * Lists comodatos that the server returns page by page and lets the user search, filter, sort and
 * act on them. Every reload runs through ComodatosLoader. Callers first set shared fields such as
 * desdeRegistro, activeFilters, the selected codes, the date range and the sort flags. They then
 * start it with phase -1 to append the next page, 0 for a first load that warns when empty, or 1
 * to reload after a filter change. Dialogs, search views and sort buttons report back through the
 * listener methods, which update those fields and restart the loader. applyFilter keeps a one-step
 * backup that removeLastFilter restores.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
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

import adaptadores.ComodatoAdapter;
import adaptadores.StringViewUtils;

import base.BaseActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import androidx.core.content.ContextCompat;

import dialogs.CheckListDialog;
import dialogs.ComodatoConsultaOptionsDialog;
import dialogs.DialogCancelListener;
import dialogs.FilterDialog2;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;

import filters.FilterGroup;

import helper.ActionHandler;
import helper.AppDatabase;
import helper.ServiceDispatcher;
import helper.HelperApp;
import helper.SpanCountProvider;
import helper.InfiniteScrollController;
import paging.LoadingSpanLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComodatoConsultaModel;
import modelos.ComodatoModel;
import modelos.ComprobantePadreModel;
import modelos.PermisoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paging.LoadMoreAdapterFactory;

public class ComodatoConsultar extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener, FilterDialog2.FilterListener, ActionHandler.ActionCallbacks, ComodatoConsultaOptionsDialog.ComodatoConsultaListener, CheckListDialog.SelectionListener, FilterListDialogFragment.Listener {

    /**
     * Per-category switches: ComodatosLoader adds a category's codes to the request only while its
     * flag is true. applyFilter turns one on and clearAllFilters turns them off.
     */
    public boolean empresaFilterActive;
    public boolean estadoFilterActive;
    public boolean vendedorFilterActive;
    /**
     * The Excluir flags keep the exclude choice returned by each list dialog and hand it back when
     * that dialog reopens; ComodatosLoader does not add them to the request.
     */
    public boolean clienteExcluir;
    public boolean empresaFilterExcluir;
    public boolean estadoExcluir;
    /**
     * Server codes of the selected clients, looked up from the chosen names through clienteNames
     * and sent as a quoted list in the cliente parameter.
     */
    public ArrayList clienteCodes;
    public ArrayList empresaCodes;
    /**
     * Unlike the other code lists, this holds the chosen estado option texts themselves, with no
     * name-to-code lookup, and they are sent as the trazabilidad parameter.
     */
    public List<String> trazabilidadCodes;
    public ArrayList vendedorCodes;
    /**
     * Created in onCreate over recyclerView, with LoadMoreFactory for the loading row and this
     * activity as its callbacks.
     */
    public InfiniteScrollController infiniteScroll;
    public SearchView searchView;
    public SearchView searchCodeView;
    /**
     * True while clearAllFilters collapses the search views, so their close listeners skip
     * clearSearch and do not start a second load.
     */
    public boolean searchClosing;
    // "0": busqueda, "1": filtros de listas, "2": fechas
    public ArrayList<String> activeFilters;
    /**
     * Text typed in whichever search view is open; while it is empty, searchComodatos does
     * nothing.
     */
    public String searchQuery;
    /**
     * Rows currently shown: phases 0 and 1 replace the list with the returned page, and phase -1
     * appends to it.
     */
    public List<ComodatoConsultaModel> comodatos;
    public RecyclerView recyclerView;
    /**
     * A separate list of the loaded rows, rebuilt on phases 0 and 1 and extended on phase -1.
     */
    public List<ComodatoConsultaModel> comodatosOriginal;
    public ComodatoAdapter adapter;
    /**
     * A Reverse flag that is true makes the loader send the asc form of its order, and false sends
     * the desc form. The Active flags say which order is in force, and applySortOrder keeps at
     * most one of them true.
     */
    public boolean sortNumericReverse;
    /**
     * Row whose activities dialog was opened last; onSelectionConfirmed writes the confirmed
     * checks into it and sends them.
     */
    public ComodatoConsultaModel selectedComodato;
    public boolean sortFechaReverse;
    /**
     * Value of the "from" extra. When it equals R.layout.layout_ficha, the filter menu leaves the
     * client filter button as it was instead of showing it.
     */
    public int origin;
    public boolean sortAlphabeticReverse;
    public Toolbar toolbar2;
    public boolean sortFechaActive;
    public FloatingActionMenu actionMenu;
    public boolean sortNumericActive;
    public TextView resultCountText;
    public boolean sortImporteActive;
    /**
     * Link that removes every filter; updateFilterUi keeps it visible only while activeFilters is
     * non-empty.
     */
    public TextView quitarFiltrosText;
    public boolean sortClienteActive;
    /**
     * Link that undoes the last filter; its visibility also decides whether fabQuitarFiltro shows
     * when the floating menu opens.
     */
    public TextView quitarUltimoText;
    public FloatingActionButton fabFechaFilter;
    /**
     * Company code from the user's permissions, sent as empresasel on every load and as empresa
     * when activities are marked.
     */
    public String empresaCodigo;
    public FloatingActionButton fabSortAlphabetic;
    /**
     * Identifier of the client passed in the intent, sent as the base cliente parameter of every
     * load.
     */
    public String clienteCodigo;
    public FloatingActionButton fabSortNumeric;
    /**
     * Client names offered by the client filter dialog. Each response rebuilds them, except a
     * next-page load, which appends to them.
     */
    public List<String> clienteOptions;
    public FloatingActionButton fabSortFecha;
    public ArrayList estadoOptions;
    public FloatingActionButton fabFilterCliente;
    /**
     * Fallback client options used when the first page of a response lists no clients; onCreate
     * leaves the list empty.
     */
    public ArrayList clienteDefaults;
    public FloatingActionButton fabFilterEmpresa;
    /**
     * Fallback estado options, used whenever a response has an empty estados array.
     */
    public ArrayList estadoDefaults;
    public FloatingActionButton fabFilterEstado;
    public ArrayList clientesSelected;
    public FloatingActionButton fabFilterStock;
    public ArrayList empresasSelected;
    public FloatingActionButton fabQuitarFiltro;
    public ArrayList estadosSelected;
    public FloatingActionButton fabFilterVendedor;
    /**
     * Each Backup list holds the selection that was shown before the last applyFilter call of its
     * category; removeLastFilter restores it.
     */
    public ArrayList clientesBackup;
    public String fechaDesde;
    public ArrayList empresasBackup;
    public String fechaHasta;
    public ArrayList estadosBackup;
    public boolean vendedorExcluir;
    /**
     * Each Previous list holds the codes in force before the last applyFilter call of its category
     * and is restored together with the backup.
     */
    public ArrayList clientesPrevious;
    public MenuItem filterMenuItem;
    public ArrayList empresasPrevious;
    public Menu menu;
    public ArrayList vendedoresPrevious;
    public List<String> vendedorOptions;
    /**
     * Category of the list dialog opened last: 0 clients, 1 companies, 2 estados, 3 sellers.
     * applyFilter, removeLastFilter and clearAllFilters read it to know which category to change.
     */
    public int filterType;
    public ArrayList vendedoresSelected;
    /**
     * Set true only around a clearAllFilters call that must reset every category; while false,
     * that method resets only the category in filterType.
     */
    public boolean clearingFilters;
    public ArrayList vendedoresBackup;
    /**
     * Query string of the last load, starting with "?". The trazabilidad summary screen also
     * receives it as its params.
     */
    public String requestUrl;
    /**
     * Maps each seller key to the text shown in the dialog; getKeysForValues turns the chosen
     * texts back into the keys sent as vendedor codes.
     */
    public HashMap<String, String> vendedorNames;
    public String fechaHoy;
    public HashMap<String, String> clienteNames;
    /**
     * 0 while the text search view is in use, 1 for the numeric code search view; it is sent as
     * codigo when exact search is off.
     */
    public int searchMode;
    public PermisoModel permiso;
    /**
     * Rows requested per load, sent as hastareg; every fresh load resets it to 20.
     */
    public int pageSize;
    /**
     * Total matching rows the server reported as cantidad; it is compared with the loaded count to
     * decide whether more pages exist.
     */
    public int totalComodatos;
    public LinearLayout loadingLayout;
    /**
     * Set by onQueryTextSubmit so that the delayed search posted by onQueryTextChange does not run
     * the same query a second time.
     */
    public boolean querySubmitted;
    public boolean clienteFilterActive;
    /**
     * Offset of the next page to request. 0 starts over, and each non-empty response advances it
     * by pageSize.
     */
    public int desdeRegistro = 0;
    /**
     * A value of -1 stops onSelectionChanged from starting page loads; refreshList sets it to 0.
     */
    public int loadState = 1;
    /**
     * True from the start of a next-page load until its rows are appended or the wait dialog is
     * cancelled; isMultiSelect returns it.
     */
    public boolean isLoading = false;
    /**
     * Set by removeLastFilter so that the next updateFilterUi hides the undo link; that call then
     * clears it again.
     */
    public boolean lastFilterRemoved = false;
    /**
     * Registered in onResume and removed in onPause, so broadcasts arrive only while the screen is
     * in front. Each broadcast restarts the list from the first row with phase 0, which also warns
     * when nothing is left to show.
     */
    public final BroadcastReceiver comodatoReceiver =
            new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // An empty or absent "msj" gives no dialog, but the reload happens either way.
                    if (intent.hasExtra("msj")) {
                        String mensaje = intent.getStringExtra("msj");
                        if (!mensaje.equals(""))
                            HelperApp.createMessageDialog(ComodatoConsultar.this, mensaje, "Confirmar", "").show();
                    }
                    desdeRegistro = 0;
                    ComodatosLoader comodatosLoader = new ComodatosLoader();
                    comodatosLoader.execute(new Integer[]{0});
                }
            };
    /**
     * Main-thread handler used only to delay the search typed in the search views.
     */
    public final Handler handler = new Handler();

    /**
     * Turns each array element into a ComodatoConsultaModel, mapping the element's detalle string
     * with Gson to the ComodatoModel. When detalle is not valid JSON, the other fields stay unset
     * and the blank model is still added. A missing key throws JSONException, which is logged and
     * drops only that element, so the result can be shorter than the input. For example, three
     * elements where the second lacks "checks" give two models.
     */
    public static ArrayList parseComodatosJson(JSONArray arrayJSon) {
        ArrayList returnArray = new ArrayList();
        ComodatoConsultaModel comodato;
        for (int i = 0; i < arrayJSon.length(); i++) {
            comodato = new ComodatoConsultaModel();
            try {
                // getString returns the element's JSON text, so an element can be an object or a
                // string holding one.
                JSONObject json = new JSONObject(arrayJSon.getString(i));
                if (HelperApp.isValidJson(json.getString("detalle"))) {
                    comodato.setComodatoModel(new com.google.gson.Gson().fromJson(json.getString("detalle"), ComodatoModel.class));
                    comodato.setId(json.getString("id"));
                    comodato.setNumero(json.getString("nro"));
                    comodato.setFecha(json.getString("fecha"));
                    comodato.setVendcod(json.getString("vendcod"));
                    comodato.setVendnom(json.getString("vendnom"));
                    comodato.setClicod(json.getString("clicod"));
                    comodato.setClinom(json.getString("clinom"));
                    comodato.setEmpresa(json.getString("empresa"));
                    comodato.setEmpresaInterna(json.getString("empresainterna"));
                    comodato.setEstado(json.getString("estado"));
                    comodato.setEstadoAutoriza(json.getString("estadoautoriza"));
                    comodato.setEstadoDetalle(json.getString("estadodetalle"));
                    comodato.setChecks(json.getString("checks"));
                }
            } catch (JSONException e) {
                Log.i("SetComdatosOnDemand", "Error parseando JSON " + e.getMessage());
                // Nulling the model here keeps a half-filled row out of the result.
                comodato = null;
            }
            if(comodato != null)
                returnArray.add(comodato);
        }
        return returnArray;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        querySubmitted = true;
        searchComodatos();
        return true;
    }

    @Override
    public final void onFilterCancelled(boolean errorEncountered) {
        fechaDesde = "";
        fechaHasta = "";
        activeFilters.remove("2");
        desdeRegistro = 0;
        ComodatosLoader comodatosLoader = new ComodatosLoader();
        comodatosLoader.execute(new Integer[]{1});
    }

    @Override
    public final void onSelectionConfirmed(ArrayList selectedOptions) {

        JSONArray checks = new JSONArray();
        // Each option is put as it is, so the array keeps the dialog's order and element types.
        for (int i = 0; i < selectedOptions.size(); i++) {
            checks.put(selectedOptions.get(i));
        }
        if(selectedComodato != null) {
            selectedComodato.setChecks(checks.toString());

            ProgressWaitDialog progressDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);
            progressDialog.show();
            // los permisos se quitan antes de serializar el usuario
            usuario.setPermisos(null);
            Context context = getApplicationContext();
            String url;
            try {
                // The base server URL is column 3 of the SERVER row in the app database. With no
                // row it is empty, and any failure while reading it makes it "ocupado".
                Cursor cursor = AppDatabase.getInstance(context).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    url = cursor.getString(3);
                } else {
                    url = "";
                }
                if (cursor != null) cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
                url = "ocupado";
            }
            String seccion = "comodatoconsulta";
            String endpoint = "/apph/comodatos/marcarestado";

            // empresa carries the user's company code from permissions, while the row's own
            // company goes as empresainterna.
            String queryParams = "authorization="+ HelperApp.getAuthorization(this)+"&empresa="+ empresaCodigo +"&mac=" + usuario.getMac() + "&id="+ usuario.getIdUsuario() +"&user="+ new com.google.gson.Gson().toJson(usuario) + "&idcomodato=" + selectedComodato.getId() + "&comodato=" + selectedComodato.getChecks() + "&empresainterna=" + selectedComodato.getEmpresaInterna();
            // se vuelven a asignar los permisos del usuario
            usuario.setPermisos(permiso);
            // The endpoint and comodato id are logged under "comodatoconsulta" before the request
            // is sent. Exceptions while starting the send task below are only printed.
            android.util.Log.d(seccion, endpoint + " idcomodato=" + selectedComodato.getId());
            // se usa el webservice para marcar comodato
            String stringUrl = String.format("%s%s",url,endpoint);

            try {
                EstadoSendTask estadoSendTask = new EstadoSendTask(this, progressDialog);
                estadoSendTask.execute(new String[]{stringUrl, "POST", queryParams});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final synchronized boolean isMultiSelect() {
        if (totalComodatos > 20 && loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            if (loadingLayout != null)
                loadingLayout.setVisibility(View.GONE);
        }
        return isLoading;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        querySubmitted = false;
        // removeCallbacksAndMessages(null) empties this handler's whole queue; only this method
        // posts to it.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!querySubmitted) {
                    searchComodatos();
                }
                querySubmitted = false;
            }
        }, 4000L);
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            actionMenu.close(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onSelectionChanged() {

        // hay mas items de los que son visibles actualmente
        if (totalComodatos > 20 && loadState != -1) {
            isLoading = true;
            ComodatosLoader comodatosLoader = new ComodatosLoader();
            comodatosLoader.execute(new Integer[]{-1});
        }
    }

    @Override
    public final void onComodatoSelected(String option, ComodatoConsultaModel model) {
        switch (option) {
            case "Ver detalle": {
                // The list row carries the current estado and id, and both are copied into the
                // detail model before it is passed on.
                ComodatoModel comodatoModel = model.getComodatoModel();
                comodatoModel.setEstado(model.getEstado());
                comodatoModel.setId(model.getId());
                // Sharing is offered unless the estado is "3" or empty.
                boolean share = !(comodatoModel.getEstado().equals("3") || comodatoModel.getEstado().equals(""));
                Intent intent = new Intent(getApplicationContext(), ComodatoPreview.class);
                intent.putExtra("comprobante padre", comodatoModel);
                intent.putExtra("cliente", comodatoModel.getCliente());
                intent.putExtra("usuario", usuario);
                intent.putExtra("share", share);
                intent.putExtra("home", 2);
                intent.putExtra("showdialog", "");
                startActivity(intent);
                break;
            }
            case "Ver Historial":
                // When isOnline reports no connection, a toast is shown instead of opening the
                // history.
                if (HelperApp.isOnline(this, true)) {
                    Intent intent = new Intent(this, HtmlDetalle.class);
                    intent.putExtra("id", model.getId());
                    intent.putExtra("filename", "DemoApp_comodato_" + model.getId() + ".pdf");
                    intent.putExtra("endpoint", "comodato/consultarhistorial");
                    intent.putExtra("titulo", "Historial");
                    intent.putExtra("usuario", usuario);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            case "Actividades":
                try {
                    // checks must be a JSON array of objects; otherwise a JSONException is only
                    // printed and no dialog opens. An empty array also opens nothing.
                    JSONArray checks = new JSONArray(model.getChecks());
                    ArrayList actividades = new ArrayList<>();
                    for (int i = 0; i < checks.length(); i++) {
                        actividades.add(checks.getJSONObject(i));
                    }
                    if (actividades.size() != 0) {
                        // Kept so that onSelectionConfirmed knows which row the confirmed checks
                        // belong to.
                        selectedComodato = model;
                        FragmentManager fragmentManager = getFragmentManager();
                        CheckListDialog checkListDialog = new CheckListDialog();
                        checkListDialog.items = actividades;
                        checkListDialog.selectionListener = this;
                        checkListDialog.context = this;
                        checkListDialog.title = "Actividades";
                        // Back presses and outside taps do not close the checklist, so it ends
                        // only through its own buttons.
                        checkListDialog.setCancelable(false);
                        checkListDialog.show(fragmentManager, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "Borrar":
                if (HelperApp.isOnline(this, true)) {
                    getApplicationContext();
                    ComodatoModel comodatoModel = model.getComodatoModel();
                    String comodatoString = new com.google.gson.Gson().toJson(comodatoModel);
                    // The row goes to ServiceDispatcher with the "Borrar" action, its Gson JSON
                    // and the arguments 1 and -1.
                    new ServiceDispatcher(this).sendComodato(model.getComodatoModel(), "Borrar", comodatoString, 1, -1);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            case "Editar": {
                // Same estado and id copy as for the detail view, so the editor receives the row's
                // current state.
                ComprobantePadreModel comprobante = model.getComodatoModel();
                comprobante.setEstado(model.getEstado());
                comprobante.setId(model.getId());
                ArrayList productos = new ArrayList<>();
                ArrayList productosEditables = new ArrayList<>();
                productos.addAll(Arrays.asList(comprobante.getProductMinModel()));
                // The loop index is replaced by what addProductAndSum returns, so that helper
                // decides how far each step advances while it fills productosEditables.
                for (int i = 0; i < productos.size(); i = adaptadores.UiHelpers.addProductAndSum((ProductMinModel) productos.get(i), productosEditables, i, 1)) {}
                // The comodato wizards are opened by name, as BaseActivity opens the wizards.
                Intent intent = new Intent().setClassName(this, "com.gartevik.glisergo.Wizard_order_2_pro_comodato");
                // A visualizacion of "2" switches to Wizard_order_2_pro_p1_comodato; any other
                // value keeps the wizard named by the class string.
                String visualizacion = HelperApp.getVisualizacion(this, permiso.p_comodato_visualizacion, getResources().getConfiguration());
                if (visualizacion.equals("2")) {
                    intent = new Intent(this, Wizard_order_2_pro_p1_comodato.class);
                }
                intent.putExtra("cliente", comprobante.getCliente());
                intent.putExtra("usuario", usuario);
                intent.putParcelableArrayListExtra("productos", productosEditables);
                intent.putExtra("comprobante padre", comprobante);
                intent.putExtra("mode", "Editar");
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onFilterApplied(ArrayList<Object> dates, boolean selected) {
        String desde = dates.get(0).toString();
        String hasta = dates.get(1).toString();
        fechaDesde = HelperApp.convertDate(desde, "dd/MM/yyyy", "yyyy-MM-dd");
        fechaHasta = HelperApp.convertDate(hasta, "dd/MM/yyyy", "yyyy-MM-dd");
        if (!activeFilters.contains("2"))
            activeFilters.add("2");
        desdeRegistro = 0;
        ComodatosLoader comodatosLoader = new ComodatosLoader();
        comodatosLoader.execute(new Integer[]{1});
    }

    @Override
    public final boolean isSelectionActive() {
        return totalComodatos <= adapter.getItemCount();
    }

    @Override
    public final void goHome() {
        UsuarioModel user = usuario;
        HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comodatoconsultar);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Set portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // origin is 0 when the intent has no "from" extra.
        Intent intent = getIntent();
        origin = intent.getIntExtra("from", 0);
        usuario = intent.getParcelableExtra("usuario");
        // permiso is kept so that onSelectionConfirmed can put the permissions back after
        // serializing the user.
        permiso = usuario.getPermisos();
        toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar2);
        toolbar2.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar2.setNavigationOnClickListener(v -> onBackPressed());

        clienteCodigo ="";
        fechaDesde ="";
        fechaHasta ="";
        vendedorExcluir = false;
        vendedorOptions = new ArrayList<>();
        vendedoresSelected = new ArrayList<String>();
        vendedoresBackup = new ArrayList<String>();
        vendedoresPrevious = new ArrayList<String>();
        vendedorNames = new HashMap<>();
        clienteNames = new HashMap<String, String>();
        searchClosing = false;

        totalComodatos = 0;
        searchQuery = "";
        activeFilters = new ArrayList<>();
        comodatos = new ArrayList<ComodatoConsultaModel>();
        empresaCodigo = permiso.codigoempresa;
        sortNumericReverse = false;
        sortFechaReverse = false;
        sortAlphabeticReverse = false;
        sortFechaActive = false;
        sortNumericActive = false;
        sortImporteActive = false;
        sortClienteActive = false;
        clienteFilterActive = false;
        empresaFilterActive = false;
        estadoFilterActive = false;
        clienteExcluir = false;
        empresaFilterExcluir = false;
        estadoExcluir = false;
        vendedorExcluir = false;
        clienteCodes = new ArrayList<>();
        empresaCodes = new ArrayList<>();
        trazabilidadCodes = new ArrayList<>();
        vendedorCodes = new ArrayList<>();
        clienteOptions = new ArrayList<>();
        estadoOptions = new ArrayList<>();
        clienteDefaults = new ArrayList<>();
        estadoDefaults = adaptadores.UiHelpers.newList();
        clientesSelected = new ArrayList<>();
        empresasSelected = new ArrayList<>();
        estadosSelected = new ArrayList<>();
        clientesBackup = new ArrayList<>();
        empresasBackup = new ArrayList<>();
        estadosBackup = new ArrayList<>();
        empresasPrevious = new ArrayList<>();
        clientesPrevious = new ArrayList<>();
        filterType = 0;
        searchMode = 0;

        // bottomNavigation and empresaTextView come from BaseActivity, and this screen hides both.
        bottomNavigation.setVisibility(View.GONE);
        empresaTextView.setVisibility(View.GONE);
        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        resultCountText = (TextView) findViewById(R.id.estado);
        fabSortAlphabetic = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        fabSortNumeric = (FloatingActionButton) findViewById(R.id.sort_numeric);
        fabSortFecha = (FloatingActionButton) findViewById(R.id.sort_comprobante);
        fabFilterStock = (FloatingActionButton) findViewById(R.id.filter4);
        fabFechaFilter = (FloatingActionButton) findViewById(R.id.filter);
        fabFilterCliente = (FloatingActionButton) findViewById(R.id.filter2);
        fabFilterEmpresa = (FloatingActionButton) findViewById(R.id.filter3);
        fabFilterEstado = (FloatingActionButton) findViewById(R.id.filter5);
        fabFilterVendedor = (FloatingActionButton) findViewById(R.id.filter8);
        fabQuitarFiltro = (FloatingActionButton) findViewById(R.id.filter6);
        FloatingActionButton fabFilterSinStock = (FloatingActionButton) findViewById(R.id.filter_stock);
        fabFechaFilter.setLabelText("Filtrar por fecha");
        fabFilterEmpresa.setLabelText("Filtrar por empresa");
        fabFilterEstado.setLabelText("Filtrar por estado");

        FloatingActionButton fabSortImporte = (FloatingActionButton) findViewById(R.id.sort_importe);
        // The amount sort, the no-stock filter and the descending sort buttons of the shared
        // layout stay hidden on this screen.
        fabSortImporte.setVisibility(View.GONE);
        fabSortNumeric.setLabelText("Ordenar por número");
        fabSortFecha.setLabelText("Ordenar por fecha");
        FloatingActionButton fabSortAlphabeticDesc = (FloatingActionButton) findViewById(R.id.sort_alphabeticDesc);
        FloatingActionButton fabSortNumericDesc = (FloatingActionButton) findViewById(R.id.sort_numericDesc);
        fabFilterSinStock.setVisibility(View.GONE);
        fabSortAlphabeticDesc.setVisibility(View.GONE);
        fabSortNumericDesc.setVisibility(View.GONE);
        fabSortAlphabeticDesc.setLabelVisibility(View.GONE);
        fabSortNumericDesc.setLabelVisibility(View.GONE);
        fabSortNumeric.setVisibility(View.VISIBLE);
        fabSortFecha.setVisibility(View.VISIBLE);
        fabFilterEmpresa.setVisibility(View.VISIBLE);
        fabFilterEstado.setVisibility(View.VISIBLE);
        fabQuitarFiltro.setVisibility(View.GONE);

        // Each of these buttons sends its clicks to onClick, which switches on the view id.
        fabSortNumeric.setOnClickListener(this);
        fabSortFecha.setOnClickListener(this);
        fabFechaFilter.setOnClickListener(this);
        fabFilterEmpresa.setOnClickListener(this);
        fabFilterEstado.setOnClickListener(this);
        fabFilterStock.setOnClickListener(this);
        fabQuitarFiltro.setOnClickListener(this);

        resultCountText.setOnClickListener(new View.OnClickListener() {
            // The count text opens a popup that groups the active filters in the order of
            // activeFilters; with no filters it does nothing.
            @Override
            public final void onClick(View view) {
                if (activeFilters.size() > 0) {
                    ArrayList filterGroups = new ArrayList<>();
                    for (String filter : activeFilters) {
                        switch (filter) {
                            case "0": {
                                ArrayList valoresBusqueda = new ArrayList<>();
                                adaptadores.UiHelpers.addGroup(valoresBusqueda, searchQuery, "Búsqueda", valoresBusqueda, filterGroups);
                                break;
                            }
                            case "1":
                                // Only non-empty selections make a group, so filter "1" can add no
                                // group at all.
                                if (clientesSelected.size() > 0)
                                    filterGroups.add(new FilterGroup("Clientes", clientesSelected));
                                if (empresasSelected.size() > 0)
                                    filterGroups.add(new FilterGroup("Empresas", empresasSelected));
                                if (estadosSelected.size() > 0)
                                    filterGroups.add(new FilterGroup("Estados", estadosSelected));
                                if (vendedoresSelected.size() > 0)
                                    filterGroups.add(new FilterGroup("Vendedores", vendedoresSelected));
                                break;
                            case "2": {
                                String formatoFecha;
                                // A date may carry a time part, as the ones set in onCreate can,
                                // or only a date, as the ones from onFilterApplied do; a colon
                                // picks the format used to parse it.
                                if (fechaDesde.contains(":"))
                                    formatoFecha = "yyyy-MM-dd HH:mm:ss";
                                else
                                    formatoFecha = "yyyy-MM-dd";
                                String desde = HelperApp.convertDate(fechaDesde, formatoFecha, "dd/MM/yyyy");
                                String hasta = HelperApp.convertDate(fechaHasta, formatoFecha, "dd/MM/yyyy");
                                ArrayList fechas = new ArrayList<>();
                                fechas.add(desde + " - " + hasta);
                                AppUtils.addPairToList("Fecha", fechas, filterGroups);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    HelperApp.buildFilterPopup(ComodatoConsultar.this, resultCountText, filterGroups).show();
                }
            }
        });
        // Only super users get a seller button listener here; the loader later shows or hides the
        // button according to each response.
        if (usuario.isSuperUser()) {
            fabFilterVendedor.setVisibility(View.VISIBLE);
            fabFilterVendedor.setOnClickListener(this);
        } else {
            fabFilterVendedor.setVisibility(View.GONE);
            fabFilterVendedor.setLabelVisibility(View.GONE);
        }

        ClienteModel cliente = intent.getParcelableExtra("cliente");
        // clienteCodigo comes from the client extra and is sent with every load.
        clienteCodigo = cliente.getIdentificador();
        fabFilterCliente.setVisibility(View.VISIBLE);
        fabFilterCliente.setLabelText("Filtrar por cliente");
        fabFilterCliente.setOnClickListener(this);

        fabSortAlphabetic.setLabelText("Ordenar por cliente");
        fabSortAlphabetic.setVisibility(View.VISIBLE);
        fabSortAlphabetic.setOnClickListener(this);

        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean opened) {
                if (opened) {
                    if (quitarUltimoText.getVisibility() == View.GONE)
                        fabQuitarFiltro.setVisibility(View.GONE);
                    else
                        fabQuitarFiltro.setVisibility(View.VISIBLE);
                } else {
                    setToolbarIconsVisible(true);
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        quitarFiltrosText = (TextView) findViewById(R.id.quitarfiltros);
        quitarFiltrosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // clearingFilters is true only during this call, so clearAllFilters resets every
                // category.
                clearingFilters = true;
                clearAllFilters();
                clearingFilters = false;
            }
        });
        quitarUltimoText = (TextView) findViewById(R.id.quitaultimo);
        quitarUltimoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                removeLastFilter();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        LinearLayoutManager layoutManager = adaptadores.UiHelpers.createLayoutManager(recyclerView, true, 1);
        recyclerView.setLayoutManager(layoutManager);

        if(infiniteScroll != null){
            infiniteScroll.execute();
        }
        isLoading = false;

        ArrayList<ComodatoConsultaModel> emptyList = new ArrayList<>();
        // The adapter starts empty, and refreshList replaces it once a page arrives.
        adapter = new ComodatoAdapter(emptyList, this, usuario.isSuperUser());
        recyclerView.setAdapter(adapter);

        RecyclerView view = recyclerView;
        LoadMoreFactory loadMoreFactory = new LoadMoreFactory();
        // The controller is built only after both the adapter and the layout manager are set;
        // these checks throw otherwise.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("Adapter needs to be set!");
        }
        if (view.getLayoutManager() == null) {
            throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
        }
        // SpanCountProvider wraps the layout manager as the span lookup for the loading row.
        LoadingSpanLookup spanLookup = new SpanCountProvider(view.getLayoutManager());
        infiniteScroll = new InfiniteScrollController(view, this, true, loadMoreFactory, spanLookup);

        // Paging starts at row 0, in blocks of 20 rows.
        desdeRegistro = 0;
        pageSize =  20;
        fechaHoy = HelperApp.getCurrentDate("ddMMyyyy");
        String ahora = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        // Default date filter: from 30 days before now to one day after it, registered as filter
        // "2" so that the popup and the request include it. fechaHoy, in ddMMyyyy form, only names
        // the summary PDF.
        fechaDesde = HelperApp.addDays(-30, ahora);
        fechaHasta = HelperApp.addDays(1, ahora);
        activeFilters.add("2");
        Toast.makeText(this, "Filtros Activos. Se muestran por defecto los comodatos de la última semana. Podrá quitar ese filtro y aplicar otros.", Toast.LENGTH_LONG).show();

        // FILTROS: fechas, estados, empresas, clientes y vendedores
        // se cargan iterativamente los comodatos cada vez que se realiza consulta
        ComodatosLoader comodatosLoader = new ComodatosLoader();
        comodatosLoader.execute(new Integer[]{0});
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_trazabilidad, menu);
        filterMenuItem = menu.findItem(R.id.action_filtro);
        // The list may load before the menu exists: the icon shows the filters then.
        filterMenuItem.setIcon(ContextCompat.getDrawable(this, activeFilters.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            // Each view's search_button image gets its own icon so the two can be told apart.
            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_button);
            closeButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    searchMode = 0;
                }
            });
            searchView.setOnQueryTextListener(this);

            searchView.setOnCloseListener(new SearchView.OnCloseListener(){
                @Override
                public final boolean onClose() {
                    // Closing a view clears the search and reloads, unless clearAllFilters is the
                    // one collapsing it. Returning false lets SearchView collapse as usual.
                    if (!searchClosing)
                        clearSearch();
                    return false;
                }
            });
        }
        MenuItem searchItemCode = menu.findItem(R.id.action_search_code);
        searchCodeView = (SearchView) searchItemCode.getActionView();
        if(searchCodeView != null){
            searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageView closeButton = (ImageView) searchCodeView.findViewById(R.id.search_button);
            closeButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchCodeView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    searchMode = 1;
                }
            });
            searchCodeView.setOnQueryTextListener(this);
            searchCodeView.setOnCloseListener(new SearchView.OnCloseListener(){
                @Override
                public final boolean onClose() {
                    if (!searchClosing)
                        clearSearch();
                    return false;
                }
            });
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_sinc:
                if (HelperApp.isOnline(this, true)) {
                    desdeRegistro = 0;
                    // Phase 0 means an empty result shows the no-comodatos dialog.
                    pageSize = 20;

                    ComodatosLoader comodatosLoader = new ComodatosLoader();
                    comodatosLoader.execute(new Integer[]{0});
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_filtro:
                setToolbarIconsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                fabSortAlphabetic.setVisibility(View.GONE);
                fabSortAlphabetic.setLabelVisibility(View.GONE);
                fabSortFecha.setVisibility(View.GONE);
                fabSortFecha.setLabelVisibility(View.GONE);
                fabSortNumeric.setVisibility(View.GONE);
                fabSortNumeric.setLabelVisibility(View.GONE);
                if (origin != R.layout.layout_ficha) {
                    fabFilterCliente.setVisibility(View.VISIBLE);
                    fabFilterCliente.setLabelVisibility(View.VISIBLE);
                }
                fabFilterEmpresa.setVisibility(View.VISIBLE);
                fabFilterEmpresa.setLabelVisibility(View.VISIBLE);
                fabFechaFilter.setVisibility(View.VISIBLE);
                fabFechaFilter.setLabelVisibility(View.VISIBLE);
                fabFilterEstado.setVisibility(View.VISIBLE);
                fabFilterEstado.setLabelVisibility(View.VISIBLE);
                fabFilterStock.setVisibility(View.VISIBLE);
                fabFilterStock.setLabelVisibility(View.VISIBLE);
                fabQuitarFiltro.setVisibility(View.VISIBLE);
                fabQuitarFiltro.setLabelVisibility(View.VISIBLE);
                // The seller button shows only when the last response listed sellers and the user
                // is a super user.
                if (vendedorOptions.size() > 0 && usuario.isSuperUser()) {
                    fabFilterVendedor.setVisibility(View.VISIBLE);
                    fabFilterVendedor.setLabelVisibility(View.VISIBLE);
                } else {
                    fabFilterVendedor.setVisibility(View.GONE);
                    fabFilterVendedor.setLabelVisibility(View.GONE);
                }
                break;
            case R.id.action_sort:
                setToolbarIconsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                fabSortAlphabetic.setVisibility(View.VISIBLE);
                fabSortAlphabetic.setLabelVisibility(View.VISIBLE);
                fabSortFecha.setVisibility(View.VISIBLE);
                fabSortFecha.setLabelVisibility(View.VISIBLE);
                fabSortNumeric.setVisibility(View.VISIBLE);
                fabSortNumeric.setLabelVisibility(View.VISIBLE);
                fabFilterCliente.setVisibility(View.GONE);
                fabFilterCliente.setLabelVisibility(View.GONE);
                fabFilterEmpresa.setVisibility(View.GONE);
                fabFilterEmpresa.setLabelVisibility(View.GONE);
                fabFilterEstado.setVisibility(View.GONE);
                fabFilterEstado.setLabelVisibility(View.GONE);
                fabFechaFilter.setVisibility(View.GONE);
                fabFechaFilter.setLabelVisibility(View.GONE);
                fabFilterVendedor.setVisibility(View.GONE);
                fabFilterVendedor.setLabelVisibility(View.GONE);
                fabFilterStock.setVisibility(View.GONE);
                fabFilterStock.setLabelVisibility(View.GONE);
                fabQuitarFiltro.setVisibility(View.GONE);
                fabQuitarFiltro.setLabelVisibility(View.GONE);
                break;
            case R.id.action_trazabilidad_resumen:
                Intent intent3 = new Intent(this, HtmlDetalle.class);
                intent3.putExtra("id", "");
                intent3.putExtra("filename", "Resumen_trazabilidad_" + fechaHoy +".pdf");
                intent3.putExtra("endpoint", "consultar/trazabilidad/resumen");
                intent3.putExtra("titulo", "Trazabilidad");
                // requestUrl is null until the first load has built it.
                intent3.putExtra("params", requestUrl);
                boolean filtrosActivos = false;
                // Filters count as active when the status text carries the "Filtros" suffix that
                // updateFilterUi writes.
                if (resultCountText.getText().toString().contains("Filtros"))
                    filtrosActivos = true;
                intent3.putExtra("filtros", filtrosActivos);
                intent3.putExtra("usuario", usuario);
                startActivity(intent3);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(comodatoReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(comodatoReceiver, new IntentFilter("comodato pendientes"));
    }

    public final void searchComodatos(){

        if(!searchQuery.equals("")) {
            if (!activeFilters.contains("0"))
                activeFilters.add("0");
            desdeRegistro = 0;
            pageSize =  20;
            totalComodatos = 0;
            ComodatosLoader comodatosLoader = new ComodatosLoader();
            comodatosLoader.execute(new Integer[]{1});
            searchClosing = false;
        }
    }

    public final void refreshList() {
        // A new adapter is built over comodatos instead of updating the old one. The count written
        // here has no filter suffix; updateFilterUi, which onPostExecute calls right after,
        // rewrites it. For example, a totalComodatos of 1 gives "1 Comodato".
        adapter = new ComodatoAdapter(comodatos, this, usuario.isSuperUser());
        recyclerView.setAdapter(adapter);
        resultCountText.setText(totalComodatos + (totalComodatos == 1 ? " Comodato" : " Comodatos"));
        quitarFiltrosText.setVisibility(View.GONE);
        loadState = 0;
    }

    public final void clearSearch() {

        activeFilters.remove("0");
        desdeRegistro = 0;
        totalComodatos = 0;
        searchQuery = "";
        ComodatosLoader comodatosLoader = new ComodatosLoader();
        comodatosLoader.execute(new Integer[]{1});
    }

    public final void updateFilterUi() {
        // Recolors the menu button, writes the count and swaps the filter icon depending on
        // whether any filter is active. For example, 3 rows with a date filter give "3 Comodatos |
        // Filtros Activos". filterMenuItem stays null until the menu exists, hence the checks.
        if (activeFilters.size() > 0) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            resultCountText.setText(totalComodatos + (totalComodatos != 1 ? " Comodatos" : " Comodato") + " | Filtros Activos");
            quitarFiltrosText.setVisibility(View.VISIBLE);
            if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            resultCountText.setText(totalComodatos + (totalComodatos != 1 ? " Comodatos" : " Comodato"));
            quitarFiltrosText.setVisibility(View.GONE);
            if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }
        // The undo link shows only while the remove-all link is visible and no filter was just
        // removed; the flag is then cleared, so it affects only this call.
        if (lastFilterRemoved || (quitarFiltrosText.getVisibility() == View.GONE))
            quitarUltimoText.setVisibility(View.GONE);
        else
            quitarUltimoText.setVisibility(View.VISIBLE);
        lastFilterRemoved = false;
        HelperApp.styleStatusText(this, resultCountText);
    }

    public final void setToolbarIconsVisible(boolean visible) {
        // Hides or shows every toolbar action and the back arrow while the floating menu is open.
        // If the menu has not been created yet, findItem on null throws, and the error is only
        // logged.
        try {
            menu.findItem(R.id.action_search).setVisible(visible);
            menu.findItem(R.id.action_search_code).setVisible(visible);
            menu.findItem(R.id.action_filtro).setVisible(visible);
            menu.findItem(R.id.action_sort).setVisible(visible);
            menu.findItem(R.id.action_sinc).setVisible(visible);
            menu.findItem(R.id.action_trazabilidad_resumen).setVisible(visible);
            if (visible)
                toolbar2.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            else
                toolbar2.setNavigationIcon(null);
        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Builds the loading row for the infinite-scroll controller and keeps its progress layout in
     * loadingLayout for isMultiSelect; binding needs no data.
     */
    public final class LoadMoreFactory implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            LinearLayout layout;
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_more_recyclerview, parent, false);
            layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            // Each newly inflated loading row replaces the stored layout, so only the latest row's
            // spinner is toggled.
            loadingLayout = layout;
            return new LoadingViewHolder(view);
        }

        @Override
        public final void onBindViewHolder() {
        }
    }

    /**
     * Plain holder for the loading row; it carries no data.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onClick(View view) {
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.filter:
                String[] choices = {getString(R.string.dialog_opcion_fecha_hoy),
                        getString(R.string.dialog_opcion_fecha_semana),
                        getString(R.string.dialog_opcion_fecha_mes),
                        getString(R.string.dialog_opcion_fecha_dias),
                        getString(R.string.dialog_opcion_fecha_personalizado)
                };
                // Its five options go to DateFilterDialogListener, "QUITAR FILTRO" goes to
                // ComodatoConsultarResetListener, and "SALIR" goes to a no-op listener. Back
                // presses and outside taps do not dismiss it.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
                builder.setTitle("FILTRO DE FECHAS");
                builder.setItems(choices, new DateFilterDialogListener(this));
                builder.setCancelable(false);
                builder.setPositiveButton("SALIR", new NoOpDialogClickListenerB());
                builder.setNeutralButton("QUITAR FILTRO", new ComodatoConsultarResetListener(this));
                androidx.appcompat.app.AlertDialog alert1 = builder.create();
                // RedButtonOnShowListener is attached before show, so it runs when the dialog
                // appears.
                alert1.setOnShowListener(new RedButtonOnShowListener(alert1));
                alert1.show();
                break;
            case R.id.filter8:
                filterType = 3;
                FilterListDialogFragment vendedorFilter = new FilterListDialogFragment();
                vendedorFilter.setup(29, "Filtros por Vendedores", this, vendedorOptions, new ArrayList<>(vendedoresSelected), vendedorExcluir);
                vendedorFilter.setCancelable(false);
                vendedorFilter.show(getFragmentManager(), "Filtros por Vendedores");
                break;
            case R.id.filter2:
                filterType = 0;
                FilterListDialogFragment clientFilter = new FilterListDialogFragment();
                clientFilter.setup(29, "Filtros por Clientes", this, clienteOptions, new ArrayList<>(clientesSelected), clienteExcluir);
                clientFilter.setCancelable(false);
                clientFilter.show(getFragmentManager(), "Filtros por Clientes");
                break;
            case R.id.filter3:
                filterType = 1;
                FilterListDialogFragment empresaFilter = new FilterListDialogFragment();
                // Company options come from nombresEmpresas, which the loader fills from each
                // response.
                empresaFilter.setup(29, "Filtros por Empresas", this, nombresEmpresas, new ArrayList<>(empresasSelected), empresaFilterExcluir);
                empresaFilter.setCancelable(false);
                empresaFilter.show(getFragmentManager(), "Filtros por Empresas");
                break;
            case R.id.filter5:
                filterType = 2;
                FilterListDialogFragment estadoFilter = new FilterListDialogFragment();
                estadoFilter.setup(29, "Filtros por Estados", this, estadoOptions, new ArrayList<>(estadosSelected), estadoExcluir);
                estadoFilter.setCancelable(false);
                estadoFilter.show(getFragmentManager(), "Filtros por Estados");
                break;
            case R.id.filter4:
                // The filter4 button clears every filter, like the remove-filters link.
                clearingFilters = true;
                clearAllFilters();
                clearingFilters = false;
                break;
            case R.id.filter6:
                removeLastFilter();
                break;
            case R.id.sort_alphabetic:
                // applySortOrder resets the other sort buttons. The icon reflects the flag before
                // it flips. The flag is flipped before the load, which reads it, is started, so
                // each tap asks for the opposite direction of the last.
                applySortOrder(2);
                if (sortAlphabeticReverse) {
                    fabSortAlphabetic.setImageResource(R.mipmap.sort_alphabetic_reverse);
                } else {
                    fabSortAlphabetic.setImageResource(R.mipmap.sort_alphabetic);
                }
                desdeRegistro = 0;
                pageSize =  20;
                sortAlphabeticReverse = !sortAlphabeticReverse;
                ComodatosLoader comodatosLoader = new ComodatosLoader();
                comodatosLoader.execute(new Integer[]{1});
                break;
            case R.id.sort_numeric:
                // For example, sortNumericReverse starts false, so the first tap shows
                // sort_numeric, flips the flag to true and loads with numeroasc; the next tap
                // loads numerodesc.
                applySortOrder(1);
                if (sortNumericReverse) {
                    fabSortNumeric.setImageResource(R.mipmap.sort_numeric_reverse);
                } else {
                    fabSortNumeric.setImageResource(R.mipmap.sort_numeric);
                }
                desdeRegistro = 0;
                pageSize =  20;
                sortNumericReverse = !sortNumericReverse;
                ComodatosLoader comodatosLoader1 = new ComodatosLoader();
                comodatosLoader1.execute(new Integer[]{1});
                break;
            case R.id.sort_comprobante:
                applySortOrder(3);
                if (sortFechaReverse) {
                    fabSortFecha.setImageResource(R.mipmap.sort_alphabetic_reverse);
                } else {
                    fabSortFecha.setImageResource(R.mipmap.sort_alphabetic);
                }
                desdeRegistro = 0;
                pageSize =  20;
                sortFechaReverse = !sortFechaReverse;
                ComodatosLoader comodatosLoader2 = new ComodatosLoader();
                comodatosLoader2.execute(new Integer[]{1});
                break;
            default:
                break;
        }
    }

    @Override
    public final void applyFilter(List<String> selectedItems, boolean excluir) {
        if (!activeFilters.contains("1"))
            activeFilters.add("1");
        // Emptying every backup first means an undo can only restore the category that was applied
        // last.
        clientesBackup.clear();
        empresasBackup.clear();
        estadosBackup.clear();
        vendedoresBackup.clear();
        clientesPrevious.clear();
        empresasPrevious.clear();
        vendedoresPrevious.clear();
        switch (filterType) {
            case 3:
                vendedoresBackup = new ArrayList<>(vendedoresSelected);
                vendedoresPrevious = new ArrayList(vendedorCodes);
                vendedorFilterActive = true;
                fabFilterVendedor.setColorNormalResId(R.color.colorPrimary);
                vendedoresSelected = StringViewUtils.setButtonTag(1, fabFilterVendedor, selectedItems);
                vendedorExcluir = excluir;
                vendedorCodes = HelperApp.getKeysForValues(selectedItems, vendedorNames);
                break;
            case 0:
                clientesBackup = new ArrayList<>(clientesSelected);
                clientesPrevious = new ArrayList(clienteCodes);
                clienteFilterActive = true;
                fabFilterCliente.setColorNormalResId(R.color.colorPrimary);
                clientesSelected = StringViewUtils.setButtonTag(1, fabFilterCliente, selectedItems);
                clienteExcluir = excluir;
                clienteCodes = HelperApp.getKeysForValues(selectedItems, clienteNames);
                break;
            case 1:
                empresasBackup = new ArrayList<>(empresasSelected);
                empresasPrevious = new ArrayList(empresaCodes);
                empresaFilterActive = true;
                fabFilterEmpresa.setColorNormalResId(R.color.colorPrimary);
                empresasSelected = StringViewUtils.setButtonTag(1, fabFilterEmpresa, selectedItems);
                empresaFilterExcluir = excluir;
                empresaCodes = HelperApp.getKeysForValues(selectedItems, nombreByCodigoEmpresa);
                break;
            case 2:
                // Estados have no Previous list, because removeLastFilter restores
                // trazabilidadCodes from estadosBackup itself.
                estadosBackup = new ArrayList<>(estadosSelected);
                estadoFilterActive = true;
                fabFilterEstado.setColorNormalResId(R.color.colorPrimary);
                estadosSelected = StringViewUtils.setButtonTag(1, fabFilterEstado, selectedItems);
                estadoExcluir = excluir;
                trazabilidadCodes = selectedItems;
                break;
        }
        desdeRegistro = 0;
        totalComodatos = 0;
        ComodatosLoader comodatosLoader = new ComodatosLoader();
        comodatosLoader.execute(new Integer[]{1});
    }

    // 0: importe, 1: numero, 2: cliente, 3: fecha
    public final void applySortOrder(int selectedOption) {
        switch (selectedOption) {
            case 1:
                sortImporteActive = false;
                sortNumericActive = true;
                sortClienteActive = false;
                sortFechaActive = false;
                fabSortNumeric.setColorNormalResId(R.color.colorPrimary);
                fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
                fabSortAlphabetic.setImageResource(R.mipmap.sort_alphabetic);
                fabSortFecha.setColorNormalResId(R.color.colorAccent);
                fabSortFecha.setImageResource(R.mipmap.sort_alphabetic);
                break;
            case 0:
                sortImporteActive = true;
                sortNumericActive = false;
                sortClienteActive = false;
                sortFechaActive = false;
                fabSortNumeric.setColorNormalResId(R.color.colorAccent);
                fabSortNumeric.setImageResource(R.mipmap.sort_numeric);
                fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
                fabSortAlphabetic.setImageResource(R.mipmap.sort_alphabetic);
                fabSortFecha.setColorNormalResId(R.color.colorAccent);
                fabSortFecha.setImageResource(R.mipmap.sort_alphabetic);
                break;
            case 2:
                sortImporteActive = false;
                sortNumericActive = false;
                sortClienteActive = true;
                sortFechaActive = false;
                fabSortAlphabetic.setColorNormalResId(R.color.colorPrimary);
                fabSortNumeric.setColorNormalResId(R.color.colorAccent);
                fabSortNumeric.setImageResource(R.mipmap.sort_numeric);
                fabSortFecha.setColorNormalResId(R.color.colorAccent);
                fabSortFecha.setImageResource(R.mipmap.sort_alphabetic);
                break;
            case 3:
                sortImporteActive = false;
                sortNumericActive = false;
                sortClienteActive = false;
                sortFechaActive = true;
                fabSortFecha.setColorNormalResId(R.color.colorPrimary);
                fabSortNumeric.setColorNormalResId(R.color.colorAccent);
                fabSortNumeric.setImageResource(R.mipmap.sort_numeric);
                fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
                fabSortAlphabetic.setImageResource(R.mipmap.sort_alphabetic);
                break;
        }
    }

    public final void removeLastFilter() {
        // Undoes one step: a search, a list filter or the date range, chosen by the entry taken
        // from the end of activeFilters, and then reloads. With no filter active it clears
        // everything instead. lastFilterRemoved makes the next updateFilterUi hide the undo link.
        desdeRegistro = 0;
        totalComodatos = 0;
        if (activeFilters.size() > 0) {
            lastFilterRemoved = true;
            String lastAppliedFilter = (String) adaptadores.UiHelpers.getFromEnd(activeFilters, 1);
            switch (lastAppliedFilter) {
                case "0":
                    activeFilters.remove("0");
                    updateFilterUi();
                    searchQuery = "";
                    desdeRegistro = 0;
                    totalComodatos = 0;
                    ComodatosLoader comodatosLoader = new ComodatosLoader();
                    comodatosLoader.execute(new Integer[]{1});
                    break;
                case "1":
                    // The category restored is the one in filterType, which each list dialog sets
                    // when it opens.
                    switch (filterType) {
                        case 0:
                            clientesSelected = new ArrayList<>(clientesBackup);
                            clienteCodes = new ArrayList<>(clientesPrevious);
                            // An empty backup means the category had no earlier selection. The
                            // undo then clears it through clearAllFilters while clearingFilters is
                            // false. That call drops "1" if no other category is on, resets the
                            // sorts and reloads with phase 0. Otherwise the restored selection
                            // reloads with phase 1, and "1" stays active.
                            if (clientesBackup.size() == 0) {
                                clearAllFilters();
                                clienteFilterActive = false;
                            } else {
                                desdeRegistro = 0;
                                totalComodatos = 0;
                                ComodatosLoader comodatosLoader1 = new ComodatosLoader();
                                comodatosLoader1.execute(new Integer[]{1});
                            }
                            break;
                        case 1:
                            empresasSelected = new ArrayList<>(empresasBackup);
                            empresaCodes = new ArrayList<>(empresasPrevious);
                            if (empresasBackup.size() == 0) {
                                clearAllFilters();
                                empresaFilterActive = false;
                            } else {
                                desdeRegistro = 0;
                                totalComodatos = 0;
                                ComodatosLoader comodatosLoader1 = new ComodatosLoader();
                                comodatosLoader1.execute(new Integer[]{1});
                            }
                            break;
                        case 2:
                            estadosSelected = new ArrayList<>(estadosBackup);
                            // Estados restore their codes from the backup texts, matching
                            // applyFilter, which sends the estado texts as codes.
                            trazabilidadCodes = new ArrayList<>(estadosBackup);
                            if (estadosBackup.size() == 0) {
                                clearAllFilters();
                                estadoFilterActive = false;
                            } else {
                                desdeRegistro = 0;
                                totalComodatos = 0;
                                ComodatosLoader comodatosLoader1 = new ComodatosLoader();
                                comodatosLoader1.execute(new Integer[]{1});
                            }
                            break;
                        case 3:
                            vendedoresSelected = new ArrayList<>(vendedoresBackup);
                            vendedorCodes = new ArrayList<>(vendedoresPrevious);
                            if (vendedoresBackup.size() == 0) {
                                clearAllFilters();
                                vendedorFilterActive = false;
                            } else {
                                desdeRegistro = 0;
                                totalComodatos = 0;
                                ComodatosLoader comodatosLoader1 = new ComodatosLoader();
                                comodatosLoader1.execute(new Integer[]{1});
                            }
                            break;

                    }
                    break;
                case "2":
                    // Both dates are cleared, so no desde or hasta is sent.
                    activeFilters.remove("2");
                    fechaHasta = "";
                    fechaDesde = "";
                    desdeRegistro = 0;
                    totalComodatos = 0;
                    ComodatosLoader comodatosLoader1 = new ComodatosLoader();
                    comodatosLoader1.execute(new Integer[]{1});
                    break;
            }
        } else {
            // With nothing active this works as a full clear.
            clearingFilters = true;
            clearAllFilters();
            clearingFilters = false;
        }
    }

    public final void clearAllFilters() {
        // Collapses both search views and resets either every filter category or only the one in
        // filterType. It then resets every sort to its default and reloads from the first row with
        // phase 0. It uses searchView and searchCodeView directly, so the options menu must
        // already exist.
        actionMenu.close(true);
        searchClosing = true;
        // setIconified(true) on a view that holds text first only clears the text, so it is called
        // twice to also collapse the view. searchClosing keeps the close listener from starting
        // its own load meanwhile.
        if(!searchView.isIconified()){
            searchView.setIconified(true);
            searchView.setIconified(true);
            // The search filter is dropped here only when a view was open.
            activeFilters.remove("0");
        }
        if(!searchCodeView.isIconified()){
            searchCodeView.setIconified(true);
            searchCodeView.setIconified(true);
            activeFilters.remove("0");
        }
        searchClosing = false;
        if (clearingFilters) { // quitar filtros
            activeFilters.clear();
            clienteFilterActive = false;
            fabFilterCliente.setColorNormalResId(R.color.colorAccent);
            clientesSelected = StringViewUtils.setButtonTag(0, fabFilterCliente);
            clienteExcluir = false;
            empresaFilterActive = false;
            fabFilterEmpresa.setColorNormalResId(R.color.colorAccent);
            empresasSelected = StringViewUtils.setButtonTag(0, fabFilterEmpresa);
            empresaFilterExcluir = false;
            estadoFilterActive = false;
            fabFilterEstado.setColorNormalResId(R.color.colorAccent);
            estadosSelected = StringViewUtils.setButtonTag(0, fabFilterEstado);
            estadoExcluir = false;
            vendedorFilterActive = false;
            fabFilterVendedor.setColorNormalResId(R.color.colorAccent);
            vendedoresSelected = StringViewUtils.setButtonTag(0, fabFilterVendedor);
            vendedorExcluir = false;
            // Only fechaHasta is cleared, but the loader sends dates only when both are non-empty,
            // so the range stops being sent. activeFilters.clear above has already dropped "2".
            fechaHasta = "";
            quitarUltimoText.setVisibility(View.GONE);
        } else { // quitar el filtro del tipo seleccionado
            switch (filterType) {
                case 0: // clientes
                    clienteFilterActive = false;
                    fabFilterCliente.setColorNormalResId(R.color.colorAccent);
                    clientesSelected = StringViewUtils.setButtonTag(0, fabFilterCliente);
                    clienteExcluir = false;
                    // "1" stays active while any other category still has a selection.
                    if (!(empresaFilterActive || estadoFilterActive || vendedorFilterActive))
                        activeFilters.remove("1");
                    break;
                case 1: // empresas
                    empresaFilterActive = false;
                    fabFilterEmpresa.setColorNormalResId(R.color.colorAccent);
                    empresasSelected = StringViewUtils.setButtonTag(0, fabFilterEmpresa);
                    empresaFilterExcluir = false;
                    if (!(clienteFilterActive || estadoFilterActive || vendedorFilterActive))
                        activeFilters.remove("1");
                    break;
                case 2: // estados
                    estadoFilterActive = false;
                    fabFilterEstado.setColorNormalResId(R.color.colorAccent);
                    estadosSelected = StringViewUtils.setButtonTag(0, fabFilterEstado);
                    estadoExcluir = false;
                    if (!(clienteFilterActive || empresaFilterActive || vendedorFilterActive))
                        activeFilters.remove("1");
                    break;
                case 3: // vendedores
                    vendedorFilterActive = false;
                    fabFilterVendedor.setColorNormalResId(R.color.colorAccent);
                    vendedoresSelected = StringViewUtils.setButtonTag(0, fabFilterVendedor);
                    vendedorExcluir = false;
                    if (!(clienteFilterActive || empresaFilterActive || estadoFilterActive))
                        activeFilters.remove("1");
                    break;
            }
        }
        desdeRegistro = 0;
        totalComodatos = 0;
        // With every sort flag off, the loader falls back to fechadesc.
        sortNumericActive = false;
        sortFechaActive = false;
        sortClienteActive = false;
        sortImporteActive = false;
        sortNumericReverse = false;
        sortAlphabeticReverse = false;
        sortFechaReverse = false;
        fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
        fabSortNumeric.setColorNormalResId(R.color.colorAccent);
        fabSortFecha.setColorNormalResId(R.color.colorAccent);
        fabSortAlphabetic.setImageResource(R.mipmap.sort_alphabetic);
        fabSortNumeric.setImageResource(R.mipmap.sort_numeric);
        fabSortFecha.setImageResource(R.mipmap.sort_alphabetic);

        ComodatosLoader comodatosLoader = new ComodatosLoader();
        comodatosLoader.execute(new Integer[]{0});
    }

    // parametro: -1 carga la pagina siguiente, 0 carga inicial, 1 recarga con filtros
    public final class ComodatosLoader extends AsyncTask {

        /**
         * Wait dialog shown in onPreExecute for every load, next-page loads included, and
         * dismissed at the end of onPostExecute.
         */
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            Context context = ComodatoConsultar.this;
            ProgressWaitDialog dialog = new ProgressWaitDialog(context, context.getString(R.string.cargando_informacion), false);
            this.progressDialog = dialog;
            final ComodatosLoader comodatosLoader = this;
            dialog.cancelCallback = new DialogCancelListener() {
                @Override
                public final void onCancel() {
                    comodatosLoader.cancel(true);
                    isLoading = false;
                }
            };
            dialog.show();
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            Integer[] phases = (Integer[]) objects;
            Object[] pair;
            List objectsList = new ArrayList<>();
            objectsList.add(phases[0]);
            boolean incrementar;
            // Only next-page loads (-1) extend the current filter option lists; the other phases
            // rebuild them.
            if (phases[0].intValue() == -1) {
                incrementar = true;
            } else {
                incrementar = false;
            }

            ArrayList comodatos = new ArrayList();

            Context context = getApplicationContext();
            String url;
            try {
                // Same server lookup as in onSelectionConfirmed, with the same empty and "ocupado"
                // fallbacks.
                Cursor cursor = AppDatabase.getInstance(context).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    url = cursor.getString(3);
                } else {
                    url = "";
                }
                if (cursor != null) cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
                url = "ocupado";
            }
            // inicio is 1 only when no filter at all is active. desdereg and hastareg carry the
            // offset and the page size, so a second page after 20 rows sends
            // desdereg=20&hastareg=20. The empty empresa= placeholder is filled in later by the
            // company filter.
            requestUrl = "?authorization="+HelperApp.getAuthorization(getApplicationContext())+"&idusuario="+usuario.getIdUsuario()+"&inicio="+(activeFilters.size() == 0 ? 1 : 0)+"&desdereg="+desdeRegistro+"&hastareg="+ pageSize +"&empresasel="+empresaCodigo+"&empresa=&cliente="+clienteCodigo;
            // Dates are sent only when both ends are set, and any part after the first space is
            // cut off, so only the date goes out.
            if(!fechaDesde.equals("") && !fechaHasta.equals("")){
                if(fechaDesde.contains(" "))
                    requestUrl += "&desde="+fechaDesde.substring(0,fechaDesde.indexOf(" "));
                else
                    requestUrl += "&desde="+fechaDesde;

                if(fechaHasta.contains(" "))
                    requestUrl += "&hasta="+fechaHasta.substring(0,fechaHasta.indexOf(" "));
                else
                    requestUrl += "&hasta="+fechaHasta;
            }

            // se define el tipo de orden
            String orden = "fechadesc";
            // With no sort active the order is fechadesc. A true Reverse flag selects the asc
            // form, and later checks override earlier ones.
            if (sortClienteActive)
                orden = sortAlphabeticReverse ? "clienteasc" : "clientedesc";
            if (sortFechaActive)
                orden = sortFechaReverse ? "fechaasc" : "fechadesc";
            if (sortNumericActive)
                orden = sortNumericReverse ? "numeroasc" : "numerodesc";
            if (sortImporteActive)
                orden = "importedesc";
            requestUrl += "&orden="+orden;

            boolean pairBool;
            String filter;
            // Each filter appears at most once in activeFilters. "2" needs no case here because
            // the dates were added above.
            for (String activeFilter : activeFilters) {
                filter = activeFilter;
                switch (filter) {
                    case "1":
                        if (clienteFilterActive) { // seleccion manual de clientes
                            // Codes are joined as quoted, comma-terminated items, so codes A and B
                            // build 'A','B', before trimEnd. Ampersands become %26, so a code
                            // cannot start a new parameter. This cliente parameter follows the
                            // base one taken from the intent.
                            if (clienteCodes.size() > 0) {
                                String codigosCliente = "";
                                for (String clientCode : (ArrayList<String>) clienteCodes)
                                    codigosCliente = StringViewUtils.newBuilderPair(codigosCliente, "\'").append(clientCode).append("\',").toString();
                                codigosCliente = adaptadores.UiHelpers.trimEnd(codigosCliente, 1, 0);
                                requestUrl = new StringBuilder().append(requestUrl).append("&cliente=").append(codigosCliente.replaceAll("&", "%26")).toString();
                            }
                        }
                        if (empresaFilterActive) { // seleccion manual de empresa
                            if (empresaCodes.size() > 0) {
                                String codigosEmpresa = "";
                                for (String empresaCode : (ArrayList<String>) empresaCodes)
                                    codigosEmpresa = StringViewUtils.newBuilderPair(codigosEmpresa, "\'").append(empresaCode).append("\',").toString();
                                codigosEmpresa = adaptadores.UiHelpers.trimEnd(codigosEmpresa, 1, 0);
                                // The company list is written into the existing empresa=
                                // placeholder instead of being appended.
                                requestUrl = requestUrl.replace("&empresa=", "&empresa=" + codigosEmpresa.replaceAll("&", "%26"));
                            }
                        }
                        if (estadoFilterActive) { // seleccion manual de trazabilidad
                            if (trazabilidadCodes.size() > 0) {
                                String codigosTrazabilidad = "";
                                for (String trazabilidadCode : trazabilidadCodes)
                                    codigosTrazabilidad = StringViewUtils.newBuilderPair(codigosTrazabilidad, "\'").append(trazabilidadCode).append("\',").toString();
                                codigosTrazabilidad = adaptadores.UiHelpers.trimEnd(codigosTrazabilidad, 1, 0);
                                requestUrl = new StringBuilder().append(requestUrl).append("&trazabilidad=").append(codigosTrazabilidad.replaceAll("&", "%26")).toString();
                            }
                        }
                        if (vendedorFilterActive) { // seleccion manual de vendedor
                            if (vendedorCodes.size() > 0) {
                                String codigosVendedor = "";
                                for (String vendedorCode : (ArrayList<String>) vendedorCodes)
                                    codigosVendedor = StringViewUtils.newBuilderPair(codigosVendedor, "\'").append(vendedorCode).append("\',").toString();
                                codigosVendedor = adaptadores.UiHelpers.trimEnd(codigosVendedor, 1, 0);
                                requestUrl = new StringBuilder().append(requestUrl).append("&vendedor=").append(codigosVendedor.replaceAll("&", "%26")).toString();
                            }
                        }
                        break;
                    case "0": // texto de busqueda
                        pairBool = false;
                        // The "switch" flag in the Busqueda preferences, false by default, asks
                        // for exact matching; otherwise codigo carries searchMode.
                        boolean buscarTexto = getSharedPreferences("Busqueda", MODE_PRIVATE).getBoolean("switch", pairBool);
                        // The quoted form is built in a local copy, so searchQuery keeps the typed
                        // text. If a query has both quote kinds, its double quotes are first turned
                        // into single ones. A query holding a single quote is then wrapped in double
                        // quotes; anything else is wrapped in single quotes. For example, ab"c'd
                        // becomes ab'c'd and is sent, URL-encoded, as "ab'c'd".
                        String buscar = searchQuery;
                        if (buscar.contains("'") && buscar.contains("\""))
                            buscar = buscar.replaceAll("\"", "'");
                        if (buscar.contains("'"))
                            buscar = StringViewUtils.appendBoth(new StringBuilder("\""), buscar, "\"");
                        else
                            buscar = StringViewUtils.appendBoth(new StringBuilder("'"), buscar, "'");
                        requestUrl += "&buscar="+android.net.Uri.encode(buscar)+(buscarTexto ? "&exacta=1" : "&exacta=0&codigo="+searchMode);
                        break;
                    default:
                        break;
                }
            }
            String endpoint = "/apph/comodatos/consultar" + requestUrl;

            String fullURL = StringViewUtils.newBuilderPair(url, endpoint).toString();
            String data = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), fullURL)), "POST"));

            // An empty response leaves the page empty and every option list unchanged.
            if (!data.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray callsJson = json.getJSONArray("comodatos");
                    JSONArray clientsJson = json.getJSONArray("cliente");
                    JSONArray estadosJson = json.getJSONArray("estados");
                    JSONArray vendedoresJson = json.getJSONArray("vendedores");
                    JSONArray empresasJson = json.getJSONArray("empresas");

                    // If the first page has no clients, the client filter falls back to
                    // clienteDefaults and its button is hidden. A next-page load (incrementar)
                    // adds to the existing option lists; any other load rebuilds them from
                    // scratch. The filter buttons are shown or hidden on the main thread: touched
                    // from here, a view can throw and lose the page.
                    if (desdeRegistro == 0 && clientsJson.length() == 0) {
                        clienteOptions =  new ArrayList<String>(clienteDefaults);
                        runOnUiThread(() -> { fabFilterCliente.setVisibility(View.GONE); fabFilterCliente.setLabelVisibility(View.GONE); });
                    } else {
                        // parseCodeMap receives the current name map and either the existing
                        // options or a new list, and returns the name map and option list that
                        // replace them.
                        pair = HelperApp.parseCodeMap(clientsJson, "codigo", clienteNames, incrementar ? clienteOptions : new ArrayList<String>());
                        clienteNames = (HashMap<String, String>) pair[0];
                        clienteOptions = (List<String>) pair[1];
                    }

                    if (estadosJson.length() == 0)
                        estadoOptions =  new ArrayList<String>(estadoDefaults);
                    else
                        estadoOptions = HelperApp.parseEstados(estadosJson);

                    if (vendedoresJson.length() == 0) {
                        runOnUiThread(() -> { fabFilterVendedor.setVisibility(View.GONE); fabFilterVendedor.setLabelVisibility(View.GONE); });
                    } else {
                        runOnUiThread(() -> { fabFilterVendedor.setVisibility(View.VISIBLE); fabFilterVendedor.setLabelVisibility(View.VISIBLE); });
                        pair = HelperApp.parseCodeMap(vendedoresJson, "codigo", vendedorNames, incrementar ? vendedorOptions : new ArrayList<String>());
                        vendedorNames = (HashMap<String, String>) pair[0];
                        vendedorOptions = (List<String>) pair[1];
                    }

                    if (empresasJson.length() == 0) {
                        runOnUiThread(() -> { fabFilterEmpresa.setVisibility(View.GONE); fabFilterEmpresa.setLabelVisibility(View.GONE); });
                    } else {
                        runOnUiThread(() -> { fabFilterEmpresa.setVisibility(View.VISIBLE); fabFilterEmpresa.setLabelVisibility(View.VISIBLE); });
                        pair = HelperApp.parseCodeMap(empresasJson, "codigo", nombreByCodigoEmpresa, incrementar ? nombresEmpresas : new ArrayList<>());
                        nombreByCodigoEmpresa = (HashMap<String, String>) pair[0];
                        nombresEmpresas = (ArrayList<String>) pair[1];
                    }

                    // An empty page leaves totalComodatos and desdeRegistro unchanged, so the next
                    // page request repeats the same offset.
                    if (callsJson.length() > 0) {
                        comodatos = parseComodatosJson(callsJson);
                        totalComodatos = json.getInt("cantidad");
                        desdeRegistro += pageSize;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            objectsList.add(comodatos);
            return objectsList;
        }

        @Override
        public final void onPostExecute(Object param) {
            // Once the activity is destroyed this does nothing, not even dismiss the wait dialog.
            // Otherwise phase -1 appends rows, 0 replaces them and warns on an empty list, and 1
            // replaces them without the warning; the dialog is then dismissed.
            List<Object> returnedData = (List) param;
            if (!isDestroyed()) {
                switch ((Integer) returnedData.get(0)) {
                    case -1:
                        List<ComodatoConsultaModel> returnedArray = (List) returnedData.get(1);
                        ComodatoAdapter adapter = ComodatoConsultar.this.adapter;

                        // For example, with 20 rows shown and 20 returned, the adapter is told of
                        // an insert at positions 20 to 39.
                        final int from = adapter.items.size();
                        adapter.items.addAll(returnedArray);
                        adapter.notifyItemRangeInserted(from, returnedArray.size());
                        updateFilterUi();
                        // comodatos and comodatosOriginal get the same new rows, keeping both in
                        // step with the adapter.
                        comodatos.addAll(returnedArray);
                        comodatosOriginal.addAll(returnedArray);
                        isLoading = false;
                        break;
                    case 0:
                        comodatos = (List) returnedData.get(1);
                        // comodatosOriginal holds its own copy of the rows, so each list is
                        // extended separately.
                        comodatosOriginal = new ArrayList<>(comodatos);
                        refreshList();
                        updateFilterUi();
                        if (comodatos.size() <= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ComodatoConsultar.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                            builder.setCustomTitle(HelperApp.createDialogTitle(ComodatoConsultar.this, getString(R.string.dialog_pago_tit), false, false));
                            builder.setIcon(R.mipmap.ic_warning_black_24dp);
                            builder.setMessage("No existen comodatos para mostrar");
                            builder.setCancelable(false);
                            builder.setPositiveButton("De acuerdo", new ComodatoCloseListener(ComodatoConsultar.this));
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        break;
                    case 1:
                        // Phase 1 shows no empty-list dialog, so a filter with no matches only
                        // shows a count of 0.
                        comodatos = (List) returnedData.get(1);
                        comodatosOriginal = new ArrayList<>(comodatos);
                        refreshList();
                        updateFilterUi();
                        break;
                }

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
    }

}
