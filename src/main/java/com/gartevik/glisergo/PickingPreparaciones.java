/*
 * Lists picking vouchers fetched page by page from the server, with infinite scroll, and lets the
 * user sort, search and filter them by date, voucher type, seller, company, client and state. Each
 * change of sort, search or filter updates state fields and starts a PickingLoadTask. Its worker
 * thread calls fetchPickings, which builds the query from those fields, posts it and rebuilds the
 * filter option lists. onPostExecute then replaces or extends the list on the UI thread.
 * activeFilterKeys records the active filter kinds in order, so the last one can be undone.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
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
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.async.TourRunner;

import adaptadores.UiHelpers;
import adaptadores.DialogActionListener;
import adaptadores.MultiClickListener;
import adaptadores.PickingPreviewAdapter;
import adaptadores.StringViewUtils;

import base.BaseActivity;

import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import com.google.gson.Gson;

import dialogs.FilterDialog2;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;
import dialogs.DialogCancelListener;

import helper.ActionHandler;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.PickingPreviewModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paging.LoadMoreAdapterFactory;

/**
 * Acts as its own listener for the search box, the floating buttons, the filter dialogs and the
 * list's selection and paging callbacks, so all of them read and write the fields below directly.
 */
public class PickingPreparaciones extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener, FilterDialog2.FilterListener, ActionHandler.ActionCallbacks, PickingPreviewAdapter.PickingSelectionListener, FilterListDialogFragment.Listener {

  /**
   * Mode passed to PickingLoadTask: 0 replaces the list and warns when it comes back empty, 1
   * replaces it silently, and -1 appends the next page.
   */
  public static final int INITIAL_MODE = 0;
  /**
   * Starts at 1 and becomes 0 after each full reload in refreshAdapter; onSelectionChanged loads
   * more only while it is not -1.
   */
  public int loadMode = 1;

  public String searchText;
  /**
   * Row index sent as desdereg. fetchPickings adds pageSize to it after each parsed response, so
   * with pageSize 20 the pages start at 0, 20, 40. Every new query resets it to 0.
   */
  public int offset = 0;
  public boolean dateSortActive;
  public boolean voucherSortActive;
  public boolean dateSortReverse;
  public boolean voucherSortReverse;

  public RecyclerView recyclerView;
  public PickingPreviewAdapter adapter;
  public List<PickingPreviewModel> pickings;
  public List<PickingPreviewModel> allPickings;
  public int totalCount;
  /**
   * Scanned code sent once as codebar; PickingLoadTask clears it after the fetch.
   */
  public String barcodeValue;

  public Toolbar toolbar7;
  public String empresaCodigo;
  public FloatingActionMenu actionMenu;
  public TextView countText;
  public FloatingActionButton sortVoucherButton,sortDateButton;
  public ClienteModel cliente;
  public boolean searchActive;
  public Menu optionsMenu;
  public boolean searchMode;
  public SearchView searchView;
  public MenuItem filterMenuItem;
  /**
   * Ordered keys of the active filter kinds: "0" text search, "1" list filters (voucher, seller,
   * company, client, state), "2" date range. Each key is added once, and removeLastFilter undoes
   * the kind at the end.
   */
  public ArrayList<String> activeFilterKeys;
  /**
   * Set by removeLastFilter so the next updateFilterUi hides the remove-last text once;
   * updateFilterUi resets it.
   */
  public boolean justRemovedFilter = false;
  public LinearLayout loadingLayout;
  /**
   * True while a load-more page is in flight; isMultiSelect returns it and onPostExecute clears it
   * once the page is appended.
   */
  public boolean loadingMore = false;
  public FloatingActionButton voucherFilterButton;
  public ArrayList vendedorFilters;
  public String clienteCodigo;
  public String fechaDesde;
  public String fechaHasta;
  public boolean comprobanteFilterOn;
  public FloatingActionButton dateFilterButton;
  public FloatingActionButton vendedorButton;
  public boolean vendedorFilterOn;
  public boolean empresaFilterOn;
  public boolean clienteFilterOn;
  public FloatingActionButton empresaButton;
  public TextView clearFiltersText,clearLastText;
  public FloatingActionButton removeLastButton;
  public ArrayList clienteFilters;
  public FloatingActionButton clienteButton;
  public FloatingActionButton clearAllButton;
  /**
   * Sent as hastareg and added to offset after each parsed page.
   */
  public int pageSize;
  public boolean preventReload;
  public String requestUrl;
  public boolean vendedorNegated;
  /**
   * The Codes lists hold the entries each filter dialog offers. The Filters2 lists (estadoFilters
   * for state) hold the dialog's current selection as returned by StringViewUtils.setButtonTag.
   * The Filters lists (estadoFilters2 for state) hold the codes that fetchPickings sends.
   */
  public List <String> vendedorCodes;
  public ArrayList vendedorFilters2;
  /**
   * The Backup, BackupList and Selected lists keep the selection that applyFilter replaced, so
   * removeLastFilter can restore it.
   */
  public ArrayList vendedorBackup;
  public ArrayList clienteBackup;
  public ArrayList clienteBackupList;
  /**
   * Each map is filled from the response by HelperApp.parseCodeMap together with its Codes list,
   * and applyFilter looks the dialog selection up in it.
   */
  public HashMap<String, String> vendedorMap;
  public boolean empresaNegated;
  public List<String> empresaCodes;
  public ArrayList empresaFilters2;
  public ArrayList empresaFilters;
  public ArrayList empresaBackup;
  public ArrayList comprobanteSelected;
  public ArrayList clienteFilters2;
  public HashMap<String, String> empresaMap;
  public boolean comprobanteNegated;
  public List <String> comprobanteCodes;
  public ArrayList comprobanteFilters2;
  public ArrayList comprobanteFilters;
  public List <String> estadoCodes;
  public ArrayList empresaBackupList;
  public ArrayList comprobanteBackup;
  public int barcodeCode;
  public boolean estadoFilterOn;
  public ArrayList estadoFilters;
  public ArrayList vendedorSelected;
  public List <String> clienteCodes;
  public boolean clienteNegated;
  /**
   * Filter type of the dialog opened last: 2 voucher, 4 seller, 5 company, 6 client, 7 state.
   * applyFilter, clearFilters and removeLastFilter act on this type.
   */
  public int filterType;
  public HashMap<String, String> clienteMap;
  public HashMap<String, String> comprobanteMap;
  public HashMap <String,String> estadoMap;
  public FloatingActionButton estadoButton;
  public boolean estadoNegated;
  public ArrayList estadoBackup;
  public ArrayList estadoFilters2;
  public ArrayList estadoBackupList;
  /**
   * True only around clearFilters calls that must reset every filter rather than just the one in
   * filterType.
   */
  public boolean clearingAll;

  public InfiniteScrollController pagination;
  /**
   * Last detail request, kept so the wait dialog's cancel callback can cancel it.
   */
  public StringRequest request = null;
  public final MessageReceiver messageReceiver = new MessageReceiver();
  public final Handler searchHandler = new Handler();
  /**
   * Visibility flags for the client, company, state and seller buttons, in that order.
   * fetchPickings reassigns it on the worker thread before onPostExecute reads it.
   */
  public Integer[] flags;


  /**
   * Submitting runs the search at once through restartSearch, which ignores an empty query.
   */
  @Override
  public boolean onQueryTextSubmit(String query) {
    searchText = query;
    searchActive = true;
    restartSearch();
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    searchText = newText;
    Handler handler = searchHandler;
    // Removing every pending callback before posting restarts the four-second delay on each
    // keystroke, so only the runnable posted after the last change runs.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(new TourRunner(7,this), 4000);
    return true;
  }

