/*
 * Lists remitos for the logged-in user and lets the user search, sort and filter them. When the
 * device is online the rows come from a server endpoint, and otherwise from the local remitos
 * table. Each search, sort or filter change first updates shared fields: filtrosActivos, the
 * per-type selection lists and code maps, the date bounds and the paging counters. It then starts
 * a RemitosLoadTask whose integer mode tells onPostExecute what to do with the result: 0 replaces
 * the list and warns when it is empty, 1 replaces it silently, and -1 appends the next page. The
 * FAB filter dialogs take their names from the online response or, offline, from the parsed rows.
 * Tapping a remito or picking a remision action opens detail, delivery, payment, map or
 * online-document screens.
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
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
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
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.RemitosAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import config.CommonUtils;

import dialogs.FilterDialog2;
import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;
import dialogs.RemisionesDialog;

import filters.FilterGroup;

import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpanCountProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import paging.LoadMoreAdapterFactory;

import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.RemisionesModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemitosConsulta extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener, FilterDialog2.FilterListener,
    ActionHandler.ActionCallbacks, RemitosAdapter.OnRemitoClickListener, RemisionesDialog.RemisionesDialogListener, FilterListDialogFragment.Listener {

  /**
   * Display names chosen in the empresas dialog. The offline query maps them back to codes through
   * empresasMapa, and a copy is handed to the dialog each time it opens. The other
   * ...Seleccionados lists follow the same rule for their own type.
   */
  public ArrayList empresasSeleccionadas;
  public int tipoOperacion;
  public List<String> empresasNombres;
  public ClienteModel clienteFijo;
  /**
   * Selection that applyFilter replaced, kept so quitarUltimoFiltro can restore it. applyFilter
   * empties the backups of every type before refilling one, so only the most recently applied type
   * can be rolled back. The other ...Respaldo lists work the same way.
   */
  public ArrayList vendedoresRespaldo;
  /**
   * Suffix appended to the status line. It stays empty unless the intent carried a fixed client
   * with a non-empty identifier; onCreate then formats that identifier and the client name into
   * it.
   */
  public String textoListaPrecios;
  public ArrayList tiposRespaldo;
  /**
   * Five slots filled by an online response, in the order tipos, vendedores, estados, clientes,
   * empresas. onPostExecute shows a button when its slot is 1. The array stays null until the
   * first online response, so offline loads leave button visibility as it was.
   */
  public Integer[] visibilidadBotones;
  public ArrayList clientesRespaldo;
  public ArrayList empresasRespaldo;
  public LinearLayout layoutCargando;
  /**
   * Maps each vendor code to its upper-cased display name; the tipos, estados, clientes and
   * empresas maps have the same shape. applyFilter and the offline query use these maps to turn
   * the names returned by the dialogs back into codes.
   */
  public HashMap<String, String> vendedoresMapa;
  public HashMap<String, String> tiposMapa;
  /**
   * Set by onQueryTextSubmit so that the delayed run queued by onQueryTextChange does not search
   * the same text a second time. That run clears the flag again.
   */
  public boolean busquedaPendiente;
  public HashMap<String, String> estadosMapa;
  /**
   * Offline-only SQL pieces, rebuilt from empty at the start of every offline load. The two date
   * fields hold yyyy-MM-dd values, and each list field holds a comma list of placeholders.
   */
  public String fechaDesdeSql;
  public HashMap<String, String> clientesMapa;
  public String fechaHastaSql;
  public HashMap<String, String> empresasMapa;
  public String clientesSql;
  public String vendedoresSql;
  /**
   * Page size used for the online desdereg/hastareg window and for advancing desplazamiento. Every
   * fresh load sets it back to 20. The offline query uses a fixed LIMIT 20 instead.
   */
  public int limite;
  public String estadosSql;
  /**
   * Total matches reported by the last load: the server's cantidad online, or the unpaged row
   * count offline. It is compared with 20 and with the adapter size to decide whether another page
   * exists.
   */
  public int totalRemitos;
  public String empresasSql;
  public String tiposSql;
  /**
   * Row offset of the page being loaded. The offline query uses it directly as OFFSET.
   */
  public int desplazamiento;
  /**
   * Read from the Busqueda preferences during each offline load that has an active text search.
   */
  public boolean busquedaExacta;
  public RecyclerView recyclerView;
  /**
   * True once applyFilter has applied a tipos selection, until limpiarFiltros resets it. The
   * online request sends a type's code list only while that type's flag is set; the other
   * ...Activos flags behave the same.
   */
  public boolean tiposActivos;
  public RemitosAdapter adaptador;
  public boolean vendedoresActivos;
  public Toolbar toolbar8;
  public boolean estadosActivos;
  public FloatingActionMenu fabMenu;
  public boolean clientesActivos;
  public TextView tvEstado;
  public boolean empresasActivas;
  public TextView tvQuitarFiltros;
  /**
   * Codes, not names, of the applied tipos selection, as returned by getKeysForValues. The online
   * request quotes and sends these; the other ...Resultados lists are the same for their types.
   */
  public ArrayList tiposResultados;
  public TextView tvQuitarUltimo;
  public ArrayList vendedoresResultados;
  public FloatingActionButton fabFecha;
  public ArrayList estadosResultados;
  public FloatingActionButton fabOrdenNumero;
  public ArrayList clientesResultados;
  public FloatingActionButton fabOrdenFecha;
  public ArrayList empresasResultados;
  public FloatingActionButton fabTipos;
  public InfiniteScrollController scrollHelper;
  public FloatingActionButton fabQuitarTodos;
  public SearchView searchView;
  public FloatingActionButton fabQuitarUltimo;
  public SearchView searchViewCodigo;
  public FloatingActionButton fabVendedores;
  /**
   * Checked by the close listeners of both search views. While it is true, closing a search view
   * does not call quitarBusqueda.
   */
  public boolean cerrandoBusqueda;
  public FloatingActionButton fabEstados;
  /**
   * Codes of the active filter kinds: "0" text search, "1" any list filter, "2" date range. A
   * non-empty list makes the online request send inicio=0 and makes the status line report active
   * filters. quitarUltimoFiltro picks the entry it undoes from this list.
   */
  public ArrayList<String> filtrosActivos;
  public FloatingActionButton fabClientes;
  public String textoBusqueda;
  public FloatingActionButton fabEmpresas;
  /**
   * Rows currently shown. Modes 0 and 1 replace this list and mode -1 extends it. The map action
   * shares it with the map screen through CommonUtils.sharedValue.
   */
  public ArrayList<RemisionesModel> remitos;
  /**
   * Date bounds; empty strings mean no date filter. They hold either yyyy-MM-dd (set by the date
   * dialog) or yyyy-MM-dd HH:mm:ss (set by onCreate), which is why readers split on a space or
   * look for a colon.
   */
  public String fechaInicio;
  public ArrayList<RemisionesModel> remitosOriginales;
  public String fechaFin;
  /**
   * Direction flag flipped by each tap on the number sort button; true asks for numeroasc.
   * ordenFechaInverso does the same for fechaasc.
   */
  public boolean ordenNumeroInverso;
  /**
   * Exclusion choice returned by the matching dialog. It is stored and handed back to the dialog
   * when it reopens; the other ...Exclusion flags do the same.
   */
  public boolean vendedoresExclusion;
  public boolean ordenFechaInverso;
  public boolean tiposExclusion;
  /**
   * Which sort the online request uses. seleccionarOrden keeps at most one of the two mode flags
   * true, and with both false the request asks for fechadesc.
   */
  public boolean modoOrdenFecha;
  public boolean estadosExclusion;
  public boolean modoOrdenNumero;
  public boolean clientesExclusion;
  public boolean empresasExclusion;
  /**
   * Company code from the user's permissions. It is sent as empresasel and passed to the map
   * screen.
   */
  public String empresaCodigo;
  public MenuItem menuFiltro;
  public ArrayList vendedoresResultadosRespaldo;
  public Menu menu;
  public ArrayList tiposResultadosRespaldo;
  public List<String> vendedoresNombres;
  public ArrayList clientesResultadosRespaldo;
  public ArrayList vendedoresSeleccionados;
  public ArrayList empresasResultadosRespaldo;
  public List<String> estadosNombres;
  /**
   * The list filter the user last opened: 1 empresas, 2 tipos, 3 vendedores, 4 estados, 5
   * clientes. onClick sets it before showing the dialog. applyFilter, limpiarFiltros and
   * quitarUltimoFiltro act only on this type.
   */
  public int tipoFiltroActual;
  public ArrayList estadosSeleccionados;
  /**
   * Picks limpiarFiltros's mode: true clears every filter, false clears only the type in
   * tipoFiltroActual. Callers set it to true just around the call and back to false afterwards.
   */
  public boolean limpiandoFiltros;
  public ArrayList estadosRespaldo;
  /**
   * Query string of the most recent online request, rebuilt on every online load.
   */
  public String url;
  public List<String> tiposNombres;
  /**
   * 0 when the text search view was opened, 1 when the numeric code search view was opened.
   * Non-exact online searches send it as codigo.
   */
  public int modoBusqueda;
  public ArrayList tiposSeleccionados;
  public ArrayList clientesSeleccionados;
  /**
   * Optional ids from the launching intent; onCreate turns null into an empty string. When
   * non-empty, every online request adds them as idweb and id.
   */
  public String idWeb;
  public List<String> clientesNombres;
  public String idRemito;
  /**
   * Start row sent as desdereg in online requests. Every fresh load resets it to 0, and a
   * non-empty online page moves it forward by limite.
   */
  public int inicio = 0;
  /**
   * Starts at 1, and actualizarLista sets it to 0 after each list rebuild. onSelectionChanged does
   * not page while it equals -1.
   */
  public int estadoCarga = 1;
  /**
   * True while a mode -1 page load is running. onSelectionChanged sets it, the mode -1 branch of
   * onPostExecute clears it, and isMultiSelect reports it.
   */
  public boolean cargandoMas = false;
  /**
   * One-shot flag: when set, the next actualizarEstadoFiltros hides tvQuitarUltimo and then clears
   * the flag. quitarUltimoFiltro sets it.
   */
  public boolean ignorarConteo = false;
  /**
   * Connectivity, decided once in onCreate. It picks the server or the local path for every load,
   * and in online mode parsearRemitos also copies each row into the local table.
   */
  public boolean enLinea = false;
  /**
   * Registered in onResume and unregistered in onPause for the local action "remitos entregas
   * pendientes", so it only fires while the screen is in front. A non-empty msj extra is shown in
   * a dialog before the list reloads from the first row in mode 0.
   */
  public final BroadcastReceiver receiverActualizar = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {

      if (intent.hasExtra("msj")) {
        String mensaje = intent.getStringExtra("msj");
        if (!mensaje.equals("")) {
          HelperApp.createMessageDialog(RemitosConsulta.this, mensaje, "Confirmar", "").show();
        }
      }

      inicio = 0;
      limite = 20;
      new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }
  };
  /**
   * Created on the main thread, so the debounced search posted by onQueryTextChange runs there and
   * can touch views.
   */
  public final Handler handlerBusqueda = new Handler();

  /**
   * Searches at once and sets busquedaPendiente, so the delayed run already queued by
   * onQueryTextChange skips its own search. Example: typing stops at time t and submit comes at
   * t+1s. Submit loads right away; the run at t+4s sees the flag, skips the search and clears the
   * flag.
   */
  @Override
  public final boolean onQueryTextSubmit(String query) {

    textoBusqueda = query;
    busquedaPendiente = true;
    buscarConTexto();
    return true;
  }

  /**
   * Called when the date dialog is cancelled. The "2" code is dropped and both bounds are emptied,
   * so the reload in mode 1 applies no date range on either path.
   */
  @Override
  public final void onFilterCancelled(boolean cancelando) {

    filtrosActivos.remove("2");
    fechaInicio = "";
    fechaFin = "";
    new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
  }

  /**
   * A remito whose Comprobante2Model estado is "2" only raises a toast saying it was delivered.
   * Any other remito opens the remision view through showRemision, with a flag telling whether any
   * filter is active and false as the last argument; the Detalle action passes true there instead.
   */
  @Override
  public final void onRemitoClick(RemisionesModel remito) {
    if (remito.getComprobante2Model().estado.equals("2")) {
      Toast.makeText(this, "El remito nro: " + remito.getNumero() + " ya ha sido entregado.", Toast.LENGTH_SHORT).show();
    } else {
      HelperApp remision = new HelperApp(RemitosConsulta.this);
      helper.RemitoDetailResponseListener.showRemision(this, remito, usuario, filtrosActivos.size() > 0, false);
    }
  }

  /**
   * Shows the loading footer only when the total exceeds one 20-row page, and returns whether a
   * page load is running. layoutCargando stays null until LoadingMoreFactory has created the
   * footer row, which is why both branches check it.
   */
  @Override
  public final synchronized boolean isMultiSelect() {
    if (totalRemitos > 20 && layoutCargando != null) {
      layoutCargando.setVisibility(View.VISIBLE);
    } else {
      if (layoutCargando != null) {
        layoutCargando.setVisibility(View.GONE);
      }
    }
    return cargandoMas;
  }

  /**
   * Debounces typing. Each change cancels the pending run and schedules a new one 4000 ms later,
   * so only text left unchanged for four seconds triggers buscarConTexto. Example: keys at 0 ms
   * and 1500 ms produce a single search at about 5500 ms.
   */
  @Override
  public final boolean onQueryTextChange(String newText) {
    textoBusqueda = newText;
    final Handler handler = handlerBusqueda;
    // Passing null removes every pending runnable on this handler, and only this method posts to
    // it.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(new Runnable() {
      @Override
      public final void run() {
        if (!busquedaPendiente) {
          buscarConTexto();
        }
        busquedaPendiente = false;
      }
    }, 4000);
    return true;
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
    // capture any touch (not only on FAB)
    // to close the menu
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      fabMenu.close(true);
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Starts a mode -1 load for the next page only when the matches fill more than one 20-row page
   * and estadoCarga is not -1. cargandoMas is raised before the task starts so that isMultiSelect
   * reports the load at once.
   */
  @Override
  public final void onSelectionChanged() {

    if (totalRemitos > 20 && estadoCarga != -1) {
      cargandoMas = true;
      new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, -1);
    }
  }

  /**
   * Receives the chosen range as dd/MM/yyyy strings at positions 0 and 1 and stores them as
   * yyyy-MM-dd, the form both load paths send or compare.
   */
  @Override
  public final void onFilterApplied(ArrayList<Object> selectedDates, boolean invertir) {

    String fechaInicio = selectedDates.get(0).toString();
    String fechaFin = selectedDates.get(1).toString();

    this.fechaInicio = HelperApp.convertDate(fechaInicio, "dd/MM/yyyy", "yyyy-MM-dd");
    this.fechaFin = HelperApp.convertDate(fechaFin, "dd/MM/yyyy", "yyyy-MM-dd");
    // Removing before adding keeps a single "2" entry and places it after any other codes already
    // in the list.
    filtrosActivos.remove("2");
    filtrosActivos.add("2");
    new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
  }

  /**
   * Dispatches an action label chosen in RemisionesDialog. A label not matched by any case does
   * nothing.
   */
  @Override
  public final void onRemisionChosen(String action, RemisionesModel remito) {
    switch (action) {

      case "Detalle":
        HelperApp remision = new HelperApp(RemitosConsulta.this);
        helper.RemitoDetailResponseListener.showRemision(this, remito, usuario, filtrosActivos.size() > 0, true);
        break;
      // Goes through onRemitoClick, so the delivered check applies here too.
      case "Entregar Remito":
        onRemitoClick(remito);
        break;
      // Opens the activity list for this remito's id, with operacion 12 and the title Entregas.
      case "Consultar entregas":
        Intent nuevoIntent = new Intent(RemitosConsulta.this, MisActividades.class);
        nuevoIntent.putExtra("usuario", usuario);
        nuevoIntent.putExtra("operacion", 12);
        nuevoIntent.putExtra("tit_c", "Entregas");
        nuevoIntent.putExtra("id_remito", remito.getId());
        startActivity(nuevoIntent);
        break;
      // Passes the remito's client and the value of getCobrar as id_comprobante to the receipt
      // screen.
      case "Cobrar":
        Intent generarCobranza = new Intent(RemitosConsulta.this, ClienteGeneracionReciboActivity.class);
        generarCobranza.putExtra("usuario", usuario);
        generarCobranza.putExtra("cliente", remito.getClienteModel());
        generarCobranza.putExtra("id_comprobante", remito.getComprobante2Model().getCobrar());
        startActivity(generarCobranza);
        break;
      // The map screen reads its rows from the static CommonUtils.sharedValue, not from the
      // intent. The single remito is therefore wrapped in a list and stored there before the
      // screen starts; the toolbar map action does the same with the whole list.
      case "Geolocalizar":
        ArrayList datosLogical = new ArrayList();
        datosLogical.add(remito);
        Intent irMap = new Intent(RemitosConsulta.this, MultiMapRemitosActivity.class);
        irMap.putExtra("empresa", usuario.getPermisos().codigoempresa);
        CommonUtils.sharedValue = datosLogical;
        irMap.putExtra("usuario", usuario);
        startActivity(irMap);
        break;
      // Builds the query string for the remito detail endpoint from the authorization value, the
      // device MAC, the remito number and its web id. HtmlDetalle receives it along with the
      // endpoint, a PDF file name and the title.
      case "Ver Comprobante online":
        String authorization = HelperApp.getAuthorization(RemitosConsulta.this);
        String mac = HelperApp.getMacAddress();
        String numeroComprobante = remito.getNumero();
        String idRws = remito.getIdWeb();
        String params = String.format("?authorization=%s&mac=%s&numero_comprobante=%s&id_rws=%s", authorization, mac, numeroComprobante, idRws);
        Intent irhtmlDetalle = new Intent(this, HtmlDetalle.class);
        irhtmlDetalle.putExtra("id", remito.getId());
        irhtmlDetalle.putExtra("filename", "detalle_comprobante_remito.pdf");
        irhtmlDetalle.putExtra("endpoint", "remito/comprobante/detalle");
        irhtmlDetalle.putExtra("titulo", "Detalle comprobante remito");
        irhtmlDetalle.putExtra("params", params);
        irhtmlDetalle.putExtra("usuario", usuario);
        startActivity(irhtmlDetalle);
        break;

    }

  }

  /**
   * Clears filters in one of two modes chosen by limpiandoFiltros. In both modes it then resets
   * paging and both sort modes and reloads in mode 0, which warns when nothing is found. Both
   * search views are collapsed first.
   */
  public final void limpiarFiltros() {
    fabMenu.close(true);
    // setIconified(true) on a SearchView that holds text clears the query first and only collapses
    // the view on a second call, hence the two calls.
    if (!searchView.isIconified()) {
      searchView.setIconified(true);
      searchView.setIconified(true);
    }
    if (!searchViewCodigo.isIconified()) {
      searchViewCodigo.setIconified(true);
      searchViewCodigo.setIconified(true);
    }
    // Full clear: every list type loses its active flag, selection, exclusion and highlighted
    // button colour, and every filter code is dropped, including the date code.
    if (limpiandoFiltros) { //LIMPIANDO TODOS LOS FILTROS
      filtrosActivos.clear();
      empresasActivas = false;
      fabEmpresas.setColorNormalResId(R.color.colorAccent);
      empresasSeleccionadas = StringViewUtils.setButtonTag(0, fabEmpresas);
      empresasExclusion = false;
      tiposActivos = false;
      fabTipos.setColorNormalResId(R.color.colorAccent);
      tiposSeleccionados = StringViewUtils.setButtonTag(0, fabTipos);
      tiposExclusion = false;
      vendedoresActivos = false;
      fabVendedores.setColorNormalResId(R.color.colorAccent);
      vendedoresSeleccionados = StringViewUtils.setButtonTag(0, fabVendedores);
      vendedoresExclusion = false;
      estadosActivos = false;
      fabEstados.setColorNormalResId(R.color.colorAccent);
      estadosSeleccionados = StringViewUtils.setButtonTag(0, fabEstados);
      estadosExclusion = false;
      clientesActivos = false;
      fabClientes.setColorNormalResId(R.color.colorAccent);
      clientesSeleccionados = StringViewUtils.setButtonTag(0, fabClientes);
      clientesExclusion = false;
      fechaFin = "";
      tvQuitarUltimo.setVisibility(View.GONE);
    } else {//SOLO QUITO EL ULTIMO FILTRO APLICADO
      // Partial clear of the type in tipoFiltroActual only. The "1" code is removed only when none
      // of the other four list types is still active, so the remaining lists keep filtering.
      switch (tipoFiltroActual) {
        case 1:
          empresasActivas = false;
          fabEmpresas.setColorNormalResId(R.color.colorAccent);
          empresasSeleccionadas = StringViewUtils.setButtonTag(0, fabEmpresas);
          empresasExclusion = false;
          if (!tiposActivos && !vendedoresActivos && !estadosActivos && !clientesActivos) {
            filtrosActivos.remove("1");
          }
          break;
        case 2:
          tiposActivos = false;
          fabTipos.setColorNormalResId(R.color.colorAccent);
          tiposSeleccionados = StringViewUtils.setButtonTag(0, fabTipos);
          tiposExclusion = false;
          if (!empresasActivas && !vendedoresActivos && !estadosActivos && !clientesActivos) {
            filtrosActivos.remove("1");
          }
          break;
        case 3:
          vendedoresActivos = false;
          fabVendedores.setColorNormalResId(R.color.colorAccent);
          vendedoresSeleccionados = StringViewUtils.setButtonTag(0, fabVendedores);
          vendedoresExclusion = false;
          if (!empresasActivas && !tiposActivos && !estadosActivos && !clientesActivos) {
            filtrosActivos.remove("1");
          }
          break;
        case 4:
          estadosActivos = false;
          fabEstados.setColorNormalResId(R.color.colorAccent);
          estadosSeleccionados = StringViewUtils.setButtonTag(0, fabEstados);
          estadosExclusion = false;
          if (!empresasActivas && !tiposActivos && !vendedoresActivos && !clientesActivos) {
            filtrosActivos.remove("1");
          }
          break;
        case 5:
          clientesActivos = false;
          fabClientes.setColorNormalResId(R.color.colorAccent);
          clientesSeleccionados = StringViewUtils.setButtonTag(0, fabClientes);
          clientesExclusion = false;
          if (!empresasActivas && !vendedoresActivos && !tiposActivos && !estadosActivos) {
            filtrosActivos.remove("1");
          }
          break;
      }
    }
    // Shared tail: paging starts over and both sort buttons return to their neutral colour and
    // icon. With both modes false, the next online request asks for fechadesc.
    inicio = 0;
    totalRemitos = 0;
    modoOrdenNumero = false;
    modoOrdenFecha = false;
    ordenNumeroInverso = false;
    ordenFechaInverso = false;
    fabOrdenNumero.setColorNormalResId(R.color.colorAccent);
    fabOrdenFecha.setColorNormalResId(R.color.colorAccent);
    fabOrdenNumero.setImageResource(R.mipmap.sort_numeric);
    fabOrdenFecha.setImageResource(R.mipmap.sort_alphabetic);
    new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
  }

  /**
   * Builds a new adapter over the current remitos list rather than notifying the old one, writes
   * the count with a singular or plural noun, and hides the remove-filters link. onPostExecute
   * always calls actualizarEstadoFiltros right afterwards, which rewrites the same label and may
   * show the link again.
   */
  public final void actualizarLista() {
    adaptador = new RemitosAdapter(remitos, RemitosConsulta.this, usuario.getPermisos().codigoempresa, usuario.isSuperUser());
    recyclerView.setAdapter(adaptador);
    UiHelpers.appendToView(new StringBuilder().append(totalRemitos), totalRemitos == 1 ? " Remito" : " Remitos", tvEstado);
    tvQuitarFiltros.setVisibility(View.GONE);
    estadoCarga = 0;
  }

  /**
   * Turns a JSON array of rows into RemisionesModel objects. Each element is read as a string and
   * reparsed. The Comprobante2Model comes from the nested comprobante2Model string when present,
   * otherwise from the whole row. A row whose parsing fails before the model is created is logged
   * and left out.
   */
  public final ArrayList parsearRemitos(JSONArray remitosArray) {
    ArrayList remitos = new ArrayList();
    // Prepared once per call; in online mode every saved row reuses the statement held in
    // bulkInsert[0].
    Object[] bulkInsert = HelperApp.prepareInsertStatement(AppDatabase.getInstance(this), "remitos");

    for (int idx = 0; idx < remitosArray.length(); idx++) {
      RemisionesModel remito = null;
      try {
        JSONObject remitosObj = new JSONObject(remitosArray.getString(idx));

        if (HelperApp.isValidJson(remitosObj.toString())) {
          com.google.gson.Gson gson = new com.google.gson.Gson();
          String remitoJson = remitosObj.toString();
          if (remitosObj.has("comprobante2Model")) {
            remitoJson = remitosObj.getString("comprobante2Model");
          }
          Comprobante2Model comprobante2Model = gson.fromJson(remitoJson, Comprobante2Model.class);
          AppDatabase db = AppDatabase.getInstance(this);
          // With a fixed client every row gets that client. Otherwise the client is looked up in
          // the local database by the row's clienteid and the user's company code.
          ClienteModel cliente = clienteFijo;
          if (cliente == null) {
            cliente = db.getCliente(comprobante2Model.clienteid, usuario.getPermisos().codigoempresa);
          }
          remito = new RemisionesModel();

          remito.setNumero(comprobante2Model.nro);
          remito.setId(comprobante2Model.id);
          remito.setIdWeb(comprobante2Model.idweb);
          remito.setOperacion(comprobante2Model.operacion);
          remito.setComServer(comprobante2Model.com_server);
          remito.setComentarioInterno(comprobante2Model.comentariointerno);
          remito.setComment(comprobante2Model.comment);
          remito.setClienteModel(cliente);
          remito.setGeneradoEn(getString(R.string.app_name));
          remito.setDate(comprobante2Model.fecha);
          remito.setFechaSync(HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
          remito.setEmpresa(usuario.getPermisos().codigoempresa);
          remito.setEmpresaInterna(comprobante2Model.empresainterna);
          remito.setUsuarioModel(usuario);
          remito.setComprobante2Model(comprobante2Model);
          remito.totalCost = String.valueOf(comprobante2Model.importe);
          // These four values come from the outer row object, not from the Comprobante2Model, so
          // each row must carry clienteid, clientenombre, estado and estadonom.
          remito.clienteid = remitosObj.getInt("clienteid");
          remito.clientenombre = remitosObj.getString("clientenombre");
          remito.estado = remitosObj.getInt("estado");
          remito.estadonom = remitosObj.getString("estadonom");
          if (enLinea) {
            // En linea se guarda el remito localmente en lugar de cargar los filtros
            remitoJson = gson.toJson(remito);
            JSONObject remitoObj = new JSONObject(remitoJson);
            db.insertRow(remito.getId(), remitoJson, "remitos", (SQLiteStatement) bulkInsert[0], remitoObj, AppDatabase.currentDateTime());
          } else {
            // Offline, the filter choices are gathered from the rows themselves. Each code not yet
            // in a map is added with its upper-cased name, and that name is appended once to the
            // list the dialog shows. Example: two rows with the same tipo code add a single entry.
            if (!tiposMapa.containsKey(comprobante2Model.tipo)) {
              tiposMapa.put(comprobante2Model.tipo, comprobante2Model.tiponom.toUpperCase());
              tiposNombres.add(comprobante2Model.tiponom.toUpperCase());
            }
            if (!vendedoresMapa.containsKey(comprobante2Model.vendedorid)) {
              vendedoresMapa.put(comprobante2Model.vendedorid, comprobante2Model.vendedorname.toUpperCase());
              vendedoresNombres.add(comprobante2Model.vendedorname.toUpperCase());
            }
            if (!estadosMapa.containsKey(comprobante2Model.estado)) {
              estadosMapa.put(comprobante2Model.estado, comprobante2Model.estadonom.toUpperCase());
              estadosNombres.add(comprobante2Model.estadonom.toUpperCase());
            }
            // Client choices are gathered only when there is no fixed client, matching the clients
            // button that onCreate hides in that case.
            if (clienteFijo == null && !clientesMapa.containsKey(comprobante2Model.clienteid)) {
              clientesMapa.put(comprobante2Model.clienteid, comprobante2Model.clientenombre.toUpperCase());
              clientesNombres.add(comprobante2Model.clientenombre.toUpperCase());
            }
            // Company names come from the local database by code, not from the row.
            if (!empresasMapa.containsKey(comprobante2Model.getEmpresa())) {
              String empresaSQLNombre = AppDatabase.getInstance(this).getEmpresaNombre(comprobante2Model.getEmpresa()).toUpperCase();
              empresasMapa.put(comprobante2Model.getEmpresa(), empresaSQLNombre);
              empresasNombres.add(empresaSQLNombre);
            }
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (remito != null) {
        remitos.add(remito);
      }
    }

    return remitos;
  }

  /**
   * Repaints the filter indicators from filtrosActivos: menu button colour, status text with
   * textoListaPrecios appended, toolbar filter icon and the remove-filters link.
   */
  public final void actualizarEstadoFiltros() {
    if (filtrosActivos.size() > 0) {
      fabMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
      UiHelpers.appendToView(new StringBuilder().append(totalRemitos).append(totalRemitos != 1 ? " Remitos" : " Remito").append(" | Filtros Activos"), textoListaPrecios, tvEstado);
      tvQuitarFiltros.setVisibility(View.VISIBLE);
      if (menuFiltro != null) {
        menuFiltro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
      }
    } else {
      fabMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
      UiHelpers.appendToView(new StringBuilder().append(totalRemitos).append(totalRemitos != 1 ? " Remitos" : " Remito"), textoListaPrecios, tvEstado);
      tvQuitarFiltros.setVisibility(View.GONE);
      if (menuFiltro != null) {
        menuFiltro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
      }
    }
    // The remove-last link is shown only while the remove-filters link is visible and
    // ignorarConteo is unset, and the flag is consumed here either way. Example: right after
    // quitarUltimoFiltro this call hides the link once, and the next call can show it again.
    if (ignorarConteo || tvQuitarFiltros.getVisibility() == View.GONE) {
      tvQuitarUltimo.setVisibility(View.GONE);
    } else {
      tvQuitarUltimo.setVisibility(View.VISIBLE);
    }
    ignorarConteo = false;
  }

  /**
   * Handles taps on the FAB menu entries. The menu closes before the action runs.
   */
  @Override
  public void onClick(View v) {

    fabMenu.close(true);

    switch (v.getId()) {
      // Date filter: DateFilterClickListener3 handles the five options and
      // RemitosResetClickListener handles QUITAR FILTRO. The dialog is not cancelable, so it can
      // only be left through its buttons or options.
      case R.id.filter: {
        String[] items = {getString(R.string.dialog_opcion_fecha_hoy),
            getString(R.string.dialog_opcion_fecha_semana),
            getString(R.string.dialog_opcion_fecha_mes),
            getString(R.string.dialog_opcion_fecha_dias),
            getString(R.string.dialog_opcion_fecha_personalizado)};
        AlertDialog.Builder fechaDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        fechaDialog.setTitle("FILTRO DE FECHAS")
            .setItems(items, new DateFilterClickListener3(this))
            .setCancelable(false)
            .setPositiveButton("SALIR", (d, w) -> d.dismiss())
            .setNeutralButton("QUITAR FILTRO", new RemitosResetClickListener(this));
        AlertDialog alert = fechaDialog.create();
        alert.setOnShowListener(new DialogShowListener(alert));
        alert.show();
        break;
      }
      // The icon shows the direction of the flag before it is flipped below. The flip sets the
      // direction this tap asks for.
      case R.id.sort_comprobante:
        seleccionarOrden(3);
        if (ordenFechaInverso) {
          fabOrdenFecha.setImageResource(R.mipmap.sort_alphabetic_reverse);
        } else {
          fabOrdenFecha.setImageResource(R.mipmap.sort_alphabetic);
        }
        inicio = 0;
        limite = 20;
        // Worked example: with ordenFechaInverso false, the icon stays sort_alphabetic and the
        // flag turns true, so the request sends fechaasc. The next tap shows the reverse icon and
        // sends fechadesc.
        ordenFechaInverso = !ordenFechaInverso;
        new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        break;
      case R.id.sort_numeric:
        seleccionarOrden(1);
        if (ordenNumeroInverso) {
          fabOrdenNumero.setImageResource(R.mipmap.sort_numeric_reverse);
        } else {
          fabOrdenNumero.setImageResource(R.mipmap.sort_numeric);
        }
        inicio = 0;
        limite = 20;
        // The same pattern for numbers: the first tap after a reset sends numeroasc, and the next
        // one sends numerodesc.
        ordenNumeroInverso = !ordenNumeroInverso;
        new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        break;
      // Each list button records its type before opening the dialog (filter3 empresas 1, filter5
      // tipos 2, filter8 vendedores 3, filter7 estados 4, filter9 clientes 5), so applyFilter
      // knows which fields to write.
      case R.id.filter3: {
        tipoFiltroActual = 1;
        FilterListDialogFragment dialog = new FilterListDialogFragment();
        // The dialog gets a copy of the current selection, so its edits reach the field only
        // through applyFilter.
        dialog.setup(31, "Filtros por Empresas", this, empresasNombres, new ArrayList(empresasSeleccionadas), empresasExclusion);
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "Filtros por Empresas");
        break;
      }
      // The flag must stay true only for the synchronous limpiarFiltros call. Leaving it set would
      // turn later partial clears into full clears.
      case R.id.filter4:
        limpiandoFiltros = true;
        limpiarFiltros();
        limpiandoFiltros = false;
        break;
      case R.id.filter5: {
        tipoFiltroActual = 2;
        FilterListDialogFragment dialogFiltroTipos = new FilterListDialogFragment();
        dialogFiltroTipos.setup(31, "Filtros por Tipos", this, tiposNombres, new ArrayList(tiposSeleccionados), tiposExclusion);
        dialogFiltroTipos.setCancelable(false);
        dialogFiltroTipos.show(getFragmentManager(), "Filtros por Tipos");
        break;
      }
      case R.id.filter6:
        quitarUltimoFiltro();
        break;
      case R.id.filter7: {
        tipoFiltroActual = 4;
        FilterListDialogFragment dialogFiltroEstados = new FilterListDialogFragment();
        dialogFiltroEstados.setup(31, "Filtros por Estados", this, estadosNombres, new ArrayList(estadosSeleccionados), estadosExclusion);
        dialogFiltroEstados.setCancelable(false);
        dialogFiltroEstados.show(getFragmentManager(), "Filtros por Estados");
        break;
      }
      case R.id.filter8: {
        tipoFiltroActual = 3;
        FilterListDialogFragment dialogFiltroVendedores = new FilterListDialogFragment();
        dialogFiltroVendedores.setup(31, "Filtros por Vendedores", this, vendedoresNombres, new ArrayList(vendedoresSeleccionados), vendedoresExclusion);
        dialogFiltroVendedores.setCancelable(false);
        dialogFiltroVendedores.show(getFragmentManager(), "Filtros por Vendedores");
        break;
      }
      case R.id.filter9: {
        tipoFiltroActual = 5;
        FilterListDialogFragment dialogFiltroClientes = new FilterListDialogFragment();
        dialogFiltroClientes.setup(31, "Filtros por Clientes", this, clientesNombres, new ArrayList(clientesSeleccionados), clientesExclusion);
        dialogFiltroClientes.setCancelable(false);
        dialogFiltroClientes.show(getFragmentManager(), "Filtros por Clientes");
        break;
      }
      default:
        break;
    }
  }

  @Override
  public final void onCreate(Bundle bd) {
    super.onCreate(bd);

    // Online state is read only here. Later connectivity changes do not switch the load path, and
    // action_sinc checks this same stored value.
    enLinea = HelperApp.isOnline(this, true);

    getIntent().getIntExtra("home", 0);

    // Phones are locked to portrait; tablets keep free rotation.
    if (!getResources().getBoolean(R.bool.isTablet)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    findViewById(R.id.bottom_navigation);
    findViewById(R.id.action_text_empresa);
    Intent in = getIntent();
    in.getIntExtra("from", 0);
    // The user parcelable is required: later lines read its permissions without a null check.
    usuario = in.getParcelableExtra("usuario");
    idRemito = in.getStringExtra("idremitoentrega");
    idWeb = in.getStringExtra("idweb");
    tipoOperacion = in.getIntExtra("operacion", 0);
    clienteFijo = in.getParcelableExtra("cliente");
    textoListaPrecios = "";
    // Only a fixed client with a non-empty identifier adds the client label to the status line.
    if (clienteFijo != null) {
      if (!clienteFijo.getIdentificador().equals("")) {
        textoListaPrecios = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2), new Object[] { clienteFijo.getIdentificador(), clienteFijo.getName() }, new StringBuilder(" "));
      }
    }
    // Null extras become empty strings because the online request compares them with "" to decide
    // whether to add id and idweb.
    if (idRemito == null) {
      idRemito = "";
    }
    if (idWeb == null) {
      idWeb = "";
    }

    toolbar8 = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar8);
    toolbar8.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
    toolbar8.setNavigationOnClickListener(v -> onBackPressed());

    // Every filter collection is created empty here, before the first load reads any of them.
    fechaInicio = "";
    fechaFin = "";
    vendedoresExclusion = false;
    clientesExclusion = false;
    empresasExclusion = false;
    vendedoresNombres = new ArrayList<String>();
    clientesNombres = new ArrayList<String>();
    empresasNombres = new ArrayList<String>();
    vendedoresSeleccionados = new ArrayList();
    clientesSeleccionados = new ArrayList();
    empresasSeleccionadas = new ArrayList();
    vendedoresRespaldo = new ArrayList();
    clientesRespaldo = new ArrayList();
    empresasRespaldo = new ArrayList();
    vendedoresResultadosRespaldo = new ArrayList();
    clientesResultadosRespaldo = new ArrayList();
    empresasResultadosRespaldo = new ArrayList();
    estadosRespaldo = new ArrayList();
    vendedoresMapa = new HashMap<String, String>();
    clientesMapa = new HashMap<String, String>();
    empresasMapa = new HashMap<String, String>();
    estadosMapa = new HashMap<String, String>();
    tiposExclusion = false;
    tiposNombres = new ArrayList<String>();
    tiposSeleccionados = new ArrayList();
    tiposRespaldo = new ArrayList();
    tiposResultadosRespaldo = new ArrayList();
    tiposMapa = new HashMap<String, String>();
    cerrandoBusqueda = false;
    totalRemitos = 0;
    desplazamiento = 0;
    textoBusqueda = "";
    filtrosActivos = new ArrayList();
    remitos = new ArrayList<RemisionesModel>();
    empresaCodigo = usuario.getPermisos().codigoempresa;
    ordenNumeroInverso = false;
    ordenFechaInverso = false;
    modoOrdenFecha = false;
    modoOrdenNumero = false;
    empresasActivas = false;
    tiposActivos = false;
    estadosActivos = false;
    tiposExclusion = false;
    vendedoresExclusion = false;
    clientesExclusion = false;
    empresasExclusion = false;
    estadosExclusion = false;
    empresasResultados = new ArrayList();
    tiposResultados = new ArrayList();
    vendedoresResultados = new ArrayList();
    clientesResultados = new ArrayList();
    empresasResultados = new ArrayList();
    estadosResultados = new ArrayList();
    tiposNombres = UiHelpers.newList();
    estadosNombres = new ArrayList<String>();
    new ArrayList<String>();
    new ArrayList<String>();
    new ArrayList<String>();
    empresasSeleccionadas = new ArrayList();
    tiposSeleccionados = new ArrayList();
    estadosSeleccionados = new ArrayList();
    empresasRespaldo = new ArrayList();
    tiposRespaldo = new ArrayList();
    estadosRespaldo = new ArrayList();
    empresasResultadosRespaldo = new ArrayList();
    tipoFiltroActual = 0;
    modoBusqueda = 0;
    bottomNavigation.setVisibility(View.GONE);
    empresaTextView.setVisibility(View.GONE);

    fabMenu = findViewById(R.id.action_menu);
    tvEstado = findViewById(R.id.estado);
    // Buttons this screen does not use are hidden. The remove-last button starts hidden; its
    // visibility later follows tvQuitarUltimo when the menu opens.
    findViewById(R.id.sort_importe).setVisibility(View.GONE);
    fabOrdenNumero = findViewById(R.id.sort_numeric);
    fabOrdenFecha = findViewById(R.id.sort_comprobante);
    fabQuitarTodos = findViewById(R.id.filter4);
    fabFecha = findViewById(R.id.filter);
    fabEmpresas = findViewById(R.id.filter3);
    fabTipos = findViewById(R.id.filter5);
    fabVendedores = findViewById(R.id.filter8);
    fabClientes = findViewById(R.id.filter9);
    fabQuitarUltimo = findViewById(R.id.filter6);
    fabEstados = findViewById(R.id.filter7);
    FloatingActionButton fabStock = findViewById(R.id.filter_stock);
    fabFecha.setLabelText("Filtrar por fecha");
    fabEmpresas.setLabelText("Filtrar por empresa");
    fabTipos.setLabelText("Filtrar por tipos");
    fabOrdenNumero.setLabelText("Ordenar por número");
    fabOrdenFecha.setLabelText("Ordenar por fecha");
    fabEstados.setLabelText("Filtrar por estado");
    fabClientes.setLabelText("Filtrar por cliente");
    fabStock.setVisibility(View.GONE);
    findViewById(R.id.sort_alphabetic).setVisibility(View.GONE);
    FloatingActionButton fabAlfabDesc = findViewById(R.id.sort_alphabeticDesc);
    fabAlfabDesc.setVisibility(View.GONE);

    FloatingActionButton fabNumDesc = findViewById(R.id.sort_numericDesc);
    fabNumDesc.setVisibility(View.GONE);
    fabAlfabDesc.setLabelVisibility(View.GONE);
    fabNumDesc.setLabelVisibility(View.GONE);
    fabOrdenNumero.setVisibility(View.VISIBLE);
    fabOrdenFecha.setVisibility(View.VISIBLE);
    fabEmpresas.setVisibility(View.VISIBLE);
    fabTipos.setVisibility(View.VISIBLE);
    fabEstados.setVisibility(View.VISIBLE);
    fabQuitarUltimo.setVisibility(View.GONE);
    fabOrdenNumero.setOnClickListener(this);
    fabOrdenFecha.setOnClickListener(this);
    fabFecha.setOnClickListener(this);
    fabEmpresas.setOnClickListener(this);
    fabTipos.setOnClickListener(this);
    fabQuitarTodos.setOnClickListener(this);
    fabQuitarUltimo.setOnClickListener(this);
    fabEstados.setOnClickListener(this);
    fabClientes.setOnClickListener(this);
    // With a fixed client the clients filter is never offered.
    if (clienteFijo != null) {
      fabClientes.setVisibility(View.GONE);
    }
    // The vendors filter is offered and wired only for super users.
    if (usuario.isSuperUser()) {
      fabVendedores.setVisibility(View.VISIBLE);
      fabVendedores.setOnClickListener(this);
    } else {
      fabVendedores.setVisibility(View.GONE);
      fabVendedores.setLabelVisibility(View.GONE);
    }
    // Opening the menu copies the remove-last link's visibility onto its FAB. Closing it restores
    // the toolbar icons that the sort and filter actions hid, and hides the whole menu until a
    // toolbar action opens it again.
    fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
      @Override
      public final void onMenuToggle(boolean opened) {
        if (opened) {
          if (tvQuitarUltimo.getVisibility() == View.GONE) {
            fabQuitarUltimo.setVisibility(View.GONE);
          } else {
            fabQuitarUltimo.setVisibility(View.VISIBLE);
          }
        } else {
          mostrarIconosMenu(true);
          fabMenu.setVisibility(View.GONE);
        }
      }
    });
    tvQuitarFiltros = findViewById(R.id.quitarfiltros);
    tvQuitarFiltros.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        limpiandoFiltros = true;
        limpiarFiltros();
        limpiandoFiltros = false;
      }
    });
    // Tapping the status line lists the active filters in a popup: the search text for "0", one
    // group per non-empty selection for "1", and the date range in dd/MM/yyyy for "2". Without any
    // filter, the tap does nothing.
    tvEstado.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        if (filtrosActivos.size() > 0) {
          ArrayList details = new ArrayList();

          for (String filtro : filtrosActivos) {
            switch (filtro) {
              case "0": {
                ArrayList gruposBusqueda = new ArrayList();
                UiHelpers.addGroup(gruposBusqueda, textoBusqueda, "Búsqueda", gruposBusqueda, details);
                break;
              }
              case "1":
                empresasRespaldo.clear();
                tiposRespaldo.clear();
                vendedoresRespaldo.clear();
                clientesRespaldo.clear();
                estadosRespaldo.clear();
                if (empresasSeleccionadas.size() > 0) {
                  details.add(new FilterGroup("Empresas", empresasSeleccionadas));
                }
                if (tiposSeleccionados.size() > 0) {
                  details.add(new FilterGroup("Tipos", tiposSeleccionados));
                }
                if (vendedoresSeleccionados.size() > 0) {
                  details.add(new FilterGroup("Vendedores", vendedoresSeleccionados));
                }
                if (estadosSeleccionados.size() > 0) {
                  details.add(new FilterGroup("Estados", estadosSeleccionados));
                }
                if (clientesSeleccionados.size() > 0) {
                  details.add(new FilterGroup("Clientes", clientesSeleccionados));
                }
                break;
              case "2": {
                String pattern;

                // onCreate stores bounds with a time part while the date dialog stores plain
                // dates, so the parse pattern is picked by looking for a colon.
                if (fechaInicio.contains(":")) {
                  pattern = "yyyy-MM-dd HH:mm:ss";
                } else {
                  pattern = "yyyy-MM-dd";
                }
                String fechaDesde = HelperApp.convertDate(fechaInicio, pattern, "dd/MM/yyyy");
                String fechaHasta = HelperApp.convertDate(fechaFin, pattern, "dd/MM/yyyy");
                ArrayList fechas = new ArrayList();

                fechas.add(fechaDesde + " - " + fechaHasta);
                AppUtils.addPairToList("Fecha", fechas, details);
                break;
              }
              default:
                break;
            }
          }
          HelperApp.buildFilterPopup(RemitosConsulta.this, tvEstado, details).show();
        }
      }
    });
    tvQuitarUltimo = findViewById(R.id.quitaultimo);
    tvQuitarUltimo.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        quitarUltimoFiltro();
      }
    });
    recyclerView = findViewById(R.id.reciclador);
    LinearLayoutManager layoutManager = UiHelpers.createLayoutManager(recyclerView, true, 1);
    recyclerView.setLayoutManager(layoutManager);
    // On a fresh instance scrollHelper is still null here, so this call is skipped. The controller
    // is created further down, once the adapter exists.
    if (scrollHelper != null) {
      scrollHelper.execute();
    }
    cargandoMas = false;
    remitos = new ArrayList<RemisionesModel>();
    adaptador = new RemitosAdapter(remitos, this, usuario.getPermisos().codigoempresa, usuario.isSuperUser());
    recyclerView.setAdapter(adaptador);

    // Configurar el controlador de scroll infinito
    LoadingMoreFactory loadingFactory = new LoadingMoreFactory();
    // InfiniteScrollController needs both an adapter and a layout manager on the RecyclerView, and
    // both were set just above.
    if (recyclerView.getAdapter() == null) {
      throw new IllegalStateException("Adapter needs to be set!");
    }
    if (recyclerView.getLayoutManager() == null) {
      throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
    }
    SpanCountProvider spanCountProvider = new SpanCountProvider(recyclerView.getLayoutManager());
    // The controller receives this activity as its callback object and the factory that inflates
    // the loading row.
    scrollHelper = new InfiniteScrollController(recyclerView, this, true, loadingFactory, spanCountProvider);
    inicio = 0;
    limite = 20;

    HelperApp.getCurrentDate("ddMMyyyy");
    String diaActual = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
    // The default window is built by moving the current timestamp rango days back and one day
    // forward. The bounds keep their time part, which both load paths cut off at the space.
    int rango = -5; //Rango de busqueda de remitos mostrados
    fechaInicio = HelperApp.addDays(rango, diaActual);
    fechaFin = HelperApp.addDays(1, diaActual);
    fabFecha.setColorNormalResId(R.color.colorPrimary);
    // The date filter starts active, so the first load already sends inicio=0 and the status line
    // reports active filters.
    filtrosActivos.add("2");
    Toast.makeText(RemitosConsulta.this, "Filtros Activos. Se muestran por defecto los comprobante de la última semana. Podrá quitar ese filtro y aplicar otros.", Toast.LENGTH_LONG).show();
    new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
  }

  /**
   * Wires two search views to this same listener: action_search for text (modoBusqueda 0) and
   * action_search_code for numbers only (modoBusqueda 1). The mode is set when a view is opened,
   * so a query is sent with the mode of the view opened last.
   */
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    this.menu = menu;
    getMenuInflater().inflate(R.menu.menu_remitos, menu);
    menuFiltro = menu.findItem(R.id.action_filtro);
    searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    if (searchView != null) {
      ImageView botonBuscar = searchView.findViewById(R.id.search_button);
      botonBuscar.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
      searchView.setOnSearchClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          modoBusqueda = 0;
        }
      });
      searchView.setOnQueryTextListener(this);
      // Removes the search and reloads unless cerrandoBusqueda is set. Returning false lets the
      // SearchView collapse normally afterwards.
      searchView.setOnCloseListener(new SearchView.OnCloseListener() {
        @Override
        public final boolean onClose() {
          if (!cerrandoBusqueda) {
            quitarBusqueda();
          }
            return false;
        }
      });
    }
    searchViewCodigo = (SearchView) menu.findItem(R.id.action_search_code).getActionView();
    if (searchViewCodigo != null) {
      searchViewCodigo.setInputType(InputType.TYPE_CLASS_NUMBER);
      ImageView botonBuscarCodigo = searchViewCodigo.findViewById(R.id.search_button);
      botonBuscarCodigo.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
      searchViewCodigo.setOnSearchClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          modoBusqueda = 1;
        }
      });
      searchViewCodigo.setOnQueryTextListener(this);
      searchViewCodigo.setOnCloseListener(new SearchView.OnCloseListener() {
        @Override
        public final boolean onClose() {
          if (!cerrandoBusqueda) {
            quitarBusqueda();
          }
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
      // The map screen receives the whole current list through the static CommonUtils.sharedValue.
      case R.id.action_map:
        Intent irMapMultiple = new Intent(RemitosConsulta.this, MultiMapRemitosActivity.class);
        irMapMultiple.putExtra("empresa", empresaCodigo);
        CommonUtils.sharedValue = remitos;
        irMapMultiple.putExtra("usuario", usuario);
        startActivity(irMapMultiple);
        break;
      // Sort mode: the toolbar icons are hidden and only the two sort buttons stay in the menu,
      // which is then shown and opened. Closing it restores the toolbar through the toggle
      // listener set in onCreate.
      case R.id.action_sort:
        mostrarIconosMenu(false);

        fabOrdenFecha.setVisibility(View.VISIBLE);
        fabOrdenFecha.setLabelVisibility(View.VISIBLE);
        fabOrdenNumero.setVisibility(View.VISIBLE);
        fabOrdenNumero.setLabelVisibility(View.VISIBLE);
        fabEmpresas.setVisibility(View.GONE);
        fabEmpresas.setLabelVisibility(View.GONE);
        fabTipos.setVisibility(View.GONE);
        fabTipos.setLabelVisibility(View.GONE);
        fabFecha.setVisibility(View.GONE);
        fabFecha.setLabelVisibility(View.GONE);
        fabVendedores.setVisibility(View.GONE);
        fabVendedores.setLabelVisibility(View.GONE);
        fabClientes.setVisibility(View.GONE);
        fabClientes.setLabelVisibility(View.GONE);
        fabEstados.setVisibility(View.GONE);
        fabEstados.setLabelVisibility(View.GONE);
        fabQuitarTodos.setVisibility(View.GONE);
        fabQuitarTodos.setLabelVisibility(View.GONE);
        fabQuitarUltimo.setVisibility(View.GONE);
        fabQuitarUltimo.setLabelVisibility(View.GONE);
        fabMenu.setVisibility(View.VISIBLE);
        fabMenu.open(true);
        break;
      // Manual refresh works only online. It restarts at the first row in mode 0, which also warns
      // when nothing is found.
      case R.id.action_sinc:
        if (enLinea) {
          inicio = 0;
          limite = 20;
          new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } else {
          Toast.makeText(RemitosConsulta.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }
        break;
      // Filter mode: a list button is shown only when its name list has entries. Vendors also
      // require a super user, and clients require that there is no fixed client.
      case R.id.action_filtro:
        mostrarIconosMenu(false);
        fabOrdenFecha.setVisibility(View.GONE);
        fabOrdenFecha.setLabelVisibility(View.GONE);
        fabOrdenNumero.setVisibility(View.GONE);
        fabOrdenNumero.setLabelVisibility(View.GONE);
        fabFecha.setVisibility(View.VISIBLE);
        fabFecha.setLabelVisibility(View.VISIBLE);
        fabQuitarTodos.setVisibility(View.VISIBLE);
        fabQuitarTodos.setLabelVisibility(View.VISIBLE);
        fabQuitarUltimo.setVisibility(View.VISIBLE);
        fabQuitarUltimo.setLabelVisibility(View.VISIBLE);
        if (vendedoresNombres.size() > 0 && usuario.isSuperUser()) {
          fabVendedores.setVisibility(View.VISIBLE);
          fabVendedores.setLabelVisibility(View.VISIBLE);
        } else {
          fabVendedores.setVisibility(View.GONE);
          fabVendedores.setLabelVisibility(View.GONE);
        }
        if (empresasNombres.size() == 0) {
          fabEmpresas.setVisibility(View.GONE);
          fabEmpresas.setLabelVisibility(View.GONE);
        } else {
          fabEmpresas.setVisibility(View.VISIBLE);
          fabEmpresas.setLabelVisibility(View.VISIBLE);
        }
        if (tiposNombres.size() == 0) {
          fabTipos.setVisibility(View.GONE);
          fabTipos.setLabelVisibility(View.GONE);
        } else {
          fabTipos.setVisibility(View.VISIBLE);
          fabTipos.setLabelVisibility(View.VISIBLE);
        }
        if (estadosNombres.size() == 0) {
          fabEstados.setVisibility(View.GONE);
          fabEstados.setLabelVisibility(View.GONE);
        } else {
          fabEstados.setVisibility(View.VISIBLE);
          fabEstados.setLabelVisibility(View.VISIBLE);
        }
        if (clienteFijo != null || clientesNombres.size() == 0) {
          fabClientes.setVisibility(View.GONE);
          fabClientes.setLabelVisibility(View.GONE);
        } else {
          fabClientes.setVisibility(View.VISIBLE);
          fabClientes.setLabelVisibility(View.VISIBLE);
        }
        fabMenu.setVisibility(View.VISIBLE);
        fabMenu.open(true);
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onPause() {
    super.onPause();

    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiverActualizar);
  }

  @Override
  public final void onResume() {
    super.onResume();

    LocalBroadcastManager.getInstance(this).registerReceiver(receiverActualizar, new IntentFilter("remitos entregas pendientes"));
  }

  /**
   * Empty text does nothing, so clearing the field does not remove the search; removal happens
   * through quitarBusqueda when a search view closes. Otherwise "0" is added once and the list
   * reloads in mode 1 from the first row.
   */
  public final void buscarConTexto() {
    if (!textoBusqueda.equals("")) {
      if (!filtrosActivos.contains("0")) {
        filtrosActivos.add("0");
      }
      inicio = 0;
      limite = 20;
      totalRemitos = 0;
      new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
      cerrandoBusqueda = false;
    }
  }

  /**
   * Called by FilterListDialogFragment with the chosen display names and the exclusion flag, for
   * the type stored in tipoFiltroActual.
   */
  @Override
  public final void applyFilter(List<String> selecciones, boolean exclusion) {

    if (!filtrosActivos.contains("1")) {
      filtrosActivos.add("1");
    }
    // Every backup is emptied first and only the current type's backup is refilled, so
    // quitarUltimoFiltro can undo just the latest applied list filter.
    empresasRespaldo.clear();
    tiposRespaldo.clear();
    vendedoresRespaldo.clear();
    clientesRespaldo.clear();
    estadosRespaldo.clear();
    empresasResultadosRespaldo.clear();
    vendedoresResultadosRespaldo.clear();
    clientesResultadosRespaldo.clear();
    tiposResultadosRespaldo.clear();
    switch (tipoFiltroActual) {
      case 1:
        empresasRespaldo = new ArrayList(empresasSeleccionadas);
        empresasResultadosRespaldo = new ArrayList(empresasResultados);
        empresasActivas = true;
        fabEmpresas.setColorNormalResId(R.color.colorPrimary);
        empresasSeleccionadas = UiHelpers.tagButton(1, fabEmpresas, selecciones);
        empresasExclusion = exclusion;
        // getKeysForValues turns names back into codes through the type's map. Example: with
        // empresasMapa {"3":"A"}, a selection of A gives empresasResultados ["3"], which the
        // online request sends as '3'.
        empresasResultados = HelperApp.getKeysForValues(selecciones, empresasMapa);
        break;
      case 2:
        tiposRespaldo = new ArrayList(tiposSeleccionados);
        tiposResultadosRespaldo = new ArrayList(tiposResultados);
        tiposActivos = true;
        fabTipos.setColorNormalResId(R.color.colorPrimary);
        tiposSeleccionados = UiHelpers.tagButton(1, fabTipos, selecciones);
        tiposExclusion = exclusion;
        tiposResultados = HelperApp.getKeysForValues(selecciones, tiposMapa);
        break;
      case 3:
        vendedoresRespaldo = new ArrayList(vendedoresSeleccionados);
        vendedoresResultadosRespaldo = new ArrayList(vendedoresResultados);
        vendedoresActivos = true;
        fabVendedores.setColorNormalResId(R.color.colorPrimary);
        vendedoresSeleccionados = UiHelpers.tagButton(1, fabVendedores, selecciones);
        vendedoresExclusion = exclusion;
        vendedoresResultados = HelperApp.getKeysForValues(selecciones, vendedoresMapa);
        break;
      case 4:
        // Estados keeps no copy of its previous codes; quitarUltimoFiltro recomputes them from
        // estadosRespaldo instead.
        estadosRespaldo = new ArrayList(estadosSeleccionados);
        new ArrayList(estadosResultados);
        estadosActivos = true;
        fabEstados.setColorNormalResId(R.color.colorPrimary);
        estadosSeleccionados = UiHelpers.tagButton(1, fabEstados, selecciones);
        estadosExclusion = exclusion;
        estadosResultados = HelperApp.getKeysForValues(selecciones, estadosMapa);
        break;
      case 5:
        clientesRespaldo = new ArrayList(clientesSeleccionados);
        clientesResultadosRespaldo = new ArrayList(clientesResultados);
        clientesActivos = true;
        fabClientes.setColorNormalResId(R.color.colorPrimary);
        clientesSeleccionados = UiHelpers.tagButton(1, fabClientes, selecciones);
        clientesExclusion = exclusion;
        clientesResultados = HelperApp.getKeysForValues(selecciones, clientesMapa);
        break;
    }
    inicio = 0;
    totalRemitos = 0;
    new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
  }

  /**
   * Undoes one filter, picked from filtrosActivos through UiHelpers.getFromEnd, or clears
   * everything when none is active. Search and date filters are dropped outright. A list filter is
   * rolled back to the selection that the last applyFilter saved for tipoFiltroActual.
   */
  public final void quitarUltimoFiltro() {
    inicio = 0;
    totalRemitos = 0;
    if (filtrosActivos.size() > 0) {
      // Makes the next actualizarEstadoFiltros hide the remove-last link.
      ignorarConteo = true;

      String ultimoFiltro = (String) UiHelpers.getFromEnd(filtrosActivos, 1);

      switch (ultimoFiltro) {
        case "0":
          filtrosActivos.remove("0");
          actualizarEstadoFiltros();
          textoBusqueda = "";
          inicio = 0;
          totalRemitos = 0;
          new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
          break;

        case "1":
          switch (tipoFiltroActual) {
            case 1:
              empresasSeleccionadas = new ArrayList(empresasRespaldo);
              empresasResultados = new ArrayList(empresasResultadosRespaldo);
              // An empty backup means the type had no selection before the last apply. The type is
              // then cleared through limpiarFiltros, which with limpiandoFiltros false touches
              // only this type and starts its own reload.
              if (empresasRespaldo.size() == 0) {
                limpiarFiltros();
              } else {
                inicio = 0;
                totalRemitos = 0;
                new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
              }
              break;
            case 2:
              tiposSeleccionados = new ArrayList(tiposRespaldo);
              tiposResultados = new ArrayList(tiposResultadosRespaldo);
              if (tiposRespaldo.size() == 0) {
                limpiarFiltros();
              } else {
                inicio = 0;
                totalRemitos = 0;
                new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
              }
              break;
            case 3:

              vendedoresSeleccionados = new ArrayList(vendedoresRespaldo);
              vendedoresResultados = new ArrayList(vendedoresResultadosRespaldo);
              if (vendedoresRespaldo.size() == 0) {
                limpiarFiltros();
              } else {
                inicio = 0;
                totalRemitos = 0;
                new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
              }
              break;
            case 4:

              estadosSeleccionados = new ArrayList(estadosRespaldo);
              estadosResultados = HelperApp.getKeysForValues(estadosRespaldo, estadosMapa);
              if (estadosRespaldo.size() == 0) {
                limpiarFiltros();
                estadosActivos = false;
              } else {
                inicio = 0;
                totalRemitos = 0;
                new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
              }
              break;
            case 5:

              clientesSeleccionados = new ArrayList(clientesRespaldo);
              clientesResultados = new ArrayList(clientesResultadosRespaldo);
              if (clientesRespaldo.size() == 0) {
                limpiarFiltros();
              } else {
                inicio = 0;
                totalRemitos = 0;
                new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
              }
              break;

          }
          break;
        case "2":
          filtrosActivos.remove("2");
          fechaFin = "";
          fechaInicio = "";
          inicio = 0;
          totalRemitos = 0;
          new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
          break;
      }
    } else {
      // Nothing to undo, so this acts like clear all.
      limpiandoFiltros = true;
      limpiarFiltros();
      limpiandoFiltros = false;
    }
  }

  /**
   * Drops the text search and reloads from the first row in mode 1. Both search views call it from
   * their close listeners.
   */
  public final void quitarBusqueda() {
    filtrosActivos.remove("0");
    inicio = 0;
    totalRemitos = 0;
    textoBusqueda = "";
    new RemitosLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
  }

  /**
   * Makes one sort mode current and repaints both sort buttons: 1 for number, 3 for date, 2 for
   * neither. The direction flags are left to the caller.
   */
  public final void seleccionarOrden(int tipoOrden) {

    switch (tipoOrden) {
      case 1:
        //ORDEN POR NUMERO
        modoOrdenNumero = true;
        modoOrdenFecha = false;
        fabOrdenNumero.setColorNormalResId(R.color.colorPrimary);
        fabOrdenFecha.setColorNormalResId(R.color.colorAccent);
        fabOrdenFecha.setImageResource(R.mipmap.sort_alphabetic);
        break;
      case 2:
        //NINGUNO
        modoOrdenNumero = false;
        modoOrdenFecha = false;
        fabOrdenNumero.setColorNormalResId(R.color.colorAccent);
        fabOrdenNumero.setImageResource(R.mipmap.sort_numeric);
        fabOrdenFecha.setColorNormalResId(R.color.colorAccent);
        fabOrdenFecha.setImageResource(R.mipmap.sort_alphabetic);
        break;
      case 3:
        //ORDEN POR FECHA
        modoOrdenNumero = false;
        modoOrdenFecha = true;
        fabOrdenFecha.setColorNormalResId(R.color.colorPrimary);
        fabOrdenNumero.setColorNormalResId(R.color.colorAccent);
        fabOrdenNumero.setImageResource(R.mipmap.sort_numeric);
        break;
    }
  }

  /**
   * menu stays null until onCreateOptionsMenu has run, and the findItem results are used
   * unchecked, so any failure is caught and only logged.
   */
  public final void mostrarIconosMenu(boolean mostrar) {
    try {
      menu.findItem(R.id.action_search).setVisible(mostrar);
      menu.findItem(R.id.action_search_code).setVisible(mostrar);
      menu.findItem(R.id.action_filtro).setVisible(mostrar);
      menu.findItem(R.id.action_sort).setVisible(mostrar);
      menu.findItem(R.id.action_sinc).setVisible(mostrar);

      if (mostrar) {
        toolbar8.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
      } else {
        toolbar8.setNavigationIcon(null);
      }
    } catch (Exception ex) {
      Log.e("consultaremito", "no se pudo ocultar los iconos");
    }
  }

  /**
   * True once every match counted by the last load is in the adapter. Example: totalRemitos 45
   * with 40 items gives false; with 45 items it gives true.
   */
  @Override
  public final boolean isSelectionActive() {
    return totalRemitos <= adaptador.getItemCount();
  }

  /**
   * Leaves for the home screen chosen by HelperApp for this user's screen type.
   */
  @Override
  public final void goHome() {
    HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
  }

  /**
   * Joins cantidad copies of marcador with commas. Example: 3 and "?" give "?,?,?". A count of 0
   * gives an empty string, which the offline query reads as no filter for that type.
   */
  private static String marcadores(int cantidad, String marcador) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < cantidad; i++) {
      if (i > 0) {
        sb.append(",");
      }
      sb.append(marcador);
    }
    return sb.toString();
  }

  /**
   * Supplies the loading row for the infinite-scroll footer and keeps its progress layout in
   * layoutCargando so that isMultiSelect can show or hide it. Binding needs no data.
   */
  public final class LoadingMoreFactory implements LoadMoreAdapterFactory {
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
      // Inflar el layout de carga
      View view = UiHelpers.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
      LinearLayout circularprogressli2 = view.findViewById(R.id.circularprogressli);
      layoutCargando = circularprogressli2;
      return new LoadingViewHolder(view);
    }

    @Override
    public final void onBindViewHolder() {}
  }

  /**
   * Runs one load. The single Integer argument is the mode (0, 1 or -1). doInBackground returns a
   * list with the mode at index 0 and the parsed remitos at index 1, and onPostExecute applies it
   * on the main thread. onPreExecute creates the progress dialog and onPostExecute dismisses it at
   * the end.
   */
  public final class RemitosLoadTask extends AsyncTask<Integer, Void, ArrayList> {
    public ProgressWaitDialog loadingDialog;

    @Override
    public final ArrayList doInBackground(Integer... arg) {

      ArrayList datos = new ArrayList();
      datos.add(arg[0]);

      // Mode -1 moves the window forward by one page, for example desplazamiento 20 with limite 20
      // becomes 40, and inicio follows it. Any other mode restarts at the first row, so a new
      // filter or sort never keeps the old offset.
      if (arg[0] == -1) {
        desplazamiento += limite;
        inicio = desplazamiento;
      } else {
        desplazamiento = 0;
        inicio = 0;
      }

      if (enLinea) { //ONLINE
        // Only a paging load keeps the names already listed for the dialogs; any other load starts
        // the name lists fresh.
        boolean masResultados = arg[0] == -1;
        ArrayList remitosNuevos = new ArrayList();
        String serverDefault = "ocupado";
        try {

          // The server base comes from the SERVER row of the local master table, column index 3.
          // With no row it becomes empty, and on an exception it keeps its initial value.
          Cursor sQueryServer = AppDatabase.getInstance(getApplicationContext()).getAppMaster("SERVER");
          if (sQueryServer != null && sQueryServer.getCount() > 0) {
            sQueryServer.moveToFirst();
            serverDefault = sQueryServer.getString(3);
          } else {
            serverDefault = "";
          }
          if (sQueryServer != null) {
            sQueryServer.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // inicio=1 is sent only when no filter code is active. The ids, the operation and the
        // fixed client are added only when set. The string ends with an empty &empresa= for the
        // company filter to fill.
        url = "?authorization=" + HelperApp.getAuthorization(getApplicationContext()) +
            "&idusuario=" + usuario.getIdUsuario()
            + "&inicio=" + (filtrosActivos.size() == 0 ? 1 : 0) + "&desdereg=" + inicio + "&hastareg=" + limite + "&empresasel=" + empresaCodigo + "&buscar=" + Uri.encode(textoBusqueda) +
            (idRemito.equals("") ? "" : "&id=" + idRemito) +
            (idWeb.equals("") ? "" : "&idweb=" + idWeb) +
            (tipoOperacion == 0 ? "" : "&operacion=" + tipoOperacion) +
            (clienteFijo != null ? "&cliente=" + clienteFijo.getIdentificador() : "") + "&empresa=";
        // Dates are sent only when both bounds are set, each cut to the part before its first
        // space.
        if (!fechaInicio.equals("") && !fechaFin.equals("")) {
          if (fechaInicio.contains(" ")) {
            url += "&desde=" + fechaInicio.split(" ")[0];
          } else {
            url += "&desde=" + fechaInicio;
          }
          if (fechaFin.contains(" ")) {
            url += "&hasta=" + fechaFin.split(" ")[0];
          } else {
            url += "&hasta=" + fechaFin;
          }
        }
        // The default order is fechadesc. The number mode is checked last, so it would decide if
        // both modes were set.
        String orden = "fechadesc";
        if (modoOrdenFecha) {
          if (ordenFechaInverso) {
            orden = "fechaasc";
          } else {
            orden = "fechadesc";
          }
        }
        if (modoOrdenNumero) {
          if (ordenNumeroInverso) {
            orden = "numeroasc";
          } else {
            orden = "numerodesc";
          }
        }
        url += "&orden=" + orden;
        for (String filtro : filtrosActivos) {
          switch (filtro) {
            case "0":
              SharedPreferences sharedPref = getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
              boolean exacta = sharedPref.getBoolean("switch", false);
              String textoCitado = textoBusqueda;
              // Quoting: text holding both quote kinds has its double quotes turned into single
              // ones and is then wrapped in double quotes. Text with only single quotes is wrapped
              // in double quotes, and anything else in single quotes. Example: a'b"c becomes
              // "a'b'c".
              if (textoCitado.contains("'") && textoCitado.contains("\"")) {
                textoCitado = textoCitado.replaceAll("\"", "'");
              }
              if (textoCitado.contains("'")) {
                textoCitado = "\"" + textoCitado + "\"";
              } else {
                textoCitado = "'" + textoCitado + "'";
              }
              // Exact mode comes from the Busqueda preferences switch. Non-exact searches also
              // send which search view is in use.
              url += "&buscar=" + Uri.encode(textoCitado) + (exacta ? "&exacta=1" : "&exacta=0&codigo=" + modoBusqueda);
              break;
            case "1":
              // Each active list sends its codes as a quoted, comma-joined value. Example: codes 3
              // and 5 build '3','5', and substring drops the trailing comma. The value is passed
              // to UiHelpers.appendReplacing with the parameter name and the & to %26 pair.
              if (empresasActivas && empresasResultados.size() > 0) {
                String empresas = "";
                for (String empresa : (ArrayList<String>) empresasResultados) {
                  empresas += "'" + empresa + "',";
                }
                String listaEmpresas = empresas.substring(0, empresas.length() - 1);
                url = UiHelpers.appendReplacing(new StringBuilder().append(url), "&empresa=", listaEmpresas, "&", "%26");
              }
              if (tiposActivos && tiposResultados.size() > 0) {
                String tipos = "";
                for (String tipo : (ArrayList<String>) tiposResultados) {
                  tipos += "'" + tipo + "',";
                }
                String listaTipos = tipos.substring(0, tipos.length() - 1);
                url = UiHelpers.appendReplacing(new StringBuilder().append(url), "&tipo=", listaTipos, "&", "%26");
              }
              if (vendedoresActivos && vendedoresResultados.size() > 0) {
                String vendedores = "";
                for (String vendedor : (ArrayList<String>) vendedoresResultados) {
                  vendedores += "'" + vendedor + "',";
                }
                String listaVendedores = vendedores.substring(0, vendedores.length() - 1);
                url = UiHelpers.appendReplacing(new StringBuilder().append(url), "&vendedor=", listaVendedores, "&", "%26");
              }
              if (estadosActivos && estadosResultados.size() > 0) {
                String estados = "";
                for (String estado : (ArrayList<String>) estadosResultados) {
                  estados += "'" + estado + "',";
                }
                String listaEstados = estados.substring(0, estados.length() - 1);
                url = UiHelpers.appendReplacing(new StringBuilder().append(url), "&estado=", listaEstados, "&", "%26");
              }
              if (clientesActivos && clientesResultados.size() > 0) {
                String clientes = "";
                for (String cliente : (ArrayList<String>) clientesResultados) {
                  clientes += "'" + cliente + "',";
                }
                String listaClientes = clientes.substring(0, clientes.length() - 1);
                url = UiHelpers.appendReplacing(new StringBuilder().append(url), "&cliente=", listaClientes, "&", "%26");
              }
              break;
          }
        }

        String urlServer = serverDefault + "/apph/remitos/consultar/comprobantes" + url;
        String LeerLote = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), urlServer)), "POST"));

        // An empty response or a JSON error leaves remitosNuevos empty, which modes 0 and 1
        // display as an empty list.
        if (!LeerLote.isEmpty()) {
          try {
            JSONObject datosPD = new JSONObject(LeerLote);
            JSONArray remitosArray = datosPD.getJSONArray("remitos");
            JSONArray tiposArray = datosPD.has("tipos") ? datosPD.getJSONArray("tipos") : new JSONArray();
            JSONArray estadosArray = datosPD.has("estados") ? datosPD.getJSONArray("estados") : new JSONArray();
            JSONArray clientesArray = datosPD.has("clientes") ? datosPD.getJSONArray("clientes") : new JSONArray();
            JSONArray vendedoresArray = datosPD.has("vendedores") ? datosPD.getJSONArray("vendedores") : new JSONArray();
            JSONArray empresasArray = datosPD.has("empresas") ? datosPD.getJSONArray("empresas") : new JSONArray();
            JSONArray domicilioArray = datosPD.has("domionline") ? datosPD.getJSONArray("domionline") : new JSONArray();

            // Slots follow the order tipos, vendedores, estados, clientes, empresas, matching the
            // checks in onPostExecute.
            Integer[] botones = new Integer[5];
            if (tiposArray.length() > 0) {

              botones[0] = 1;

              // parseCodeMap receives the existing map and either the current names (when paging)
              // or a fresh list. The map and list it returns replace the fields; the vendedores,
              // estados, clientes and empresas blocks below follow the same pattern.
              Object returnTipos[] = HelperApp.parseCodeMap(tiposArray, "codigo", tiposMapa, masResultados ? tiposNombres : new ArrayList<String>());
              tiposMapa = (HashMap) returnTipos[0];
              tiposNombres = (List) returnTipos[1];
            } else {
              botones[0] = 1;
            }
            if (vendedoresArray.length() > 0) {

              botones[1] = 1;

              Object returnVendedores[] = HelperApp.parseCodeMap(vendedoresArray, "codigo", vendedoresMapa, masResultados ? vendedoresNombres : new ArrayList<String>());
              vendedoresMapa = (HashMap) returnVendedores[0];
              vendedoresNombres = (List) returnVendedores[1];
            } else {
              botones[1] = 1;
            }
            if (estadosArray.length() > 0) {

              botones[2] = 1;

              Object returnEstados[] = HelperApp.parseCodeMap(estadosArray, "codigo", estadosMapa, masResultados ? estadosNombres : new ArrayList<String>());
              estadosMapa = (HashMap) returnEstados[0];
              estadosNombres = (List) returnEstados[1];
            } else {
              botones[2] = 1;
            }
            if (clientesArray.length() > 0 && clienteFijo == null) {

              botones[3] = 1;

              Object returnClientes[] = HelperApp.parseCodeMap(clientesArray, "codigo", clientesMapa, masResultados ? clientesNombres : new ArrayList<String>());
              clientesMapa = (HashMap) returnClientes[0];
              clientesNombres = (List) returnClientes[1];
            } else {
              botones[3] = 1;
            }
            if (empresasArray.length() > 0) {

              botones[4] = 1;

              Object returnEmpresas[] = HelperApp.parseCodeMap(empresasArray, "codigo", empresasMapa, masResultados ? empresasNombres : new ArrayList<String>());
              empresasMapa = (HashMap) returnEmpresas[0];
              empresasNombres = (List) returnEmpresas[1];
            } else {
              botones[4] = 1;

            }

            // Addresses sent with the page are saved in the local address table, keyed by codigo.
            // A failure stops saving the remaining addresses but does not affect the page itself.
            if (domicilioArray.length() > 0) {
              try {
                JSONObject domioJson = new JSONObject();
                AppDatabase db = AppDatabase.getInstance(RemitosConsulta.this);
                Object[] bulkInsert = HelperApp.prepareInsertStatement(db, "address");
                for (int idx = 0; idx < domicilioArray.length(); idx++) {

                  domioJson = domicilioArray.getJSONObject(idx);
                  String id_domi = domioJson.getString("codigo");
                  db.insertRow(id_domi, domioJson.toString(), "address", (SQLiteStatement) bulkInsert[0], domioJson, AppDatabase.currentDateTime());
                }
              } catch (Exception ex) {
                ex.printStackTrace();
              }

            }
            // totalRemitos takes the server's cantidad, and inicio moves past this page, only when
            // the page is non-empty.
            if (remitosArray.length() > 0) {
              remitosNuevos = parsearRemitos(remitosArray);
              totalRemitos = datosPD.getInt("cantidad");
              inicio += limite;
            }

            visibilidadBotones = botones;

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        datos.add(remitosNuevos);

      } else {
        // Offline path: builds a parameterized query over the local remitos table from the same
        // filter state.
        SQLiteOpenHelper ESQLite = AppDatabase.getInstance(RemitosConsulta.this);
        busquedaExacta = false;
        fechaDesdeSql = "";
        fechaHastaSql = "";
        empresasSql = "";
        tiposSql = "";
        vendedoresSql = "";
        estadosSql = "";
        clientesSql = "";

        // Bounds are cut at the first space, and dd/MM/yyyy values are converted to yyyy-MM-dd for
        // SQLite date().
        if (!fechaInicio.equals("") || !fechaFin.equals("")) {
          fechaDesdeSql = fechaInicio.split(" ")[0];
          fechaHastaSql = fechaFin.split(" ")[0];
          if (fechaDesdeSql.contains("/")) {
            fechaDesdeSql = HelperApp.convertDate(fechaDesdeSql, "dd/MM/yyyy", "yyyy-MM-dd");
            fechaHastaSql = HelperApp.convertDate(fechaHastaSql, "dd/MM/yyyy", "yyyy-MM-dd");
          }

        }
        ArrayList<String> empresasArgs = new ArrayList<String>();
        ArrayList<String> tiposArgs = new ArrayList<String>();
        ArrayList<String> vendedoresArgs = new ArrayList<String>();
        ArrayList<String> estadosArgs = new ArrayList<String>();
        ArrayList<String> clientesArgs = new ArrayList<String>();
        for (String filtro : filtrosActivos) {

          switch (filtro) {
            case "0":
              SharedPreferences sharedPref = getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
              busquedaExacta = sharedPref.getBoolean("switch", false);
              break;
            case "1":
              // Offline uses the selected names, not the ...Resultados codes, and maps each name
              // back through getKeyForValue. Vendedores and estados are compared as numbers, the
              // other types as text.
              if (empresasSeleccionadas.size() > 0) {
                empresasArgs.clear();
                for (String seleccion : (ArrayList<String>) empresasSeleccionadas) {

                  empresasArgs.add(String.valueOf(HelperApp.getKeyForValue(seleccion, empresasMapa)));
                }
                empresasSql = marcadores(empresasArgs.size(), "?");
              }

              if (tiposSeleccionados.size() > 0) {
                tiposArgs.clear();
                for (String seleccion : (ArrayList<String>) tiposSeleccionados) {

                  tiposArgs.add(String.valueOf(HelperApp.getKeyForValue(seleccion, tiposMapa)));
                }
                tiposSql = marcadores(tiposArgs.size(), "?");
              }
              if (vendedoresSeleccionados.size() > 0) {
                vendedoresArgs.clear();
                for (String seleccion : (ArrayList<String>) vendedoresSeleccionados) {

                  vendedoresArgs.add(String.valueOf(HelperApp.getKeyForValue(seleccion, vendedoresMapa)));
                }
                vendedoresSql = marcadores(vendedoresArgs.size(), "CAST(? AS NUMERIC)");
              }
              if (estadosSeleccionados.size() > 0) {
                estadosArgs.clear();
                for (String seleccion : (ArrayList<String>) estadosSeleccionados) {

                  estadosArgs.add(String.valueOf(HelperApp.getKeyForValue(seleccion, estadosMapa)));
                }
                estadosSql = marcadores(estadosArgs.size(), "CAST(? AS NUMERIC)");
              }
              if (clientesSeleccionados.size() > 0) {
                clientesArgs.clear();
                for (String seleccion : (ArrayList<String>) clientesSeleccionados) {

                  clientesArgs.add(String.valueOf(HelperApp.getKeyForValue(seleccion, clientesMapa)));
                }
                clientesSql = marcadores(clientesArgs.size(), "?");
              }
              break;
          }
        }
        String clientesFiltro = clientesSql;
        // A fixed client replaces any client selection: one numeric placeholder bound to its
        // identifier, or no client filter when the identifier is empty.
        if (clienteFijo != null) {
          clientesArgs.clear();
          String codigoCliente = clienteFijo.getIdentificador();
          if (codigoCliente.equals("")) {
            clientesFiltro = "";
          } else {
            clientesFiltro = "CAST(? AS NUMERIC)";
            clientesArgs.add(codigoCliente);
          }
        }
        int offset = desplazamiento;
        SQLiteDatabase sqLiteDB = ESQLite.getReadableDatabase();
        ArrayList<String> argumentos = new ArrayList<String>();
        String condicionBusqueda;
        if (textoBusqueda.equals("")) {
          condicionBusqueda = "";
        } else {
          // El texto buscado se pasa como parametro de la consulta
          condicionBusqueda = " AND Data like ?";
          // A non-exact search matches the text anywhere in the stored JSON. An exact one needs
          // a whole quoted value inside the stored JSON to match.
          argumentos.add(!busquedaExacta ? "%" + textoBusqueda + "%" : "%\"" + textoBusqueda + "\"%");
        }
        // Arguments are appended in the same order as the conditions below: search, dates,
        // empresas, tipos, estados, vendedores, clientes. Changing either order would bind values
        // to the wrong placeholders.
        boolean filtraFechas = !fechaDesdeSql.equals("") && !fechaHastaSql.equals("");
        if (filtraFechas) {
          argumentos.add(fechaDesdeSql);
          argumentos.add(fechaHastaSql);
        }
        if (!empresasSql.equals("")) {
          argumentos.addAll(empresasArgs);
        }
        if (!tiposSql.equals("")) {
          argumentos.addAll(tiposArgs);
        }
        if (!estadosSql.equals("")) {
          argumentos.addAll(estadosArgs);
        }
        if (!vendedoresSql.equals("")) {
          argumentos.addAll(vendedoresArgs);
        }
        if (!clientesFiltro.equals("")) {
          argumentos.addAll(clientesArgs);
        }
        String condiciones = condicionBusqueda
            + (filtraFechas
            ? " AND (date(fecha) between date(?) AND date(?))" : "")
            + (empresasSql.equals("") ? "" : " AND empresa IN (" + empresasSql + ")")
            + (tiposSql.equals("") ? "" : " AND tipo IN (" + tiposSql + ")")
            + (estadosSql.equals("") ? "" : " AND estado IN (" + estadosSql + ")")
            + (vendedoresSql.equals("") ? "" : " AND vendcod IN (" + vendedoresSql + ")")
            + (clientesFiltro.equals("") ? "" : " AND clicod IN (" + clientesFiltro + ")");
        // Every condition starts with AND, so the WHERE prefix is patched. Example: " WHERE AND
        // (date(...))" becomes "WHERE  (date(...))". With no conditions the query has no WHERE at
        // all.
        String consultaRemitos = ("SELECT Data FROM remitos" + (condiciones.equals("") ? "" : " WHERE".concat(condiciones)))
            .replace("WHERE AND", "WHERE ");
        String[] parametros = argumentos.toArray(new String[0]);
        // The unpaged query runs only to count matches for totalRemitos. The paged query reads a
        // fixed 20 rows from desplazamiento, e.g. OFFSET 40 for the third page.
        Cursor cursorConteo = sqLiteDB.rawQuery(consultaRemitos, parametros);
        int count = cursorConteo.getCount();
        cursorConteo.close();
        String consultaPaginada = consultaRemitos + " LIMIT 20 OFFSET " + offset;
        ArrayList datosRemitos = new ArrayList();
        Cursor cursorRemitos = sqLiteDB.rawQuery(consultaPaginada, parametros);
        datosRemitos.add(Integer.valueOf(count));
        datosRemitos.add(cursorRemitos);
        JSONArray arregloRemitos = new JSONArray();
        Cursor sqlRemitos = (Cursor) datosRemitos.get(1);

        // Each stored Data string goes into a JSON array so that parsearRemitos handles local rows
        // the same way as server rows.
        if (sqlRemitos != null && sqlRemitos.moveToFirst()) {
          do {
            arregloRemitos.put(sqlRemitos.getString(0));
          } while (sqlRemitos.moveToNext());
        }
        if (sqlRemitos != null) {
          sqlRemitos.close();
        }

        totalRemitos = (Integer) datosRemitos.get(0);
        datos.add(parsearRemitos(arregloRemitos));
      }

      return datos;
    }

    @Override
    public final void onPostExecute(ArrayList result) {
      switch ((int) result.get(0)) {
        // Mode 0 replaces the list, rebuilds the adapter and alerts when no rows came back.
        case 0:
          remitos = (ArrayList<RemisionesModel>) result.get(1);
          remitosOriginales = new ArrayList<RemisionesModel>((ArrayList<RemisionesModel>) result.get(1));
          actualizarLista();
          actualizarEstadoFiltros();
          if (remitos.size() <= 0) {
            AlertDialog.Builder alerta = new AlertDialog.Builder(RemitosConsulta.this, android.R.style.Theme_Material_Light_Dialog_Alert);

            alerta.setCustomTitle(HelperApp.createDialogTitle(RemitosConsulta.this, getString(R.string.dialog_pago_tit), false, false))
                .setIcon(R.mipmap.ic_warning_black_24dp)
                .setMessage("No existen remitos para mostrar")
                .setCancelable(false)
                .setPositiveButton("De acuerdo", (d, w) -> d.dismiss());

            alerta.create().show();
          }
          break;
        // Mode 1 replaces the list and rebuilds the adapter without the empty-list alert.
        case 1:

          remitos = (ArrayList<RemisionesModel>) result.get(1);
          remitosOriginales = new ArrayList<RemisionesModel>((ArrayList<RemisionesModel>) result.get(1));
          actualizarLista();
          actualizarEstadoFiltros();
          break;
        // Mode -1 appends the page to the existing adapter and notifies only the inserted range,
        // so the scroll position is kept. It also extends both row lists and releases cargandoMas
        // so another page can be requested.
        case -1:
          List datosRemitos = (ArrayList) result.get(1);
          RemitosAdapter adapter = adaptador;
          int size = adapter.items.size();
          adapter.items.addAll(datosRemitos);
          adapter.notifyItemRangeInserted(size, datosRemitos.size());
          actualizarEstadoFiltros();
          remitos.addAll(datosRemitos);
          remitosOriginales.addAll(datosRemitos);
          cargandoMas = false;

          break;
      }

      // Only after an online response: each filter button follows its slot in visibilidadBotones.
      if (visibilidadBotones != null) {
        if (visibilidadBotones[0] == 1) {
          fabTipos.setVisibility(View.VISIBLE);
        } else {
          fabTipos.setVisibility(View.GONE);
        }
        if (visibilidadBotones[1] == 1) {
          fabVendedores.setVisibility(View.VISIBLE);
        } else {
          fabVendedores.setVisibility(View.GONE);
        }
        if (visibilidadBotones[2] == 1) {
          fabEstados.setVisibility(View.VISIBLE);
        } else {
          fabEstados.setVisibility(View.GONE);
        }
        if (visibilidadBotones[3] == 1) {
          fabClientes.setVisibility(View.VISIBLE);
        } else {
          fabClientes.setVisibility(View.GONE);
        }
        if (visibilidadBotones[4] == 1) {
          fabEmpresas.setVisibility(View.VISIBLE);
        } else {
          fabEmpresas.setVisibility(View.GONE);
        }
      }

      // Dismissed last, after every view update of this load.
      loadingDialog.dismiss();
    }

    /**
     * Shows a progress dialog worded for server or local loading. Each task creates its own
     * dialog, and onPostExecute dismisses it.
     */
    @Override
    public final void onPreExecute() {
      loadingDialog = new ProgressWaitDialog(RemitosConsulta.this, getString(enLinea ? R.string.obteniendo_informacion : R.string.cargando_informacion), enLinea);
      loadingDialog.show();
    }
  }

  /**
   * Holder for the loading row; it keeps no view references.
   */
  public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
      super(itemView);
    }
  }
}