  /**
   * Sets up the toolbar, floating buttons and list, resets every filter and sort field, and seeds
   * the default date filter. No data is loaded here; the first load starts in onCreateOptionsMenu.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!getResources().getBoolean(R.bool.isTablet)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    findViewById(R.id.bottom_navigation);
    findViewById(R.id.action_text_empresa);

    Intent intent = getIntent();
    // usuario must be present, because its permissions give empresaCodigo below and the adapter's
    // company code.
    usuario = (UsuarioModel) intent.getParcelableExtra("usuario");
    cliente = (ClienteModel) intent.getParcelableExtra("cliente");
    intent.getIntExtra("home", 0);
    toolbar7 = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar7);
    toolbar7.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
    toolbar7.setNavigationOnClickListener(new PickingToolbarClickListener(this, 3));

    // Empty strings mean no date range and no client. fetchPickings adds desde and hasta only when
    // both dates are non-empty.
    clienteCodigo = "";
    fechaDesde = "";
    fechaHasta = "";
    vendedorNegated = false;
    vendedorCodes = new ArrayList<>();
    vendedorFilters2 = new ArrayList<>();
    vendedorBackup = new ArrayList<>();
    vendedorSelected = new ArrayList<>();
    vendedorMap = new HashMap<>();
    empresaNegated = false;
    empresaCodes = new ArrayList<>();
    empresaFilters2 = new ArrayList<>();
    empresaBackup = new ArrayList<>();
    empresaBackupList = new ArrayList<>();
    empresaMap = new HashMap<>();
    comprobanteNegated = false;
    comprobanteCodes = new ArrayList<>();
    comprobanteFilters2 = new ArrayList<>();
    comprobanteBackup = new ArrayList<>();
    comprobanteSelected = new ArrayList<>();
    comprobanteMap = new HashMap<>();
    preventReload = false;
    totalCount = 0;
    searchText = "";
    activeFilterKeys = new ArrayList<>();
    pickings = new ArrayList<>();
    empresaCodigo = usuario.getPermisos().codigoempresa;
    // The default order is by date with dateSortReverse false, which fetchPickings sends as
    // fechadesc.
    voucherSortReverse = true;
    dateSortReverse = false;
    voucherSortActive = false;
    dateSortActive = true;
    comprobanteFilterOn = false;
    comprobanteNegated = false;
    vendedorNegated = false;
    empresaNegated = false;
    empresaFilters = new ArrayList<>();
    comprobanteFilters = new ArrayList<>();
    vendedorFilters = new ArrayList<>();
    clienteFilters = new ArrayList<>();
    estadoFilters2 = new ArrayList<>();
    empresaBackup = new ArrayList<>();
    comprobanteBackup = new ArrayList<>();
    empresaBackupList = new ArrayList<>();
    comprobanteFilters2 = new ArrayList<>();
    empresaFilters2 = new ArrayList<>();
    clienteNegated = false;
    clienteCodes = new ArrayList<>();
    clienteFilters2 = new ArrayList<>();
    clienteBackup = new ArrayList<>();
    clienteBackupList = new ArrayList<>();
    clienteMap = new HashMap<>();
    estadoNegated = false;
    estadoCodes = new ArrayList<>();
    estadoFilters = new ArrayList<>();
    estadoBackup = new ArrayList<>();
    estadoBackupList = new ArrayList<>();
    estadoMap = new HashMap<>();
    barcodeValue = "";
    filterType = 0;
    barcodeCode = 0;
    searchMode = false;

    bottomNavigation.setVisibility(View.GONE);

    empresaTextView.setVisibility(View.GONE);

    actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
    countText = (TextView) findViewById(R.id.estado);
    FloatingActionButton sort_importe= (FloatingActionButton) findViewById(R.id.sort_importe);
    sort_importe.setVisibility(View.GONE);
    FloatingActionButton sort_numeric= (FloatingActionButton) findViewById(R.id.sort_numeric);
    sort_numeric.setVisibility(View.GONE);
    sortVoucherButton = (FloatingActionButton) findViewById(R.id.sort_comprobante);
    sortDateButton = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
    sortDateButton.setLabelText("Ordenar por fecha");
    sortDateButton.setColorNormalResId(R.color.colorPrimary);
    sortDateButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
    clearAllButton = (FloatingActionButton) findViewById(R.id.filter4);
    dateFilterButton = (FloatingActionButton) findViewById(R.id.filter);
    voucherFilterButton = (FloatingActionButton) findViewById(R.id.filter3);
    vendedorButton = (FloatingActionButton) findViewById(R.id.filter8);
    empresaButton = (FloatingActionButton) findViewById(R.id.filter9);
    removeLastButton = (FloatingActionButton) findViewById(R.id.filter6);
    clienteButton = (FloatingActionButton) findViewById(R.id.filter5);
    estadoButton = (FloatingActionButton) findViewById(R.id.filter7);
    FloatingActionButton fab_filter_stock= (FloatingActionButton) findViewById(R.id.filter_stock);
    dateFilterButton.setLabelText("Filtrar por fecha");
    empresaButton.setLabelText("Filtrar por empresa");


    voucherFilterButton.setLabelText("Filtrar por comprobante");
    estadoButton.setLabelText("Filtrar por estado");
    clienteButton.setLabelText("Filtrar por cliente");
    fab_filter_stock.setVisibility(View.GONE);
    findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
    findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
    FloatingActionButton fab_sort_descrip= (FloatingActionButton) findViewById(R.id.sort_alphabeticDesc);
    fab_sort_descrip.setLabelVisibility(View.GONE);
    FloatingActionButton fab_sort_upc= (FloatingActionButton) findViewById(R.id.sort_numericDesc);
    fab_sort_upc.setLabelVisibility(View.GONE);

    sortVoucherButton.setVisibility(View.VISIBLE);

    voucherFilterButton.setVisibility(View.VISIBLE);

    removeLastButton.setVisibility(View.GONE);


    sortVoucherButton.setOnClickListener(this);
    sortDateButton.setOnClickListener(this);
    dateFilterButton.setOnClickListener(this);
    voucherFilterButton.setOnClickListener(this);
    clearAllButton.setOnClickListener(this);
    removeLastButton.setOnClickListener(this);
    empresaButton.setOnClickListener(this);
    estadoButton.setOnClickListener(this);
    clienteButton.setOnClickListener(this);

    // The seller button is offered only to superusers here; onOptionsItemSelected and
    // onPostExecute set its visibility again later.
    if (usuario.isSuperUser()) {
      vendedorButton.setVisibility(View.VISIBLE);
      vendedorButton.setOnClickListener(this);
    } else {
      vendedorButton.setVisibility(View.GONE);
      vendedorButton.setLabelVisibility(View.GONE);
    }

    // With a client passed in, every request carries that client's identifier as cliente.
    if (cliente != null) {
      clienteCodigo = cliente.getIdentificador();
    }

    actionMenu.setOnMenuToggleListener(new MenuToggleListener(this));

    clearFiltersText = findViewById(R.id.quitarfiltros);
    clearFiltersText.setOnClickListener(new PickingToolbarClickListener(this,0));
    clearLastText = findViewById(R.id.quitaultimo);
    clearLastText.setOnClickListener(new MultiClickListener(7,this));

    countText.setOnClickListener( new PickingToolbarClickListener(this,1));
    recyclerView = findViewById(R.id.reciclador);
    // The layout manager has to be set before InfiniteScrollController is built below, which
    // requires both it and the adapter.
    LinearLayoutManager layoutManager = adaptadores.UiHelpers.createLayoutManager(recyclerView, true, 1);
    recyclerView.setLayoutManager(layoutManager);

    if (pagination!=null)
      pagination.execute();

    loadingMore = false;
    // The adapter starts on an empty local list that shadows the field; the first PickingLoadTask
    // replaces the adapter.
    List<PickingPreviewModel> pickings = new ArrayList<>();
    adapter = new PickingPreviewAdapter(pickings, this, usuario.getPermisos().codigoempresa);
    recyclerView.setAdapter(adapter);

    final PickingPreparaciones.LoadMoreFactory factory = new PickingPreparaciones.LoadMoreFactory();
    RecyclerView recyclerView = this.recyclerView;

    // InfiniteScrollController is built only once the adapter and layout manager are in place; if
    // either is absent, this throws instead.
    if (recyclerView.getAdapter() == null) {
      throw new IllegalStateException("Adapter needs to be set!");
    } else if (recyclerView.getLayoutManager() == null) {
      throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
    } else {
      RecyclerView.LayoutManager recyclerLayoutManager = recyclerView.getLayoutManager();
      SpanCountProvider spanCountProvider = new SpanCountProvider(recyclerLayoutManager);
      this.pagination = new InfiniteScrollController(recyclerView, this, true, factory, spanCountProvider);
    }

    // The first request asks for rows from 0 with a page size of 20, dated from thirty days back
    // to one day ahead. Key "2" marks that range as an active filter, so it shows in the count
    // text and can be removed.
    this.offset = 0;
    this.pageSize = 20;
    String dateFormat = "yyyy-MM-dd HH:mm:ss";
    String currentDateTime = HelperApp.getCurrentDate(dateFormat);
    this.fechaDesde = HelperApp.addDays(-30, currentDateTime);
    this.fechaHasta = HelperApp.addDays(1, currentDateTime);
    this.activeFilterKeys.add("2");
    Toast.makeText(this, "Filtros Activos. Se muestran por defecto los comprobante de la última semana. Podrá quitar ese filtro y aplicar otros.", Toast.LENGTH_LONG).show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    optionsMenu = menu;
    getMenuInflater().inflate(R.menu.menu_picking_preview, menu);
    filterMenuItem = menu.findItem(R.id.action_filtro);
    // The list may load before the menu exists: the icon shows the filters then.
    filterMenuItem.setIcon(ContextCompat.getDrawable(this, activeFilterKeys.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
    menu.findItem(R.id.action_sinc).setVisible(true);
    MenuItem searchCodeItem = menu.findItem(R.id.action_search_code);
    searchView = (SearchView) searchCodeItem.getActionView();

    // The search box takes only numeric input; submitting goes to onQueryTextSubmit and typing
    // goes to onQueryTextChange.
    if (searchView != null) {
      searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
      // Change search icon
      ImageView searchViewIcon = (ImageView) searchView.findViewById(R.id.search_button);
      searchViewIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
      searchView.setOnSearchClickListener(new PickingToolbarClickListener(this, 2));
      searchView.setOnQueryTextListener(this);
      searchView.setOnCloseListener(new MenuToggleListener(this));
    }

    // The first load runs here, so the menu and filterMenuItem already exist when the task posts
    // its result and updateFilterUi sets the icon.
    new PickingPreparaciones.PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{INITIAL_MODE});

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      // Filter mode hides the toolbar items and the sort buttons, shows the filter buttons, and
      // hides each list filter whose options from the last response are empty.
      case R.id.action_filtro:
        searchMode = true;
        setToolbarItemsVisible(false);
        sortDateButton.setVisibility(View.GONE);
        sortDateButton.setLabelVisibility(View.GONE);
        sortVoucherButton.setVisibility(View.GONE);
        sortVoucherButton.setLabelVisibility(View.GONE);
        dateFilterButton.setVisibility(View.VISIBLE);
        dateFilterButton.setLabelVisibility(View.VISIBLE);
        voucherFilterButton.setVisibility(View.VISIBLE);
        voucherFilterButton.setLabelVisibility(View.VISIBLE);

        clearAllButton.setVisibility(View.VISIBLE);
        clearAllButton.setLabelVisibility(View.VISIBLE);
        removeLastButton.setVisibility(View.VISIBLE);
        removeLastButton.setLabelVisibility(View.VISIBLE);


        // The seller filter needs both superuser rights and seller codes from a response.
        if (vendedorCodes.size() > 0 && usuario.isSuperUser()) {
          vendedorButton.setVisibility(View.VISIBLE);
          vendedorButton.setLabelVisibility(View.VISIBLE);
        } else {
          vendedorButton.setVisibility(View.GONE);
          vendedorButton.setLabelVisibility(View.GONE);
        }
        if (comprobanteMap.size() == 0) {
          voucherFilterButton.setVisibility(View.GONE);
          voucherFilterButton.setLabelVisibility(View.GONE);
        } else {
          voucherFilterButton.setVisibility(View.VISIBLE);
          voucherFilterButton.setLabelVisibility(View.VISIBLE);
        }
        if (empresaMap.size() == 0) {
          empresaButton.setVisibility(View.GONE);
          empresaButton.setLabelVisibility(View.GONE);
        } else {
          empresaButton.setVisibility(View.VISIBLE);
          empresaButton.setLabelVisibility(View.VISIBLE);
        }
        if (estadoCodes.size() > 0) {
          estadoButton.setVisibility(View.VISIBLE);
          estadoButton.setLabelVisibility(View.VISIBLE);
        } else {
          estadoButton.setVisibility(View.GONE);
          estadoButton.setLabelVisibility(View.GONE);
        }
        if (clienteCodes.size() > 0) {
          clienteButton.setVisibility(View.VISIBLE);
          clienteButton.setLabelVisibility(View.VISIBLE);
        } else {
          clienteButton.setVisibility(View.GONE);
          clienteButton.setLabelVisibility(View.GONE);
        }
        actionMenu.setVisibility(View.VISIBLE);
        actionMenu.open(true);
        break;

      // Sort mode shows only the two sort buttons and hides every filter button.
      case R.id.action_sort:
        searchMode = false;
        setToolbarItemsVisible(false);
        actionMenu.setVisibility(View.VISIBLE);
        actionMenu.open(true);
        sortDateButton.setVisibility(View.VISIBLE);
        sortDateButton.setLabelVisibility(View.VISIBLE);
        sortVoucherButton.setVisibility(View.VISIBLE);
        sortVoucherButton.setLabelVisibility(View.VISIBLE);
        voucherFilterButton.setVisibility(View.GONE);
        voucherFilterButton.setLabelVisibility(View.GONE);
        dateFilterButton.setVisibility(View.GONE);
        dateFilterButton.setLabelVisibility(View.GONE);
        vendedorButton.setVisibility(View.GONE);
        vendedorButton.setLabelVisibility(View.GONE);
        empresaButton.setVisibility(View.GONE);
        empresaButton.setLabelVisibility(View.GONE);
        clienteButton.setVisibility(View.GONE);
        clienteButton.setLabelVisibility(View.GONE);
        estadoButton.setVisibility(View.GONE);
        estadoButton.setLabelVisibility(View.GONE);

        clearAllButton.setVisibility(View.GONE);
        clearAllButton.setLabelVisibility(View.GONE);
        removeLastButton.setVisibility(View.GONE);
        removeLastButton.setLabelVisibility(View.GONE);
        break;

      // Sync needs a connection. It restarts paging and reloads as mode 0, so an empty result
      // shows the warning dialog.
      case com.gartevik.glisergo.R.id.action_sinc:
       if (HelperApp.isOnline(this, true)) {
          offset= 0;
          pageSize= 20;
          new PickingPreparaciones.PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{INITIAL_MODE});
        } else Toast.makeText(PickingPreparaciones.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        break;
     }
    // Every case falls through to the base handler, whose result is returned.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // The receiver is registered only between onResume and onPause, so it gets no broadcasts while
    // the screen is paused.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    IntentFilter localReceiverFilter = new IntentFilter("devoluciones pendientes");
    LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, localReceiverFilter);
  }



  /**
   * Handles the local "devoluciones pendientes" broadcast registered in onResume.
   */
  public final class MessageReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // An optional non-empty "msj" extra is shown in a dialog before the reload.
    if (intent.hasExtra("msj")) {
      String message = intent.getStringExtra("msj");
      if (!message.equals(""))
        HelperApp.createMessageDialog(PickingPreparaciones.this, message, "Confirmar", "").show();
    }
    // Reloads the list from the first page in the background, as a change of sort does.
    offset = 0;
    pageSize = 20;
    new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
  }
}


  @Override
  public void onClick(View v) {
    // Closing the menu first means every button press collapses it before its action runs.
    actionMenu.close(true);
    switch (v.getId()) {

      // Date sort and voucher sort are exclusive: pressing one clears the other's active flag and
      // recolors both buttons.
      case R.id.sort_alphabetic:
        dateSortActive = true;
        voucherSortActive = false;
        sortVoucherButton.setImageResource(R.mipmap.sort_alphabetic);
        sortVoucherButton.setColorNormalResId(R.color.colorAccent);
        sortDateButton.setColorNormalResId(R.color.colorPrimary);
        // The icon reflects the direction flag before this press. The flag is toggled before the
        // task, which reads it, is queued.
        if (dateSortReverse) {
          sortDateButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
        } else
          sortDateButton.setImageResource(R.mipmap.sort_alphabetic);
        offset = 0;
        pageSize = 20;
        // From the default false, the first press sets it true and fetchPickings sends fechaasc;
        // the next press sends fechadesc again.
        dateSortReverse = !dateSortReverse;
        new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

        break;

      case R.id.sort_comprobante:
        dateSortActive = false;
        voucherSortActive = true;
        sortDateButton.setImageResource(R.mipmap.sort_alphabetic);
        sortDateButton.setColorNormalResId(R.color.colorAccent);
        sortVoucherButton.setColorNormalResId(R.color.colorPrimary);
        if (voucherSortReverse) {
          sortVoucherButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
        } else
          sortVoucherButton.setImageResource(R.mipmap.sort_alphabetic);
        offset = 0;
        pageSize = 20;
        // voucherSortReverse starts true, so the first press sets it false and fetchPickings sends
        // nombredesc; the next press sends nombreasc.
        voucherSortReverse = !voucherSortReverse;
        new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

        break;

      // Each list filter sets filterType before showing its dialog, because applyFilter and
      // clearFilters read it when the dialog answers. The dialog gets this type's option codes, a
      // copy of the current selection and the negation flag.
      case R.id.filter3:
        filterType = 2;
        FilterListDialogFragment dialog = new FilterListDialogFragment();
        dialog.setup(Gravity.BOTTOM, "Filtros por Comprobantes", this, comprobanteCodes, new ArrayList<>(comprobanteFilters2), comprobanteNegated);
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "Filtros por Comprobantes");
        break;

      case R.id.filter6:
          removeLastFilter();
        break;

      // clearingAll makes clearFilters reset every filter. It is set back right after, since
      // clearFilters reads it only while the call runs.
      case R.id.filter4:
        clearingAll = true;
          clearFilters();
        clearingAll = false;
        break;

      // The date filter lists five range choices. FechaFilterClickListener gets 0 for a list item
      // and 1 for QUITAR FILTRO, and SALIR uses DialogActionListener.
      case R.id.filter:
        final CharSequence[] items = {
                getString(R.string.dialog_opcion_fecha_hoy),
                getString(R.string.dialog_opcion_fecha_semana),
                getString(R.string.dialog_opcion_fecha_mes),
              getString(R.string.dialog_opcion_fecha_dias),
                getString(R.string.dialog_opcion_fecha_personalizado)
        };
          final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PickingPreparaciones.this, R.style.AppTheme));

        AlertDialog dialog0 = builder.setTitle("FILTRO DE FECHAS").setItems(items, new FechaFilterClickListener(this,0)).
              setCancelable(false).setPositiveButton("SALIR", new DialogActionListener(12))
              .setNeutralButton("QUITAR FILTRO", new FechaFilterClickListener(this,1)).create();
        dialog0.setOnShowListener(new DialogShowListener(dialog0));
        dialog0.show();

        break;

      case R.id.filter8:
        filterType = 4;
        FilterListDialogFragment dialog1 = new FilterListDialogFragment();
        dialog1.setup(Gravity.BOTTOM, "Filtros por Vendedores", this, vendedorCodes, new ArrayList<>(vendedorFilters2), vendedorNegated);
        dialog1.setCancelable(false);
        dialog1.show(getFragmentManager(), "Filtros por Vendedores");
        break;


      case R.id.filter9:
        filterType = 5;
        FilterListDialogFragment dialog2 = new FilterListDialogFragment();
        dialog2.setup(Gravity.BOTTOM, "Filtros por Empresas", this, empresaCodes, new ArrayList<>(empresaFilters2), empresaNegated);
        dialog2.setCancelable(false);
        dialog2.show(getFragmentManager(), "Filtros por Empresas");
        break;

      case R.id.filter7:
        filterType=7;
        FilterListDialogFragment dialog3 = new FilterListDialogFragment();
        dialog3.setup(Gravity.BOTTOM,"Filtros por Estados",this,estadoCodes,new ArrayList<>(estadoFilters),estadoNegated);
        dialog3.setCancelable(false);
        dialog3.show(getFragmentManager(),"Filtros por Estados");
        break;

      case R.id.filter5:
        filterType = 6;
        FilterListDialogFragment dialog4 = new FilterListDialogFragment();
        dialog4.setup(Gravity.BOTTOM, "Filtros por Clientes", this, clienteCodes, new ArrayList<>(clienteFilters2), clienteNegated);
        dialog4.setCancelable(false);
        dialog4.show(getFragmentManager(), "Filtros por Clientes");
        break;


    }

  }


/**
 * Resets either every filter (when clearingAll is set) or only the list filter named by
 * filterType, then drops the voucher sort and reloads from the first page as mode 0.
 */
public final void clearFilters() {
  actionMenu.close(true);
  // With a non-empty query, the first setIconified(true) only clears the text and the second
  // collapses the view, so both calls are needed.
  if (!searchView.isIconified()) {
    searchView.setIconified(true);
    searchView.setIconified(true);
  }

  // Clearing all empties activeFilterKeys and blanks fechaHasta. fechaDesde is kept, but
  // fetchPickings sends dates only as a pair, so no range is sent.
  if (clearingAll) {
    activeFilterKeys.clear();
    comprobanteFilterOn = false;
    voucherFilterButton.setColorNormalResId(R.color.colorAccent);
    comprobanteFilters2 = StringViewUtils.setButtonTag(0, voucherFilterButton);
    comprobanteNegated = false;
    vendedorFilterOn = false;
    vendedorButton.setColorNormalResId(R.color.colorAccent);
    vendedorFilters2 = StringViewUtils.setButtonTag(0, vendedorButton);
    vendedorNegated = false;
    empresaFilterOn = false;
    empresaButton.setColorNormalResId(R.color.colorAccent);
    empresaFilters2 = StringViewUtils.setButtonTag(0, empresaButton);
    empresaNegated = false;
    clienteFilterOn = false;
    clienteButton.setColorNormalResId(R.color.colorAccent);
    clienteFilters2 = StringViewUtils.setButtonTag(0, clienteButton);
    clienteNegated = false;
    estadoFilterOn = false;
    estadoButton.setColorNormalResId(R.color.colorAccent);
    estadoFilters = StringViewUtils.setButtonTag(0, estadoButton);
    estadoNegated = false;
    fechaHasta = "";
    clearLastText.setVisibility(View.GONE);
  }else {
    // Only one list filter is reset. Key "1" is removed only when no other list filter is still
    // on; with voucher and seller filters both on, clearing the voucher one keeps "1".
    switch (filterType) {
      case 2:
        comprobanteFilterOn = false;
        voucherFilterButton.setColorNormalResId(R.color.colorAccent);
        comprobanteFilters2 = StringViewUtils.setButtonTag(0, voucherFilterButton);
        comprobanteNegated = false;
        if (!vendedorFilterOn && !empresaFilterOn && !clienteFilterOn && !estadoFilterOn) {
          activeFilterKeys.remove("1");
        }
        break;
      case 4:
        vendedorFilterOn = false;
        vendedorButton.setColorNormalResId(R.color.colorAccent);
        vendedorFilters2 = StringViewUtils.setButtonTag(0, vendedorButton);
        vendedorNegated = false;
        if (!comprobanteFilterOn && !empresaFilterOn && !clienteFilterOn && !estadoFilterOn) {
          activeFilterKeys.remove("1");
        }
        break;
      case 5:
        empresaFilterOn = false;
        empresaButton.setColorNormalResId(R.color.colorAccent);
        empresaFilters2 = StringViewUtils.setButtonTag(0, empresaButton);
        empresaNegated = false;
        if (!comprobanteFilterOn && !vendedorFilterOn && !clienteFilterOn && !estadoFilterOn) {
          activeFilterKeys.remove("1");
        }
        break;
      case 6:
        clienteFilterOn = false;
        clienteButton.setColorNormalResId(R.color.colorAccent);
        clienteFilters2 = StringViewUtils.setButtonTag(0, clienteButton);
        clienteNegated = false;
        if (!comprobanteFilterOn && !vendedorFilterOn && !empresaFilterOn && !estadoFilterOn) {
          activeFilterKeys.remove("1");
        }
        break;
      case 7:
        estadoFilterOn=false;
        estadoButton.setColorNormalResId(R.color.colorAccent);
        estadoFilters = StringViewUtils.setButtonTag(0, estadoButton);
        estadoNegated=false;
        if(!comprobanteFilterOn && !vendedorFilterOn && !empresaFilterOn && !clienteFilterOn){
          activeFilterKeys.remove("1");
        }
        break;
      default:
        break;


    }
  }
  // dateSortActive is left as it is. The order then becomes the date sort if it is active,
  // otherwise the default fechadesc.
  offset = 0;
  totalCount = 0;
  voucherSortActive = false;
  voucherSortReverse = false;
  sortDateButton.setColorNormalResId(R.color.colorAccent);
  sortVoucherButton.setColorNormalResId(R.color.colorAccent);
  sortDateButton.setImageResource(R.mipmap.sort_alphabetic);
  sortVoucherButton.setImageResource(R.mipmap.sort_alphabetic);
  new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
}

/**
 * Undoes the filter kind whose key is last in activeFilterKeys, or clears everything when no key
 * is left.
 */
public final void removeLastFilter() {
        offset = 0;
        totalCount = 0;
        if (activeFilterKeys.size() > 0) {
          justRemovedFilter = true;
          // The key read from the end of activeFilterKeys picks what to undo: "0" search, "1" list
          // filter, "2" date range.
          String lastKey = (String) adaptadores.UiHelpers.getFromEnd(activeFilterKeys, 1);
          switch (lastKey) {
            // For a search, the key and the text are dropped and the list reloads as mode 1.
            case "0":
              activeFilterKeys.remove("0");
              updateFilterUi();
              searchText = "";
              offset = 0;
              totalCount = 0;
              new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
              break;
            // For a list filter, the selection that applyFilter saved for filterType is restored.
            // An empty backup means there was no earlier selection, so that filter is cleared
            // through clearFilters instead. Key "1" stays unless clearFilters removes it.
            case "1":
              switch (filterType) {
                case 2:
                  comprobanteFilters2 = new ArrayList<>(comprobanteBackup);
                  comprobanteFilters = new ArrayList<>(comprobanteSelected);
                  if (comprobanteBackup.size() == 0) {
                    clearFilters();
                    comprobanteFilterOn = false;
                  } else {
                    offset = 0;
                    totalCount = 0;
                    new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                  }
                  break;
                case 4:
                  vendedorFilters2 = new ArrayList<>(vendedorBackup);
                  vendedorFilters = new ArrayList<>(vendedorSelected);
                  if (vendedorBackup.size() == 0) {
                    clearFilters();
                    vendedorFilterOn = false;
                  } else {
                    offset = 0;
                    totalCount = 0;
                    new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                  }
                  break;
                case 5:
                  empresaFilters2 = new ArrayList<>(empresaBackup);
                  empresaFilters = new ArrayList<>(empresaBackupList);
                  if (empresaBackup.size() == 0) {
                    clearFilters();
                    empresaFilterOn = false;
                  } else {
                    offset = 0;
                    totalCount = 0;
                    new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                  }
                  break;
                case 6:
                  clienteFilters2 = new ArrayList<>(clienteBackup);
                  clienteFilters = new ArrayList<>(clienteBackupList);
                  if (clienteBackup.size() == 0) {
                    clearFilters();
                    clienteFilterOn = false;
                  } else {
                    offset = 0;
                    totalCount = 0;
                    new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                  }
                  break;
                case 7:
                  estadoFilters = new ArrayList<>(estadoBackup);
                  estadoFilters2 = new ArrayList<>(estadoBackupList);
                  if (estadoBackup.size() == 0) {
                    clearFilters();
                    estadoFilterOn = false;
                  } else {
                    offset = 0;
                    totalCount = 0;
                    new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                  }
                  break;
                default:
                  break;
              }
              break;
            // For a date range, both dates are blanked, so fetchPickings sends no desde or hasta.
            case "2":
              activeFilterKeys.remove("2");
              fechaHasta = "";
              fechaDesde = "";
              offset = 0;
              totalCount = 0;
              new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
              break;
            default:
              break;
          }
        } else {
          // With no keys left, this acts like the clear-all button.
          clearingAll = true;
          clearFilters();
          clearingAll = false;
        }
    }

/**
 * Drops only the text search and reloads as mode 1; the other filters stay.
 */
public final void clearSearch() {
  activeFilterKeys.remove("0");
  offset = 0;
  totalCount = 0;
  searchText = "";
  new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
}

/**
 * Shows or hides the five toolbar actions and the back icon together. Before the menu exists
 * optionsMenu is null; the resulting exception is caught and logged.
 */
public final void setToolbarItemsVisible(boolean visible) {
  try {
    optionsMenu.findItem(com.gartevik.glisergo.R.id.action_search_code).setVisible(visible);
    optionsMenu.findItem(com.gartevik.glisergo.R.id.action_filtro).setVisible(visible);
    optionsMenu.findItem(com.gartevik.glisergo.R.id.action_sort).setVisible(visible);
    optionsMenu.findItem(com.gartevik.glisergo.R.id.action_barcode).setVisible(visible);
    optionsMenu.findItem(com.gartevik.glisergo.R.id.action_sinc).setVisible(visible);
    if (visible) {
      toolbar7.setNavigationIcon(com.gartevik.glisergo.R.mipmap.ic_arrow_back_white_24dp);

    } else
      toolbar7.setNavigationIcon(null);
  } catch (Exception ex) {
    Log.e("consultacomprobantes", "no se pudo ocultar los iconos");
  }
}


/**
 * Adds key "0" once and reloads the first page as mode 1. An empty searchText does nothing, so
 * emptying the box does not lift the search; clearSearch and removeLastFilter do.
 */
public final void restartSearch() {
  if (!searchText.equals("")) {
    if (!activeFilterKeys.contains("0"))
      activeFilterKeys.add("0");
    offset = 0;
    pageSize = 20;
    totalCount = 0;
    new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
    preventReload = false;
  }
}

  /**
   * The first two entries are dates in dd/MM/yyyy and are stored as yyyy-MM-dd. fetchPickings
   * sends them unchanged because they hold no space. Key "2" is added once; totalCount is not
   * reset here.
   */
  @Override
  public void onFilterApplied(ArrayList<Object> selectedCodes, boolean matchAll) {
    String fechaDesde = selectedCodes.get(0).toString();
    String fechaHasta = selectedCodes.get(1).toString();

    this.fechaDesde = HelperApp.convertDate(fechaDesde, "dd/MM/yyyy", "yyyy-MM-dd");
    this.fechaHasta = HelperApp.convertDate(fechaHasta, "dd/MM/yyyy", "yyyy-MM-dd");

    if (!activeFilterKeys.contains("2"))
      activeFilterKeys.add("2");
    offset = 0;
    new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

  }

  /**
   * Applies a list dialog's selection to the type in filterType. Several backup lists are emptied
   * first, then the type's old selection is copied into its own backups, so removeLastFilter can
   * restore only the latest application.
   */
  public final void applyFilter(List<String> codes, boolean negated) {
    if (!activeFilterKeys.contains("1"))
      activeFilterKeys.add("1");
    empresaBackup.clear();comprobanteBackup.clear();vendedorBackup.clear();empresaBackupList.clear();vendedorSelected.clear();comprobanteSelected.clear();clienteBackupList.clear();estadoBackupList.clear();
    switch (filterType) {
      case 2:
        comprobanteBackup = new ArrayList<>(comprobanteFilters2);
        comprobanteSelected = new ArrayList<>(comprobanteFilters);
        comprobanteFilterOn = true;
         voucherFilterButton.setColorNormalResId(R.color.colorPrimary);
         comprobanteFilters2 = StringViewUtils.setButtonTag(1, voucherFilterButton, codes);
        // The selected entries are looked up in comprobanteMap to get the codes fetchPickings
        // sends. negated is stored and passed back to the dialog the next time it opens.
        comprobanteNegated = negated; comprobanteFilters = HelperApp.getKeysForValues(codes, comprobanteMap);

        break;
      case 4:
        vendedorBackup = new ArrayList<>(vendedorFilters2);
        vendedorSelected = new ArrayList<>(vendedorFilters);
         vendedorFilterOn = true;
        vendedorButton.setColorNormalResId(R.color.colorPrimary);
        vendedorFilters2 = StringViewUtils.setButtonTag(1, vendedorButton, codes);
        vendedorNegated = negated;
        vendedorFilters = HelperApp.getKeysForValues(codes, vendedorMap);
        break;
      case 5:
        empresaBackup = new ArrayList<>(empresaFilters2);
        empresaBackupList = new ArrayList<>(empresaFilters);
        empresaFilterOn = true;
        empresaButton.setColorNormalResId(R.color.colorPrimary);
        empresaFilters2 = StringViewUtils.setButtonTag(1, empresaButton, codes);
        empresaNegated = negated;
        empresaFilters = HelperApp.getKeysForValues(codes, empresaMap);

        break;
      case 6:
        clienteBackup = new ArrayList<>(clienteFilters2);
        clienteBackupList = new ArrayList<>(clienteFilters);
        clienteFilterOn = true;
        clienteButton.setColorNormalResId(R.color.colorPrimary);
        clienteFilters2 = StringViewUtils.setButtonTag(1, clienteButton, codes);
        clienteNegated = negated;
        clienteFilters = HelperApp.getKeysForValues(codes, clienteMap);
        break;
      // For state the roles are swapped: estadoFilters keeps the dialog selection and
      // estadoFilters2 keeps the codes that are sent.
      case 7:
        estadoBackup = new ArrayList<>(estadoFilters);
        estadoBackupList = new ArrayList<>(estadoFilters2);
        estadoFilterOn = true;
        estadoButton.setColorNormalResId(R.color.colorPrimary);
        estadoFilters = StringViewUtils.setButtonTag(1, estadoButton, codes);
        estadoNegated = negated;
        estadoFilters2 = HelperApp.getKeysForValues(codes, estadoMap);
        break;

      default:
        break;
    }

    offset = 0;
    totalCount = 0;
    new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

  }

  /**
   * Removes the date range entirely, whatever the argument, and reloads from row 0 as mode 1.
   */
  @Override
  public void onFilterCancelled(boolean fecha) {
    activeFilterKeys.remove("2");
    fechaDesde = "";
    fechaHasta = "";
    offset = 0;
    new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
  }

  /**
   * True once every row the server counted is loaded. totalCount 45 with 40 rows loaded gives
   * false, and with 45 loaded gives true. A totalCount of 0 always gives true.
   */
  @Override
  public boolean isSelectionActive() {
    return totalCount <= adapter.getItemCount();
  }

  /**
   * Shows the loading footer only when the server counted more than one page of 20 rows and the
   * footer has been created. Returns whether a load-more is in flight.
   */
  @Override
  public synchronized boolean isMultiSelect() {
    if (totalCount > 20 && loadingLayout !=null)
      loadingLayout.setVisibility(View.VISIBLE);
    else if (loadingLayout !=null)
      loadingLayout.setVisibility(View.GONE);
    return loadingMore;
  }

  /**
   * Starts a load-more (mode -1) only when there is more than one page and loadMode is not -1.
   * loadingMore is set first so that isMultiSelect reports the page as in flight.
   */
  @Override
  public void onSelectionChanged() {
    if (totalCount > 20 && loadMode != -1) {
      loadingMore = true;
      new PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{-1});
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // This runs once per gesture, before any child view gets the event.
    if (ev.getAction()== MotionEvent.ACTION_DOWN)
    {
      actionMenu.close(true);
    }
    return super.dispatchTouchEvent(ev);
  }
  /**
   * Opens the home screen for this user's screen type.
   */
  @Override
  public void goHome() {
    HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
  }


  /**
   * Builds the footer row shown while paging and keeps its progress layout in loadingLayout for
   * isMultiSelect.
   */
  public final class LoadMoreFactory implements LoadMoreAdapterFactory {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
      View view = UiHelpers.inflateLayoutAttach(parent, com.gartevik.glisergo.R.layout.loading_more_recyclerview, parent, false);
      PickingPreparaciones.this.loadingLayout = (LinearLayout) view.findViewById(com.gartevik.glisergo.R.id.circularprogressli);
      return new PickingPreparaciones.LoadingHolder(view);
    }

    /**
     * The footer holds no data, so binding does nothing.
     */
    @Override
    public void onBindViewHolder() {
    }
  }

  /**
   * Plain holder for the footer view.
   */
  public static final class LoadingHolder extends RecyclerView.ViewHolder {
    public LoadingHolder(View itemView) {
      super(itemView);
    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // Request code 3 returns a scanned code in the "code" extra. Request code 1 only triggers a
      // reload. Both use mode 0, from the first page.
      if (requestCode == 3 && data != null) {   // input code
        barcodeValue = data.getStringExtra("code");
        offset = 0;
        new PickingPreparaciones.PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{INITIAL_MODE});
      } else if (requestCode == 1) {
        offset = 0;
        new PickingPreparaciones.PickingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{INITIAL_MODE});
      }
    }
  }

  /**
   * Replaces the adapter with one over a copy of pickings, so later appends must update both the
   * adapter's list and the field, as load-more does. In onPostExecute, updateFilterUi runs right
   * after and rewrites the count and the clear text when filters are active.
   */
  public final void refreshAdapter() {
    adapter = new PickingPreviewAdapter(new ArrayList<>(pickings), this, usuario.getPermisos().codigoempresa);
    recyclerView.setAdapter(adapter);
    UiHelpers.appendToView(new StringBuilder().append(totalCount), (totalCount==1 ? " Item" : " Items"), countText);
    clearFiltersText.setVisibility(View.GONE);
    loadMode = 0;
  }

  /**
   * Runs one fetch: the progress dialog opens on the UI thread, fetchPickings runs on a pool
   * thread, and onPostExecute applies the result by mode. Tasks go to THREAD_POOL_EXECUTOR, so
   * several can run at once over the activity's fields.
   */
  public final class PickingLoadTask extends AsyncTask {
    public ProgressWaitDialog progressDialog;

    @Override
    public Object doInBackground(Object[] objects) {
      // The first parameter is the mode. It is returned with the rows as [mode, rows], so
      // onPostExecute knows how to apply them.
      Integer[] modes = (Integer[]) objects;
      ArrayList<Object> result = new ArrayList<>();
      result.add(modes[0]);
      boolean loadMore = modes[0].intValue() == -1;
      result.add(fetchPickings(loadMore));

      // Clearing the scanned code after one request keeps later pages and reloads from being
      // filtered by it.
      barcodeValue = "";
      return result;
    }


    @Override
    public void onPreExecute() {
        progressDialog = new ProgressWaitDialog(PickingPreparaciones.this, getString(R.string.obteniendo_informacion), true);
        progressDialog.show();
    }

    @Override
    public void onPostExecute(Object o) {
      List<Object> output = (List<Object>) o;
      // Modes 0 and 1 both replace the field lists and the adapter; -1 appends to them.
      switch ((int) output.get(0)) {
        case 0: //initial mode
          pickings = (List<PickingPreviewModel>)output.get(1);
          allPickings = new ArrayList<>((List<PickingPreviewModel>)output.get(1));
          refreshAdapter();
          updateFilterUi();

          // Only mode 0 warns when the result is empty.
          if (pickings.size() <= 0) {
            AlertDialog.Builder builderA = new AlertDialog.Builder(PickingPreparaciones.this, android.R.style.Theme_Material_Light_Dialog_Alert);

            builderA.setCustomTitle(HelperApp.createDialogTitle(PickingPreparaciones.this, getString(R.string.dialog_pago_tit), false, false));
            builderA.setIcon(R.mipmap.ic_warning_black_24dp);
            builderA.setMessage("No existen items para mostrar");
            builderA.setCancelable(false);
            builderA.setPositiveButton("De acuerdo", new DialogActionListener(13));
            AlertDialog alertA = builderA.create();
            alertA.show();
          }
          break;

        case 1: //reload
          pickings = (List<PickingPreviewModel>)output.get(1);
          allPickings = new ArrayList<>((List<PickingPreviewModel>)output.get(1));
          refreshAdapter();
          updateFilterUi();
          break;

        // With 20 rows shown and 20 new ones, the new rows are inserted at positions 20 to 39. The
        // field lists get the same rows, so a later refreshAdapter keeps them.
        case -1: //load more
          List<PickingPreviewModel> newPickings = (List<PickingPreviewModel>)output.get(1);
          PickingPreviewAdapter adapter = PickingPreparaciones.this.adapter;
          int nextStartPos = adapter.pickings.size();
          adapter.pickings.addAll(newPickings);
          adapter.notifyItemRangeInserted(nextStartPos, newPickings.size());
          updateFilterUi();
          pickings.addAll(newPickings);
          allPickings.addAll(newPickings);
          loadingMore = false;
          break;
      }

      // The four slots of flags decide whether the client, company, state and seller buttons are
      // visible after each load, overriding what onCreate set.
      if (flags[0] == 1) {
        clienteButton.setVisibility(View.VISIBLE);
        clienteButton.setLabelVisibility(View.VISIBLE);
      } else {
        clienteButton.setVisibility(View.GONE);
        clienteButton.setLabelVisibility(View.GONE);
      }
      if (flags[1] == 1) {
        empresaButton.setVisibility(View.VISIBLE);
        empresaButton.setLabelVisibility(View.VISIBLE);
      } else {
        empresaButton.setVisibility(View.GONE);
        empresaButton.setLabelVisibility(View.GONE);
      }
      if (flags[2] == 1) {
        estadoButton.setVisibility(View.VISIBLE);
        estadoButton.setLabelVisibility(View.VISIBLE);
      } else {
        estadoButton.setVisibility(View.GONE);
        estadoButton.setLabelVisibility(View.GONE);
      }
      if (flags[3] == 1) {
        vendedorButton.setVisibility(View.VISIBLE);
        vendedorButton.setLabelVisibility(View.VISIBLE);
      } else {
        vendedorButton.setVisibility(View.GONE);
        vendedorButton.setLabelVisibility(View.GONE);
      }
      // The dialog is dismissed last, after the list and buttons are updated.
      progressDialog.dismiss();
    }
  }

  /**
   * Rewrites the count text, menu button color, filter icon and clear texts from activeFilterKeys
   * and totalCount. For example, totalCount 1 with a filter active gives "1 Item | Filtros
   * Activos".
   */
  public final void updateFilterUi() {
    if (activeFilterKeys.size() > 0) {
      actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
      StringViewUtils.appendToView(new StringBuilder().append(totalCount), totalCount != 1 ? " Items" : " Item", " | Filtros Activos", countText);
      clearFiltersText.setVisibility(View.VISIBLE);
      // filterMenuItem is null until onCreateOptionsMenu runs.
      if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
    } else {
      actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
      UiHelpers.appendToView(new StringBuilder().append(totalCount), totalCount != 1 ? " Items" : " Item", countText);
      clearFiltersText.setVisibility(View.GONE);
      if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
    }

    // The remove-last text shows only while the clear-filters text is shown and no filter was just
    // removed. The flag is consumed here.
    if (justRemovedFilter || clearFiltersText.getVisibility() == View.GONE) {
      clearLastText.setVisibility(View.GONE);
    }else
      clearLastText.setVisibility(View.VISIBLE);
          justRemovedFilter = false;

    HelperApp.styleStatusText(this, countText);
  }

  /**
   * Builds the query for one page and posts it. Runs on the PickingLoadTask worker thread. reset
   * is true only for load-more. In that case
   * the existing code lists are passed to buildFilterOptions. Otherwise each list starts empty and
   * is rebuilt from this response. Returns an empty list when the response is empty or any of the
   * six JSON arrays is missing. In that case totalCount and offset keep their previous values.
   */
  public final ArrayList fetchPickings(boolean reset) {
    ArrayList<PickingPreviewModel> pickings = new ArrayList<>();
    Context context = getApplicationContext();
    String serverUrl;
    // The server base URL comes from column 3 of the SERVER row in the local database; with no
    // row, the base is empty.
    try {
      Cursor cursor = AppDatabase.getInstance(context).getAppMaster("SERVER");
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        serverUrl = cursor.getString(3);
      } else {
        serverUrl = "";
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      serverUrl = "ocupado";
    }
    // With no filter keys, offset 20 and pageSize 20, this gives
    // "...&inicio=1&desdereg=20&hastareg=20&empresasel=" followed by the company code. inicio is 1
    // only when activeFilterKeys is empty.
    this.requestUrl = StringViewUtils.buildTriple("?authorization=", HelperApp.getAuthorization(getApplicationContext()), "&idusuario=").append(usuario.getIdUsuario()).append("&inicio=").append(activeFilterKeys.size() ==0 ? 1 : 0).append("&desdereg=").append(offset).append("&hastareg=").append(pageSize).append("&empresasel=").append(empresaCodigo).append(cliente != null ? "&cliente=" + clienteCodigo : "").toString();
    // Dates go out only as a pair. A value containing a space is handed with that space to
    // AppUtils.appendSubstringBefore; a value without one, such as those from onFilterApplied, is
    // appended whole.
    if (!this.fechaDesde.equals("") && !this.fechaHasta.equals("")) {
      if (this.fechaDesde.contains(" ")) {
        StringBuilder builder = new StringBuilder().append(this.requestUrl).append("&desde=");
        this.requestUrl = AppUtils.appendSubstringBefore(fechaDesde, " ", 0, builder);
      } else {
        this.requestUrl = this.requestUrl + "&desde=" + this.fechaDesde;
      }

      if (this.fechaHasta.contains(" ")) {
        StringBuilder builder = new StringBuilder().append(this.requestUrl).append("&hasta=");
        this.requestUrl = AppUtils.appendSubstringBefore(fechaHasta, " ", 0, builder);
      } else {
        this.requestUrl = this.requestUrl + "&hasta=" + this.fechaHasta;
      }
    }

    if (!barcodeValue.equals(""))
      this.requestUrl = this.requestUrl + "&codebar=" + this.barcodeValue;
    // Voucher order is checked first and date order second, so if both flags were set the date
    // order would win. With neither set, fechadesc is sent.
    String orden = "fechadesc";
    if (voucherSortActive) {
      if (voucherSortReverse) {
        orden = "nombreasc";
      } else {
        orden = "nombredesc";
      }
    }
    if (dateSortActive) {
      if (dateSortReverse) {
        orden = "fechaasc";
      } else {
        orden = "fechadesc";
      }
    }

    this.requestUrl = UiHelpers.appendThree(new StringBuilder(), this.requestUrl, "&orden=", orden);

    // Each key adds its parameters in the order the keys were added. Key "2" adds nothing here,
    // because the dates were added above.
    for (String filterKey : activeFilterKeys) {
      switch (filterKey) {
        case "0":
          String baseUrl;
          SharedPreferences preferences = this.getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
          // The "switch" preference selects exact matching (exacta=1); otherwise exacta=0 is sent
          // with barcodeCode as codigo.
          boolean defaultSearchType = preferences.getBoolean("switch", false);
          // A term holding both kinds of quote has its double quotes turned into single ones, so
          // it can then be wrapped in double quotes: 12'34 becomes "12'34" and 1234 becomes
          // '1234'. The replacement is stored back into searchText.
          if (searchText.contains("'") && searchText.contains("\"")) {
            searchText = searchText.replaceAll("\"", "'");
          }
          // quote the term only for the request, so repeated page loads do not quote it again
          if (searchText.contains("'")) {
            baseUrl = "\""+searchText+"\"";
          } else {
            baseUrl = "'"+searchText+"'";
          }
          this.requestUrl = new StringBuilder().append(this.requestUrl).append("&buscar=").append(baseUrl).append(defaultSearchType ? "&exacta=1" : "&exacta=0&codigo=" + barcodeCode).toString();
          break;
        case "1":
          // Codes are joined with a trailing comma, and the result is passed to UiHelpers.trimEnd;
          // A and B give A,B, before trimming. Any & is sent as %26 so a code cannot start a new
          // parameter.
          if (this.comprobanteFilterOn && this.comprobanteFilters.size() > 0) {
            String joined = "";
            for (String code : (ArrayList<String>) this.comprobanteFilters) {
              joined = StringViewUtils.newBuilderPair(joined, "").append(code).append(",").toString();
            }
            String codes = adaptadores.UiHelpers.trimEnd(joined, 1, 0);
            this.requestUrl = new StringBuilder().append(this.requestUrl).append("&comprobante=").append(codes.replaceAll("&", "%26")).toString();
          }

          if (this.vendedorFilterOn && this.vendedorFilters.size() > 0) {
            String joined = "";
            for (String code : (ArrayList<String>) this.vendedorFilters) {
              joined = StringViewUtils.newBuilderPair(joined, "").append(code).append(",").toString();
            }
            String codes = adaptadores.UiHelpers.trimEnd(joined, 1, 0);
            this.requestUrl = new StringBuilder().append(this.requestUrl).append("&vendedor=").append(codes.replaceAll("&", "%26")).toString();
          }

          if (this.empresaFilterOn && this.empresaFilters.size() > 0) {
            String joined = "";
            for (String code : (ArrayList<String>) this.empresaFilters) {
              joined = StringViewUtils.newBuilderPair(joined, "").append(code).append(",").toString();
            }
            String codes = adaptadores.UiHelpers.trimEnd(joined, 1, 0);
            this.requestUrl = new StringBuilder().append(this.requestUrl).append("&empresa=").append(codes.replaceAll("&", "%26")).toString();
          }

          if (estadoFilterOn && this.estadoFilters2.size() > 0) {
            String joined = "";
            for (String code : (ArrayList<String>) this.estadoFilters2) {
              joined = StringViewUtils.newBuilderPair(joined, "").append(code).append(",").toString();
            }
            String codes = adaptadores.UiHelpers.trimEnd(joined, 1, 0);
            this.requestUrl = new StringBuilder().append(this.requestUrl).append("&estado=").append(codes.replaceAll("&", "%26")).toString();
          }

          // Client codes are each wrapped in single quotes, giving 'C1','C2', before trimming.
          if (clienteFilterOn && this.clienteFilters.size() > 0) {
            String joined = "";
            for (String code : (ArrayList<String>) this.clienteFilters) {
              joined = StringViewUtils.newBuilderPair(joined, "'").append(code).append("',").toString();
            }
            String codes = adaptadores.UiHelpers.trimEnd(joined, 1, 0);
            this.requestUrl = new StringBuilder().append(this.requestUrl).append("&cliente=").append(codes.replaceAll("&", "%26")).toString();
          }
          break;
      }
    }

    // The query is posted to the base URL plus /apph/picking/consultar/comprobantes.
    String url = StringViewUtils.newBuilderPair(serverUrl, "/apph/picking/consultar/comprobantes").append(this.requestUrl).toString();
    String response = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url)), "POST"));
    // flags is reset on every fetch, before the response is parsed.
    this.flags= new Integer[]{0,0,0,0,0};
    if (!response.isEmpty()){
      try {
        JSONObject jsonObj = new JSONObject(response);
        // getJSONArray throws when a key is absent, so all six arrays must be present before any
        // option list or row is read.
        JSONArray comprobanteList = jsonObj.getJSONArray( "comprobantes");
        JSONArray vendedorList = jsonObj.getJSONArray("vendedores");
        JSONArray clienteList = jsonObj.getJSONArray("clientes");
        JSONArray empresaList = jsonObj.getJSONArray("empresas");
        JSONArray operacionList = jsonObj.getJSONArray("operaciones");
        JSONArray estadoList = jsonObj.getJSONArray("estados");

        // An option list is rebuilt only when its array is non-empty; an empty array leaves the
        // previous map and codes in place. parseCodeMap returns the map and the codes as a
        // two-element array.
        if (clienteList.length()> 0) {
          Object[] options = HelperApp.parseCodeMap(clienteList, "cliente", clienteMap, reset ? clienteCodes: new ArrayList());
          clienteMap = (HashMap) options[0];
          clienteCodes = (List) options[1];
        }
        if (empresaList.length() > 0) {
          Object[] options = HelperApp.parseCodeMap(empresaList, "codigo", empresaMap, reset ? empresaCodes: new ArrayList());
          empresaMap = (HashMap) options[0];
          empresaCodes = (List) options[1];
        }

        if (estadoList.length() > 0) {
          Object[] options = HelperApp.parseCodeMap(estadoList, "id", estadoMap, reset ? estadoCodes: new ArrayList());
          estadoMap = (HashMap) options[0];
          estadoCodes = (List) options[1];
        }
        if (vendedorList.length() > 0) {
          Object[] options = HelperApp.parseCodeMap(vendedorList, "codigo", vendedorMap, reset ? vendedorCodes: new ArrayList());
          vendedorMap = (HashMap) options[0];
          vendedorCodes = (List) options[1];
        }
        if (operacionList.length() > 0) {
          Object[] options = HelperApp.parseCodeMap(operacionList, "codigo", comprobanteMap, reset ? comprobanteCodes: new ArrayList());
          comprobanteMap = (HashMap) options[0];
          comprobanteCodes= (List) options[1];
        }
        // This assigns the local list, not the field; the field is replaced on the UI thread in
        // onPostExecute.
        pickings = parsePickings(comprobanteList);
        totalCount = jsonObj.getInt("cantidad");
        // offset advances only after the count is read, so a failed parse leaves paging where it
        // was.
        offset += pageSize;
      } catch (final JSONException e) {
        e.printStackTrace();
      }
    }
    return pickings;
  }

  /**
   * Requests the detail of one picking through Volley while a cancelable wait dialog is shown;
   * PickingDetailListener receives the response.
   */
  public final void fetchPickingDetail(PickingPreviewModel model) {
    String authorization = HelperApp.getAuthorization(PickingPreparaciones.this);
    Context context = this;
    String url2;
    try {
      AppDatabase db = AppDatabase.getInstance(context);
      Cursor cursor = db.getAppMaster("SERVER");
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        url2 = cursor.getString(3);
      } else {
        url2 = "";
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      url2 = "ocupado";
    }
    String macAddress = HelperApp.getMacAddress();
    String userId = usuario.getIdUsuario();
    // This holds only the picking's company value as a string, sent as empresa.
    String url = (new StringBuilder()).append("").append("").append(model.empresa).toString();

    ProgressWaitDialog progressDialog = new ProgressWaitDialog(this, getString(R.string.obteniendo_informacion), true);
    // The callback reads the request field when the dialog is cancelled. This method runs on the
    // UI thread, so a cancel can only come after request is assigned below.
    progressDialog.cancelCallback = new DialogCancelListener() {
      @Override
      public final void onCancel() {
        request.cancel();
      }
    };
    progressDialog.show();

    // The detail URL is the server base, the comprobantedetalle path, then the authorization, MAC
    // address, user, company, idweb, operation and internal company as query parameters.
    String param = String.format("%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idweb=%s&operacion=%s&empresainterna=%s", url2, "/apph/picking/buscar/comprobantedetalle", authorization, macAddress, userId, url, model.idweb, model.operacion, model.empresainterna);
    // Volley's three-argument StringRequest sends a GET. PickingDetailListener gets the response and
    // the error closes the wait dialog with a notice.
    request = new StringRequest(param,
            new PickingDetailListener(PickingPreparaciones.this, progressDialog),
            error -> { progressDialog.dismiss(); Toast.makeText(this, "¡No se pudo obtener información desde el servidor!", Toast.LENGTH_LONG).show(); }
    );
    AppController.getInstance().addToRequestQueue(request);
  }

  /**
   * Each element is parsed twice: Gson builds the model, and a JSONObject supplies the id that
   * overwrites the model's id. If reading the id fails after the model is built, the model is kept
   * with an empty id. If the element cannot be read at all, it is skipped.
   */
  public final ArrayList<PickingPreviewModel> parsePickings(JSONArray jarray){
    ArrayList<PickingPreviewModel> pickings = new ArrayList<>();
    for (int i = 0; i < jarray.length(); i++){
      PickingPreviewModel picking = null;
      JSONObject item = null;
      String id;
      try {
        item = new JSONObject(jarray.getString(i));
        picking = new Gson().fromJson(jarray.getString(i), PickingPreviewModel.class);
        id = item.getString("id");
      } catch (JSONException e) {
        id = "";
      }
      if (picking != null){
        picking.id = id;
        pickings.add(picking);
      }

    }
    return pickings;
  }

  /**
   * A non-empty saved report for this picking, user and company in the local database leads to a
   * resume prompt; otherwise the detail is fetched from the server.
   */
  @Override
  public void onPickingSelected(PickingPreviewModel pickingSelected) {

  AppDatabase db = AppDatabase.getInstance(PickingPreparaciones.this);
  Cursor c = db.queryReporte("picking", "", pickingSelected.idweb, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
  String transfPreviaRep;
  if (c!=null && c.moveToFirst()) {
    transfPreviaRep = c.getString(0);
  } else {
    transfPreviaRep = "";
  }
  if (!transfPreviaRep.equals("")) {

    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(PickingPreparaciones.this, R.style.AppTheme));
    View titleA = HelperApp.createDialogTitle(PickingPreparaciones.this, getString(R.string.dialog_pago_tit), false, false);
    builder.setCustomTitle(titleA);
    builder.setIcon(R.mipmap.ic_warning_black_24dp);
    builder.setMessage("Existe un picking previamente guardado. ¿Desea recuperarlo?");
    // Resuming opens PickingProductos with the saved JSON under request code 1, so a RESULT_OK
    // return reloads the list in onActivityResult.
    builder.setPositiveButton("SI", (d, w) -> startActivityForResult(new Intent(this, PickingProductos.class).putExtra("json", transfPreviaRep).putExtra("cliente", cliente).putExtra("usuario", usuario), 1));
    builder.setCancelable(false);
    // NO is handled by ConfirmActionListener with this picking and the value 1.
    builder.setNegativeButton("NO", new ConfirmActionListener(this, pickingSelected, 1));
    builder.create().show();

  }else{
    fetchPickingDetail(pickingSelected);
  }

  }

}
