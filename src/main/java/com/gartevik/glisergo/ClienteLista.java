package com.gartevik.glisergo;

import helper.AppConstants;
import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;


import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;

import androidx.core.app.ActivityCompat;
import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;
import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.ProgressWaitDialog;
import dialogs.SimpleListDialogFragment;
import dialogs.StringListDialog;
import androidx.core.content.ContextCompat;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.OrdersLoadTask;
import helper.QuotesLoadTask;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ContactoModel;
import modelos.EncuestaModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import android.Manifest;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import app.async.TourRunner;
import modelos.DomicilioEntregaModel;
import android.content.IntentSender;
import android.location.Location;
import com.google.android.gms.common.api.Status;
import dialogs.FilterListDialogFragment;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import helper.InfiniteScrollController;
import paging.LoadingSpanLookup;
import paging.LoadMoreAdapterFactory;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import java.lang.reflect.Type;
import modelos.ProductModel;
import dialogs.AppDialogs;
import modelos.GenericModel;
import android.database.sqlite.SQLiteStatement;
import java.io.IOException;
import java.util.Date;


public class ClienteLista extends BaseActivity implements SearchView.OnQueryTextListener, ServiceDispatcher.SearchCallback
        , View.OnClickListener, ClienteDialog.ClienteDialogListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, ActionHandler.ActionCallbacks,
        ClienteListAdapter.ClienteListener, ClientAdapter.ClientListener, SimpleListDialogFragment.SimpleListCallback,
        ContactSheetDialog.ContactSheetListener, StringListDialog.StringSelectionListener, FilterListDialogFragment.Listener {

    /**
     * Static so the screen opened next can reach the client. It is set before AMClientesActivity
     * opens (the Editar option and redirect 60) and before the delivery-address screen opens.
     * ClienteListaLoadState also copies it into a local at the start of each load.
     */
    public static ClienteModel selectedCliente;
    /**
     * The clients the adapter shows; mostrarClientes builds a new adapter from this list. Loads in
     * modes 0, 1, 2 and 3 replace it and the remote append mode adds to it. A full reset in
     * onFilterCleared sets it to null until the reload started there fills it again.
     */
    public static List<ClienteModel> clientes;
    public static ArrayList clientBuffer;
    /**
     * The clients of the last load, searched by buscarClientePorCodigo to turn a row's idweb into
     * a model. The local append mode adds each new page to it. The remote append mode adds to it
     * only when it is a different list object from clientes, because after remote mode 0 both
     * fields point to one list.
     */
    public static List<ClienteModel> clientListFull;
    /**
     * Pinned clients for the horizontal list. ClientesSyncTask reads them from the
     * clientesanclados table for this company and user, sorted like the main list.
     */
    public static ArrayList clientesAnclados;
    public static LinkedHashMap<String, ArrayList<ClienteModel>> clientesPorGrupo;
    /**
     * Requested together with request code 1. onRequestPermissionsResult starts location updates
     * when either of the two is granted.
     */
    public static final String[] locationPermissions =
            {permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION};
    public ArrayList provinciasFiltro;
    /**
     * Device latitude used by the nearby filter and passed to the delivery-address screens.
     * onCreate and iniciarUbicacion set a fixed starting value, and onConnected and
     * onLocationChanged overwrite it once a fix arrives.
     */
    public Double latitud;
    /**
     * Value of the CODCLIALFA setting, read in onCreate. "1" lets the code search view take text;
     * any other value gives it a numeric keyboard.
     */
    public String modoBusquedaCodigo;
    public ArrayList localidades;
    public Double longitud;
    /**
     * CUIT of the last QR lookup, with dashes removed, set by FetchClientInfoTask. Filter "3"
     * matches it locally with c.cuit like, and the remote load sends it as "fiscal".
     */
    public String ultimoFiltro;
    public ArrayList diasVisitaFiltro;
    public TextView emptyView;
    public int idListaPrecio;
    public ArrayList vendorSelection;
    public TextView contadorDeudaVencida;
    public ProgressWaitDialog dialogoProgreso;
    public ArrayList listaZonaH;
    /**
     * The row view last tapped. setEstadoCargando and abrirSegunAccion read the client's name,
     * code, idweb and coordinates from its TextViews. When it is null there is no row, and
     * abrirSegunAccion uses the user's own client code instead.
     */
    public View itemView;
    public boolean cargandoDatos;
    public ArrayList provincias;
    /**
     * True when the CLIENTESHIBRIDO setting is on. onCreate also requires a connection at
     * start-up; recargarDatos reads the setting again. While true, loads go to the server through
     * CargarClientesTask instead of the local ClienteListaLoadState.
     */
    public boolean busquedaActiva;
    public ArrayList listaZonaB;
    public LocationManager locationManager;
    public ArrayList listaZonaD;
    public String textoBusquedaA;
    public ArrayList listaZonaK;
    /**
     * Value of the FILTRARREPRESENTANTES setting. "1" shows the representatives filter button and
     * fills the representatives list from the database.
     */
    public String filtrarRepresentantes = "";
    public String strBuscar2;
    public ArrayList listaZonaJ;
    /**
     * Stack of active filter codes in the order applied, which quitarUltimoFiltro unwinds from the
     * end. "0" is the text search, "1" the list filters, "2" nearby clients, "3" the CUIT, "4"
     * featured clients, "5" debt and "6" overdue debt. Both loaders turn each code into a SQL
     * clause or URL parameter, and remote loads send inicio=1 only when it is empty.
     */
    public ArrayList<String> filtrosActivos;
    /**
     * Code of a saved document of the current type for the client, read by abrirSegunAccion from
     * the reports table. It stays empty when there is none, and an empty code makes
     * verificarComprobanteGuardado skip the recovery question.
     */
    public String codigoDocumento;
    public ArrayList nombresVendedoresLista;
    public boolean empty6;
    /**
     * Set when iniciarLlamada registers the phone-state receiver. receptorTelefono logs a call
     * only while this is true.
     */
    public boolean permisoTelefono;
    public ArrayList categoriasFiltro;
    /**
     * Time in milliseconds when the last call started, passed to HelperApp.registrarLlamada when
     * the call is logged.
     */
    public long inicioLlamada;
    public ArrayList categorias;
    /**
     * The "home" extra. abrirSegunAccion passes it to the recovery dialogs and to
     * verificarComprobanteGuardado as their type argument.
     */
    public int codigoRequest;
    /**
     * Price lists grouped with their versions, read by ClientesSyncTask in local mode from the
     * distinct client columns.
     */
    public LinkedHashMap<String, ArrayList<String>> listaPreVersiones;
    public MenuItem filtroMenuItem;
    public int itemLayout;
    public LinkedHashMap<String, ArrayList<String>> provinciaLocalidades;
    /**
     * Which filter dialog was opened last: 0 provinces, 1 localities, 2 price lists, 3 versions, 4
     * sellers, 5 visit days, 6 types, 7 representatives. applyFilter, quitarUltimoFiltro and
     * onFilterCleared act on the slot it names, so it must be set before a dialog opens.
     */
    public int filtroIndice;
    public String prefijoDocumento;
    public List<String> representantesSeleccionados;
    /**
     * Sort used by both loaders and by the pinned list: 0 by name, 1 by code, 2 by visit days. The
     * direction comes from mostrarInactivos, cargaInicial and ordenImporteInverso respectively.
     */
    public int modoOrden;
    public boolean filtrarCobros;
    public List<String> categories;
    /**
     * Horizontal RecyclerView of pinned clients. ClientesSyncTask hides it and shows it again only
     * when at least one pinned client exists.
     */
    public RecyclerView listaClientes;
    public List<String> clientesSeleccionados;
    /**
     * Adapter of the main list. mostrarClientes replaces it on each full load, and both append
     * modes add rows to its items.
     */
    public ClienteListAdapter adaptador;
    public List<String> codigosSeleccionados;
    /**
     * Company code from the user's permissions. Queries, settings lookups and the adapter all take
     * it.
     */
    public String codigoEmpresa;
    /**
     * Position of the row last acted on. When the delivery-address or client-file screen returns
     * (request 9), the returned coordinates are written into clientes at this index.
     */
    public int posicionCliente;
    public List<String> clavesOrdenadas;
    public String textoBusqueda;
    /**
     * The "from" extra. When it is the motivo_no_compra_menu layout, the pinned-client menu leaves
     * out "Consultar Encuesta".
     */
    public int layoutId;
    /**
     * Selected visit-day codes (filter slot 5). The local query matches them against v.id, and the
     * remote load sends them as "visitas".
     */
    public List<String> codigoAlfa;
    /**
     * Total number of clients that match the current filters, as the count query or the server's
     * "cantidad" reports. The count label shows it. Paging compares it with 20 and with the
     * adapter size to decide whether more rows remain.
     */
    public int cantidadClientes;
    public int actionType;
    public List<String> nombresFiltro;
    public boolean mostrarTodos;
    public boolean sincronizando;
    public List<String> clientesPendientes;
    public List<String> codigosFiltro;
    public ArrayList baseList0;
    public List<String> backupList1;
    public ArrayList baseList1;
    public List<String> backupList2;
    public LinearLayout loadingList;
    public ArrayList baseList2;
    public List<String> backupList3;
    /**
     * The client that the contact, call, WhatsApp, email, map and share actions work on. The row
     * callbacks set it before each of those actions.
     */
    public ClienteModel clienteSeleccionado;
    /**
     * Floating menu that holds the filter and sort buttons. dispatchTouchEvent closes it on any
     * touch down.
     */
    public FloatingActionMenu menuFlotante;
    public ArrayList baseList3;
    public List<String> backupList4;
    /**
     * Labels of the pinned-client menu built in onClientSelected. The first label reads "Anclar
     * Cliente" or "Desanclar Cliente" depending on the contador flag.
     */
    public String[] camposBusqueda;
    public FloatingActionButton addButton;
    public ArrayList baseList4;
    public ArrayList backupList0;
    /**
     * Contacts of clienteSeleccionado, shared with ContactSheetDialog through getContacts.
     * Contact-form results (request 8) add or replace entries, and a confirmed deletion removes
     * one.
     */
    public ArrayList<ContactoModel> contactos;
    public FloatingActionButton botonOrdenAlfa;
    public ArrayList baseList5;
    public List<String> backupList5;
    public ContactSheetDialog adaptadorContactos;
    public FloatingActionButton fabFiltroDeuda;
    public ArrayList baseList6;
    public List<String> backupList6;
    /**
     * The contact the sheet acted on last. iniciarLlamada dials its valor, and DeleteContactoTask
     * serialises and sends it.
     */
    public ContactoModel contactoSeleccionado;
    public FloatingActionButton botonFiltroStock;
    public ArrayList baseList7;
    public List<String> backupList7;
    /**
     * Position of that contact in contactos. When the contact form returns, -1 means a new contact
     * to append; any other value is replaced in place.
     */
    public int posicionContacto;
    public FloatingActionButton fabFiltroC;
    /**
     * Infinite-scroll controller built in onCreate over the main RecyclerView, with
     * LoadingMoreFactory for the loading row and this activity as its callbacks.
     */
    public InfiniteScrollController cargadorLista;
    public FloatingActionButton fabBuscar;
    /**
     * Helper instance that CargarClientesTask uses to parse the server's filter arrays into the
     * local tables and lists.
     */
    public HelperApp helperApp;
    public FloatingActionButton fabCobros;
    public boolean filtroActivo4;
    public FloatingActionButton fabFiltroI;
    /**
     * For a super user, the VENDEDORESCOMPARTIR setting. When true, sellers of every company are
     * read instead of this company's only. The value is also passed to each ClienteListAdapter.
     */
    public boolean showInactive;
    public FloatingActionButton fabFiltroA;
    /**
     * CLIENTESCOMPARTIR setting. It is passed to the distinct-value queries, and it lets a
     * CODCLIALFA row of any company apply.
     */
    public boolean clientesCompartir;
    /**
     * Result of the last local load: the total count at index 0 and the page cursor at index 1.
     */
    public List<Object> itemsLista;
    public FloatingActionButton fabFiltroF;
    public boolean filtroI;
    public FloatingActionButton fabFiltroCuarto;
    public boolean requierePermisoTelefono;
    public ArrayList elementosLista;
    public FloatingActionButton botonOrdenTexto;
    public boolean filtroK;
    public ArrayList elementosFiltrados;
    public FloatingActionButton fabExportar;
    public boolean buscandoCodigo;
    public List<String> documentosFiltro;
    public FloatingActionButton botonDeudaVencida;
    public boolean empty2;
    /**
     * Seller code to seller name, filled for super users in onCreate. The seller dialog shows
     * names, so the local load maps the chosen names back to codes through this map.
     */
    public HashMap<String, String> vendedoresMapa;
    public FloatingActionButton fabOrdenNumerico;
    /**
     * The "isacopio" extra. It switches saved-document lookups from "pedido" to "isacopio" and
     * decides which recovery button is shown.
     */
    public boolean esAcopio;
    public FloatingActionButton botonFiltrar;
    public boolean empty5;
    public Menu menuOpciones;
    public SearchView searchViewCodigo;
    /**
     * Whether the visit-days dialog had "select all" checked. It is passed back as
     * selectAllChecked the next time that dialog opens.
     */
    public boolean esPrimeraCarga;
    /**
     * Name of the featured filter from the DESTACADONOMBRE setting. When it is not empty, the
     * featured button (filter7) appears with this name, and the debt button may be shown in the
     * filter menu.
     */
    public String ultimaBusqueda;
    public SearchView buscadorPrincipal;
    /**
     * Set true on a contact's call option and false once iniciarLlamada has dialled.
     */
    public boolean esLlamada;
    public boolean buscando;
    /**
     * TAREAMAIL setting. When request 5 returns without OK, the call is logged only if this is not
     * empty.
     */
    public String busqueda;
    public boolean indicadorPendiente;
    public RecyclerView recyclerView;
    /**
     * The client abrirSegunAccion resolves for the next screen. The price-list choice in
     * onSelectionChanged(int), the survey and receipt results and the selection-mode result all
     * read it.
     */
    public ClienteModel clienteSeleccionado2;
    /**
     * Direction of the name sort (modoOrden 0): true is ascending (nombreasc / ASC). Each
     * alphabetic tap reads it for the icon and then flips it. onFilterCleared and onCreate set it
     * back to true.
     */
    public boolean mostrarInactivos;
    public ArrayList<String> controlesListaPrecio;
    public boolean modoSeleccion;
    /**
     * The four lists from getListasOpcionales are kept in parallel, one index per price list:
     * codigosListaPrecio, codigosClientes, estadosListaPrecio and controlesListaPrecio. When the
     * client's own list is missing, it is inserted at index 0 of all four.
     */
    public ArrayList<String> codigosListaPrecio;
    /**
     * Label showing the client count. Tapping it runs recargarDatos, and it hides while the
     * floating menu is open.
     */
    public TextView countLabel;
    public ArrayList<String> estadosListaPrecio;
    /**
     * Google API client for fused location, built by iniciarUbicacion. onResume connects it;
     * onPause, or the first fix in onLocationChanged, removes updates and disconnects.
     */
    public GoogleApiClient clienteApi;
    public ArrayList<String> codigosClientes;
    public com.google.android.material.floatingactionbutton.FloatingActionButton botonFlotante;
    public LocationRequest locationRequest;
    public String codigoClienteActual;
    /**
     * Direction of the code sort (modoOrden 1): true is ascending (codigoasc / ASC). The numeric
     * tap flips it before the reload, and onFilterCleared sets it to false.
     */
    public boolean cargaInicial = true;
    public boolean ordenAlfaActivo = false;
    public boolean cargarEncuestas = true;
    public boolean ordenAlfaInverso = false;
    /**
     * Receipts stored locally for clienteSeleccionado2. onResult merges them into the server's
     * receipts.
     */
    public ArrayList<ReciboModel> recibosCliente = new ArrayList<>();
    /**
     * Receipts shown for the client. The list object is final, so each "buscar_recibos" result
     * clears it and refills it in place.
     */
    public final ArrayList<ReciboModel> recibosFiltrados = new ArrayList<>();
    public ArrayList<EncuestaModel> encuestasCliente = new ArrayList<>();
    /**
     * Direction of the visit-days sort (modoOrden 2). True sends visitasasc remotely and ASC
     * locally. It is flipped after each visit-days sort tap.
     */
    public boolean ordenImporteInverso = false;
    public boolean ordenFechaActivo = false;
    public boolean cargaPendiente = false;
    public boolean cargandoMas = false;
    public boolean empty3 = false;
    /**
     * INFOFICHACOMPLETA setting. "1" opens FichaActivity instead of ClienteInfoActivity for a
     * client's detail.
     */
    public String infoFichaCompleta = "";
    /**
     * Last code returned by the QR scanner (request 3). FetchClientInfoTask stores it with the
     * data it fetched.
     */
    public String codigo = "";
    /**
     * Offset of the next remote page, sent as "desde". After each remote page with clients it
     * grows by limitePagina, e.g. 0, 20, 40.
     */
    public int paginaActual = 0;
    /**
     * Remote page size, sent as "hasta". Each filter or sort tap resets it to 20.
     */
    public int limitePagina = 20;
    public int layoutActual = 1;
    /**
     * Offset of the next local page. ClienteListaLoadState uses it in LIMIT 20 OFFSET and adds 20
     * after each query.
     */
    public int cantidadCargada = 0;
    public boolean empty7 = false;
    /**
     * Seller filter for local queries. loadCompanyConfig sets it empty for admins and profile 6,
     * and otherwise derives it from the user id. The local query appends it after "c.vendedor
     * like".
     */
    public String prefijoCodigo = "-";
    /**
     * Together with paginaPrecioGuardada and paginaDefaultGuardada, this saves the remote offset,
     * total and local offset before a nearby search. The local load puts them back when no client
     * is near.
     */
    public int paginaRutaGuardada = 0;
    /**
     * Whether the overdue-debt filter ("6") is on. The local query asks c.deuda==3 when true and
     * c.deuda==0 otherwise; the remote load sends condeudavencida=1 or 0.
     */
    public boolean condeudaVencida = false;
    public boolean cargandoDatos2 = false;
    public int paginaPrecioGuardada = 0;

    /**
     * Registered in onResume for the "Clientes pendientes" local broadcast. It shows the
     * broadcast's "msj" text when present and reloads the local list with mode 2, so onPostExecute
     * keeps only the clients within 150 m of the stored position.
     */
    public final BroadcastReceiver receptorSync = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("msj"))
                HelperApp.createMessageDialog(ClienteLista.this, intent.getStringExtra("msj"), "Confirmar", "");

            // The reload runs even when the broadcast has no message.
            new ClienteListaLoadState(ClienteLista.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
        }
    };
    /**
     * Registered by iniciarLlamada for phone-state changes and unregistered by finalizarLlamada
     * when estadoLlamada is 0. It logs the call when the state reaches idle.
     */
    public final BroadcastReceiver receptorTelefono = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.e("clientelista", "onReceive call");
            if (intent.getExtras() != null) {
                String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                // Only the idle state triggers the log, and only after iniciarLlamada has set
                // permisoTelefono.
                if (state != null && state.equals(TelephonyManager.EXTRA_STATE_IDLE) && permisoTelefono) {
                    finalizarLlamada();
                }
            }
        }
    };
    /**
     * Answer to a contact deletion, registered in onResume. "res" equal to "1" removes
     * contactoSeleccionado from contactos and refreshes the sheet's adapter. Otherwise a non-empty
     * "msj" is shown in a dialog.
     */
    public final BroadcastReceiver receptorContacto = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Closes the progress dialog that DeleteContactoTask opened, whatever the answer.
            dialogoProgreso.dismiss();

            // A missing "res" falls through to the message branch.
            if (intent.getStringExtra("res") != null
                    && intent.getStringExtra("res").equals("1")) {
                contactos.remove(contactoSeleccionado);
                contactosDialog.contactAdapter.notifyDataSetChanged();
                Toast.makeText(ClienteLista.this, "Contacto eliminado correctamente", Toast.LENGTH_SHORT).show();

            } else if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals("")) {
                AlertDialog dialog = HelperApp.createMessageDialog(ClienteLista.this, intent.getStringExtra("msj"), "Entendido", "");
                dialog.setOnShowListener(new DialogShowListener(dialog));
                dialog.show();
            }
        }
    };
    /**
     * Delays the search after typing. onQueryTextChange clears anything still posted and posts a
     * TourRunner 4000 ms later.
     */
    public final Handler handlerBusqueda = new Handler();
    public int paginaDefaultGuardada = 0;
    public int paginaRutaGuardadaCopia = 0;
    public int paginaPrecioGuardadaCopia = 0;

    /**
     * Returns whether fine or coarse location is already granted. When neither is, it asks for
     * both with request code 1 and returns false, so the caller continues in
     * onRequestPermissionsResult instead of here.
     */
    public static boolean checkLocationPermission(Activity activity) {
        boolean hasFine = ContextCompat.checkSelfPermission(activity, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarse = ContextCompat.checkSelfPermission(activity, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        boolean hasPermission = hasFine || hasCoarse;

        if (!hasPermission)
            ActivityCompat.requestPermissions(activity, locationPermissions, 1);

        return hasPermission;
    }

    /**
     * Asks the server for the client's acopios (t true) or orders (t false). OrdersLoadTask posts
     * the URL and reports back to the activity's SearchCallback. The host is column 3 of the
     * SERVER master row; if reading it throws, the literal "ocupado" takes its place.
     */
    public static void consultarAcopiosPedidos(final AppCompatActivity act, ClienteModel cliente, UsuarioModel usuario, boolean t) {
        ServiceDispatcher list = new ServiceDispatcher(act);
        String auth;
        String codcliente = cliente.getIdentificador();
        String codweb = cliente.getIdweb();
        String eventual = "0";
        String empresa = usuario.getPermisos().codigoempresa;

        // A client without a code is sent by its idweb with eventual=1. For example, code "" and
        // idweb "W12" send cliente=W12&eventual=1, while code "C7" sends cliente=C7&eventual=0.
        if (codcliente.equals("")) {
            eventual = "1";
            codcliente = codweb;
        }

        String urlServicio = t ? "/apph/consultar/acopios" : "/apph/consultar/pedidos";
        Cursor results = null;
        auth = HelperApp.getAuthorization(act);
        String host = "";

        try {
            results = AppDatabase.getInstance(list).getAppMaster("SERVER");

            // An empty or missing SERVER row leaves the host empty, so the URL starts with the
            // path.
            if (results != null && results.getCount() > 0) {
                results.moveToFirst();
                host = results.getString(3);
            }

        } catch (Exception e) {
            e.printStackTrace();
            host = "ocupado";
        }
        // The cursor is closed even when reading it threw.
        if (results != null) {
            results.close();
        }
        String url = String.format("%s%s?authorization=%s&cliente=%s&eventual=%s&empresa=%s",
                host, urlServicio, auth, codcliente, eventual, empresa);

        // If the task cannot start, the activity still gets an empty array under "buscar_pedidos",
        // so its callback takes the no-results path. The cast requires the activity to implement
        // SearchCallback.
        try {
            new OrdersLoadTask(list, act).execute(url, "POST");
        } catch (Exception e) {
            ((ServiceDispatcher.SearchCallback) act).onResult("buscar_pedidos", new JSONArray());
        }
    }

    /**
     * Same flow as consultarAcopiosPedidos for quotes: the client is sent by code or, with
     * eventual=1, by idweb. QuotesLoadTask posts to /apph/consultar/presupuestos, and a task that
     * cannot start yields an empty "buscar_presupuesto" result.
     */
    public static void consultarPresupuestos(final AppCompatActivity act, ClienteModel cliente, UsuarioModel usuario) {
        ServiceDispatcher list = new ServiceDispatcher(act);
        String codcliente = cliente.getIdentificador();
        String codweb = cliente.getIdweb();
        String eventual = "0";
        String empresa = usuario.getPermisos().codigoempresa;
        if (codcliente.equals("")) {
            eventual = "1";
            codcliente = codweb;
        }

        Cursor results = null;
        String auth = HelperApp.getAuthorization(act);
        String host = "";

        try {
            results = AppDatabase.getInstance(list).getAppMaster("SERVER");

            if (results != null && results.getCount() > 0) {
                results.moveToFirst();
                host = results.getString(3);
            }

        } catch (Exception e) {
            e.printStackTrace();
            host = "ocupado";
        }
        if (results != null) {
            results.close();
        }
        String url = String.format("%s/apph/consultar/presupuestos?authorization=%s&cliente=%s&eventual=%s&empresa=%s",
                host, auth, codcliente, eventual, empresa);

        try {
            new QuotesLoadTask(list, act).execute(url, "POST");
        } catch (Exception e) {
            ((ServiceDispatcher.SearchCallback) act).onResult("buscar_presupuesto", new JSONArray());
        }
    }

    /**
     * Inserts dashes into a CUIT: the first two characters, the middle, and the last character.
     * "20123456789" becomes "20-12345678-9". A code that already has a dash, or has two characters
     * or fewer, comes back unchanged; "123" becomes "12--3".
     */
    public static String formatearCodigo(String codigo) {
        return !codigo.contains("-") && codigo.length() > 2 ?
                codigo.substring(0, 2) + "-" +
                        codigo.substring(2, codigo.length() - 1) + "-" +
                        codigo.substring(codigo.length() - 1, codigo.length())
                : codigo;
    }

    /**
     * Runs after a row tap, before abrirSegunAccion. It may first ask the user to stand at the
     * client's address so its location can be recorded. The question needs no delivery addresses
     * on file, on top of the conditions noted below. With no row (itemView null), or when any
     * condition fails, it goes straight to abrirSegunAccion with the same esLlamada flag.
     */
    public final void setEstadoCargando(boolean esLlamada) {

        if (itemView != null) {

            String razonSocial = ((TextView) (itemView.findViewById(R.id.card_title))).getText().toString();
            String codigoCliente = ((TextView) (itemView.findViewById(R.id.identificador))).getText().toString();
            String codigoWeb = ((TextView) (itemView.findViewById(R.id.idweb))).getText().toString();

            // The key for this client is its code, or its idweb when the code is empty. The "geo"
            // preferences and the address lookup both use that key.
            codigoWeb = codigoCliente.equals("") ? codigoWeb : codigoCliente;

            String latitud = ((TextView) (itemView.findViewById(R.id.lat))).getText().toString();
            String longitud = ((TextView) (itemView.findViewById(R.id.lng))).getText().toString();
            String numeroCliente = ((TextView) (itemView.findViewById(R.id.cod))).getText().toString();

            // A coordinate counts as missing when either latitude or longitude reads "null", "" or
            // "0". For example lat "-31.6" with lng "0" still needs it.
            boolean nullGeo = latitud.equals("null") || longitud.equals("null");
            boolean emptyGeo = latitud.equals("") || longitud.equals("");
            boolean shitGeo = latitud.equals("0") || longitud.equals("0");
            SharedPreferences sharedPrefs = getSharedPreferences("geo", Context.MODE_PRIVATE);
            // Defaults to true, so a client with no entry under its key in the "geo" preferences
            // is asked about.
            boolean permitirModificacion = sharedPrefs.getBoolean(codigoWeb, true);
            boolean necesitaGeo = nullGeo || emptyGeo || shitGeo;

            // se solicita la ubicacion solo si el parametro esta prendido, hay conexion, no se desactivo para el cliente,
            // falta la ubicacion y el perfil del usuario es 4 o 6
            if (AppDatabase.getInstance(this).isConfigEnabled("PREGLOC", usuario.getPermisos().codigoempresa) &&
                    HelperApp.isOnline(this, true) && permitirModificacion && necesitaGeo
                    && (usuario.getIdPerfil().equals("4") || usuario.getIdPerfil().equals("6"))) {

                // se avisa al usuario de la necesidad de capturar la ubicacion geografica
                String x = "(" + razonSocial.replace(" | ", ") | ");
                // Delivery addresses are looked up by the same key and the company.
                ArrayList<HashMap<String, String>> direcciones = AppDatabase.getInstance(this).getDomicilios(codigoWeb, codigoEmpresa);

                AlertDialog.Builder builder = new AlertDialog.Builder(ClienteLista.this);
                // Not cancelable, so the user must choose one of the three buttons. SI receives
                // the codes needed to record the location, and NO and "No Solicitar" receive
                // esLlamada to continue afterwards.
                builder.setCancelable(false);

                if (direcciones.size() == 0) {
                    builder.setIcon(R.mipmap.ic_warning_black_24dp);
                    builder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                    // The message embeds the name with the leading part in parentheses: "123 |
                    // Acme" becomes "(123) | Acme" through the replace above.
                    String tituloApp = getString(R.string.app_name2) + " necesita contar la ubicaci\u00f3n geogr\u00e1fica de " + x + " \u00bfSe encuentra f\u00edsicamente usted en el domicilio real de dicho cliente?";
                    builder.setMessage(tituloApp);
                    builder.setPositiveButton("SI", new ClienteListaConfirmClickListener(this, codigoWeb, codigoCliente, numeroCliente));
                    builder.setNegativeButton("NO", new ClienteListConfirmClick(this, esLlamada));
                    builder.setNeutralButton("No Solicitar", new AccountOptionsClickListener(this, codigoWeb, esLlamada));

                    builder.create().show();
                } else {
                    abrirSegunAccion(esLlamada);
                }
            } else {
                abrirSegunAccion(esLlamada);
            }
        } else {
            abrirSegunAccion(esLlamada);
        }
    }

    @Override
    public final void onClienteChosen(String opc, ClienteModel cliente) {
        switch (opc) {
            case "Ver Domicilios de Entrega":
                abrirDomicilios(cliente);
                break;
            case "Borrar":
                // Only a client in state "3" is deleted locally through deletePending; clients in
                // other states are left alone.
                if (cliente.getEnable().equals("3")) {
                    int deleteResult = AppDatabase.getInstance(getBaseContext()).deletePending(cliente.getCuit(), "", "CLI", cliente.getEnable(), true);
                    if (deleteResult > 0) {
                        Toast.makeText(this, "Cliente borrado correctamente.", Toast.LENGTH_SHORT).show();

                        // The client is removed from clientListFull (what the last load, a search
                        // too, loaded). The list is then refreshed.
                        clientListFull.remove(cliente);

                        mostrarClientes();
                    } else {
                        Toast.makeText(this, "No se pudo borrar el cliente.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "Editar":
                // AMClientesActivity reaches the client only through the static selectedCliente
                // set here. The intent carries just the user and nuevo=false.
                selectedCliente = cliente;

                Intent intent = new Intent(this, AMClientesActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("nuevo", false);
                startActivity(intent);

                break;
            case "Enviar":
                // Enviar needs a connection. The user JSON is also saved under "usuariomodel" in
                // the "Usuario" preferences before the send.
                if (HelperApp.isOnline(this, true)) {
                    String clienteParsed = new Gson().toJson(cliente);
                    String usuarioParsed = new Gson().toJson(usuario);

                    SharedPreferences.Editor edit = getSharedPreferences("Usuario", Context.MODE_PRIVATE).edit();
                    edit.putString("usuariomodel", usuarioParsed);
                    edit.apply();

                    JSONObject json;
                    String seletedClienteJson = "";
                    // The payload is {"cliente": ..., "usuario": ...} built from the Gson output.
                    // If building it throws, an empty string is sent instead.
                    try {
                        json = new JSONObject();
                        JSONObject clienteJson = new JSONObject(clienteParsed);
                        JSONObject usuarioJson = new JSONObject(usuarioParsed);

                        json.accumulate("cliente", clienteJson);
                        json.accumulate("usuario", usuarioJson);

                        seletedClienteJson = json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ServiceDispatcher helper = new ServiceDispatcher(this);
                    helper.sendCliente(cliente, opc, seletedClienteJson);
                } else
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public final void onClienteDetail(ClienteModel cliente) {
        Intent intent = new Intent(this, ClienteInfoActivity.class);
        if (infoFichaCompleta.equals("1"))
            intent = new Intent(this, FichaActivity.class);

        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putExtra("lugar", "cajacli");
        startActivity(intent);
    }

    @Override
    public final boolean onQueryTextSubmit(String text) {
        textoBusqueda = text;
        mostrarTodos = true;
        cargarClientesPorDefecto();
        return true;
    }

    /**
     * Opens the contact form for clienteSeleccionado with request code 8. nuevo decides whether it
     * creates or edits contactoSeleccionado, and onActivityResult then appends or replaces the
     * contact using posicionContacto.
     */
    public final void abrirFormularioContacto(boolean nuevo) {
        Intent intent = new Intent(ClienteLista.this, ContactoFormActivity.class);
        intent.putExtra("cliente", clienteSeleccionado);
        intent.putExtra("usuario", usuario);
        intent.putExtra("contacto model", contactoSeleccionado);
        intent.putExtra("nuevo", nuevo);
        startActivityForResult(intent, 8);
    }

    @Override
    public final void onItemsConfirmed(List<String> codigos, List<String> nombres, boolean esPrimera) {
        // The list filters share a single "1" entry on the stack, however many slots are active,
        // so it is added once.
        if (!filtrosActivos.contains("1")) {
            filtrosActivos.add("1");
        }

        // A nearby ("2") or CUIT ("3") filter is removed from the stack when list values are
        // chosen.
        filtrosActivos.remove("2");
        filtrosActivos.remove("3");

        // The old selection is copied before codigoAlfa is replaced, so valoresFiltro5 holds what
        // "Quitar último" restores. For example, going from [LUN] to [LUN, MAR] saves [LUN].
        valoresFiltro5 = baseList5 = new ArrayList<>(codigoAlfa);
        filtroFActivo = true;
        fabExportar.setColorNormalResId(R.color.colorPrimary);
        fabExportar.setTag(1);

        codigoAlfa = codigos;
        esPrimeraCarga = esPrimera;
        backupList5 = codigoAlfa;

        documentosFiltro = codigoAlfa;
        nombresFiltro = nombres;

        // Paging restarts from zero so that the mode-1 load replaces the list instead of
        // appending.
        paginaActual = 0;
        cantidadClientes = 0;
        cantidadCargada = 0;

        // An active search reloads through CargarClientesTask with mode 1. Otherwise the list task
        // runs with mode 1.
        if (busquedaActiva) {
            new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        } else {
            new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    }

    /**
     * The OK of a list's filter dialog (FilterListDialogFragment): its checked values, for the list
     * that filtroIndice names, are applied as onItemsConfirmed applies the visit days. The values
     * before go to the list's baseList, which "Quitar último" goes back to.
     */
    @Override
    public final void applyFilter(List<String> codigos, boolean todos) {
        if (!filtrosActivos.contains("1")) {
            filtrosActivos.add("1");
        }
        filtrosActivos.remove("2");
        filtrosActivos.remove("3");
        // Slot 5 (visit days) has no case here; it is applied by onItemsConfirmed.
        switch (filtroIndice) {
            case 0:
                // The copy keeps the old selection safe from later in-place changes, since
                // provinciasSeleccionadas is then pointed at the new list.
                valoresFiltro0 = baseList0 = new ArrayList<>(provinciasSeleccionadas);
                filtroAActivo = true;
                fabFiltroA.setColorNormalResId(R.color.colorPrimary);
                provinciasSeleccionadas = codigos;
                todasProvincias = todos;
                break;
            case 1:
                valoresFiltro1 = baseList1 = new ArrayList<>(localidadesSeleccionadas);
                filtroBActivo = true;
                fabFiltroB.setColorNormalResId(R.color.colorPrimary);
                localidadesSeleccionadas = codigos;
                todasLocalidades = todos;
                break;
            case 2:
                valoresFiltro2 = baseList2 = new ArrayList<>(listasSeleccionadas);
                filtroCActivo = true;
                fabFiltroC.setColorNormalResId(R.color.colorPrimary);
                listasSeleccionadas = codigos;
                todasListas = todos;
                break;
            case 3:
                valoresFiltro3 = baseList3 = new ArrayList<>(versionesSeleccionadas);
                filtroDActivo = true;
                fabFiltroD.setColorNormalResId(R.color.colorPrimary);
                versionesSeleccionadas = codigos;
                todasVersiones = todos;
                break;
            case 4:
                valoresFiltro4 = baseList4 = new ArrayList<>(vendedoresSeleccionados);
                filtroEActivo = true;
                fabFiltroE.setColorNormalResId(R.color.colorPrimary);
                vendedoresSeleccionados = codigos;
                todosVendedores = todos;
                break;
            case 6:
                valoresFiltro6 = baseList6 = new ArrayList<>(tiposSeleccionados);
                filtroGActivo = true;
                fabFiltroG.setColorNormalResId(R.color.colorPrimary);
                tiposSeleccionados = codigos;
                todosTipos = todos;
                break;
            case 7:
                valoresFiltro7 = baseList7 = new ArrayList<>(representantesSeleccionados);
                filtroHActivo = true;
                fabFiltroH.setColorNormalResId(R.color.colorPrimary);
                representantesSeleccionados = codigos;
                todosRepresentantes = todos;
                break;
            default:
                break;
        }
        // Paging restarts so the reload replaces the list from its first page.
        paginaActual = 0;
        cantidadClientes = 0;
        cantidadCargada = 0;
        if (busquedaActiva) {
            new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        } else {
            new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    }

    /**
     * Opens the delivery addresses with the device position. Request code 9 returns the client,
     * and its coordinates are written back into the row at posicionCliente.
     */
    public final void abrirDomicilios(ClienteModel cliente) {
        ClienteLista.selectedCliente = cliente;
        Intent intent = new Intent(ClienteLista.this, DomiciliosdeEntregaPreview.class);
        intent.putExtra("lat", latitud);
        intent.putExtra("lon", longitud);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        startActivityForResult(intent, 9);
    }

    public boolean modoOnline;
    public String numeroLlamado;
    /**
     * Passed to registrarLlamada. At 0, finalizarLlamada also unregisters the phone-state
     * receiver.
     */
    public int estadoLlamada;
    public String contactoLlamado;
    public List<String> seleccionFiltro0;
    public int tipoFiltro;
    /**
     * When true, mostrarContactos(true) places a call with iniciarLlamada before listing the
     * contacts.
     */
    public boolean registrarLlamadas;
    public List<String> seleccionFiltro1;
    public List<String> seleccionFiltro2;
    public ClienteListAdapter adapter;
    public List<String> seleccionFiltro3;
    public String textoResaltado;
    public int accion;
    public List<String> seleccionFiltro4;
    public List<String> seleccionFiltro5;
    public List<String> seleccionFiltro6;
    public List<String> seleccionFiltro7;
    public ArrayList valoresFiltro1;
    public List<String> respaldoFiltro1;
    public ArrayList valoresFiltro0;
    public List<String> respaldoFiltro0;
    public ArrayList valoresFiltro2;
    public List<String> respaldoFiltro3;
    public ArrayList valoresFiltro3;
    public List<String> respaldoFiltro2;
    public ArrayList valoresFiltro4;
    public ArrayList respaldoFiltro4;
    public ArrayList valoresFiltro5;
    public List<String> respaldoFiltro5;
    /**
     * The contacts sheet shown last. Its contactAdapter is refreshed after a contact is added,
     * edited or deleted.
     */
    public ContactSheetDialog contactosDialog;
    public ArrayList valoresFiltro6;
    public List<String> respaldoFiltro6;
    public ArrayList valoresFiltro7;
    public List<String> respaldoFiltro7;
    /**
     * The featured button (filter7), the same object as fabDestacado and fabFiltro7. It stays null
     * when no featured name is configured.
     */
    public FloatingActionButton fabFiltro;
    public boolean filtro0Activo;
    public boolean filtro1Activo;
    /**
     * Same button as fabFiltroDeuda and botonFiltroStock (filter_stock).
     */
    public FloatingActionButton fabDeuda;
    public boolean filtro3Activo;
    public boolean filtro2Activo;
    public boolean filtro4Activo;
    /**
     * Same button as botonDeudaVencida (filter_deuda_vencida).
     */
    public FloatingActionButton fabFiltroAdicional;
    /**
     * True only while onFilterCleared runs because filtrosActivos was empty; it is false again
     * right after that call.
     */
    public boolean sinFiltros;
    public boolean mostrarDetalle;
    public boolean filtro5Activo;
    public boolean filtro7Activo;
    public boolean filtro6Activo;
    public ArrayList<String> listas;
    public boolean quitandoFiltro = false;
    public boolean cargando = false;
    public int desplazamiento = 0;
    /**
     * Starts at 1; mostrarClientes sets it to 0 after the first display.
     */
    public int primeraCarga = 1;
    public int pagina = 0;
    public int filtroDeuda = 0;
    public boolean filtroDeudaActivo = false;
    public boolean filtroAdicionalActivo = false;

    // Quita el último filtro aplicado y vuelve a cargar la lista
    public final void quitarUltimoFiltro() {
        // The paging fields cantidadCargada and cantidadClientes are zeroed before any branch runs,
        // even the "5" and "6" branches that do not reload.
        cantidadCargada = 0;
        cantidadClientes = 0;
        // The code at the end of filtrosActivos picks the branch. An unknown code changes nothing
        // apart from the counters already zeroed.
        int size = filtrosActivos.size();
        Integer integer = 1;
        if (size > 0) {
            quitandoFiltro = true;
            // The undo state comes from the last stack entry only; the entries before it stay
            // active.
            String s = (String) UiHelpers.getFromEnd(filtrosActivos, 1);
            switch (s) {
                // Undoing the search clears the text and goes back to the name sort (modoOrden 0).
                case "0":
                    {
                        filtrosActivos.remove("0");
                        modoOrden = 0;
                        textoBusqueda = "";
                        cantidadCargada = 0;
                        cantidadClientes = 0;
                        paginaActual = 0;
                        if (modoOnline) {
                            new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                            break;
                        }
                        new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                        break;
                    }
                case "1":
                    // An unknown filtroIndice leaves every list and flag as it was and starts no
                    // reload.
                    switch (filtroIndice) {
                        case 0:
                            {
                                // Example: provinces went from [] to [A, B], so valoresFiltro0
                                // holds [] and the size check clears the slot through
                                // onFilterCleared. Had they gone from [A] to [A, B], [A] would be
                                // restored and the list reloaded with it.
                                provinciasSeleccionadas = new ArrayList<>(valoresFiltro0);
                                respaldoFiltro0 = new ArrayList<>(valoresFiltro0);
                                if (valoresFiltro0.size() == 0) {
                                    // onFilterCleared reads filtroIndice, so it clears this same
                                    // slot and starts its own reload.
                                    onFilterCleared();
                                    filtroAActivo = false;
                                    break;
                                }
                                // The step back is spent: the next undo of this slot finds no
                                // values and clears it, which drops "1" once no slot is active.
                                // The same holds for slots 1 to 7 below.
                                valoresFiltro0 = new ArrayList<>();
                                cantidadCargada = 0;
                                cantidadClientes = 0;
                                paginaActual = 0;
                                if (modoOnline) {
                                    new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 1:
                            {
                                localidadesSeleccionadas = new ArrayList<>(valoresFiltro1);
                                respaldoFiltro1 = new ArrayList<>(valoresFiltro1);
                                if (valoresFiltro1.size() == 0) {
                                    onFilterCleared();
                                    filtroBActivo = false;
                                    break;
                                }
                                valoresFiltro1 = new ArrayList<>();
                                cantidadCargada = 0;
                                cantidadClientes = 0;
                                paginaActual = 0;
                                if (modoOnline) {
                                    new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 2:
                            {
                                listasSeleccionadas = new ArrayList<>(valoresFiltro2);
                                respaldoFiltro2 = new ArrayList<>(valoresFiltro2);
                                if (valoresFiltro2.size() == 0) {
                                    onFilterCleared();
                                    filtroCActivo = false;
                                    break;
                                }
                                valoresFiltro2 = new ArrayList<>();
                                cantidadCargada = 0;
                                cantidadClientes = 0;
                                paginaActual = 0;
                                if (modoOnline) {
                                    new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 3:
                            {
                                versionesSeleccionadas = new ArrayList<>(valoresFiltro3);
                                respaldoFiltro3 = new ArrayList<>(valoresFiltro3);
                                if (valoresFiltro3.size() == 0) {
                                    onFilterCleared();
                                    filtroDActivo = false;
                                    break;
                                }
                                valoresFiltro3 = new ArrayList<>();
                                cantidadCargada = 0;
                                cantidadClientes = 0;
                                paginaActual = 0;
                                if (modoOnline) {
                                    new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 4:
                            {
                                vendedoresSeleccionados = new ArrayList<>(this.valoresFiltro4);
                                respaldoFiltro4 = new ArrayList<>(this.valoresFiltro4);
                                if (this.valoresFiltro4.size() == 0) {
                                    onFilterCleared();
                                    filtroEActivo = false;
                                    break;
                                }
                                this.valoresFiltro4 = new ArrayList<>();
                                cantidadCargada = 0;
                                cantidadClientes = 0;
                                paginaActual = 0;
                                if (modoOnline) {
                                    new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 5:
                            {
                                codigoAlfa = new ArrayList<>(valoresFiltro5);
                                respaldoFiltro5 = new ArrayList<>(valoresFiltro5);
                                if (valoresFiltro5.size() == 0) {
                                    onFilterCleared();
                                    filtroFActivo = false;
                                    break;
                                }
                                valoresFiltro5 = new ArrayList<>();
                                cantidadCargada = 0;
                                cantidadClientes = 0;
                                paginaActual = 0;
                                if (modoOnline) {
                                    new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 6:
                            {
                                tiposSeleccionados = new ArrayList<>(valoresFiltro6);
                                respaldoFiltro6 = new ArrayList<>(valoresFiltro6);
                                if (valoresFiltro6.size() == 0) {
                                    onFilterCleared();
                                    filtroGActivo = false;
                                    break;
                                }
                                valoresFiltro6 = new ArrayList<>();
                                cantidadCargada = 0;
                                cantidadClientes = 0;
                                paginaActual = 0;
                                if (modoOnline) {
                                    new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        case 7:
                            {
                                representantesSeleccionados = new ArrayList<>(valoresFiltro7);
                                respaldoFiltro7 = new ArrayList<>(valoresFiltro7);
                                if (valoresFiltro7.size() == 0) {
                                    onFilterCleared();
                                    filtroHActivo = false;
                                    break;
                                }
                                valoresFiltro7 = new ArrayList<>();
                                cantidadCargada = 0;
                                cantidadClientes = 0;
                                paginaActual = 0;
                                if (modoOnline) {
                                    new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                    break;
                                }
                                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                // Undoing the nearby filter sets the code sort and reloads with mode 2 passed to
                // the task.
                case "2":
                    {
                        filtrosActivos.remove("2");
                        modoOrden = 1;
                        cantidadClientes = 0;
                        cantidadCargada = 0;
                        paginaActual = 0;
                        if (modoOnline) {
                            new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                            break;
                        }
                        new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                        break;
                    }
                // Undoing the CUIT filter sets the code sort and reloads with mode 3 passed to the
                // task.
                case "3":
                    {
                        filtrosActivos.remove("3");
                        modoOrden = 1;
                        cantidadClientes = 0;
                        cantidadCargada = 0;
                        paginaActual = 0;
                        if (modoOnline) {
                            new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            break;
                        }
                        new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                        break;
                    }
                // Undoing the featured filter repaints its button but leaves activarFiltro4
                // unchanged, so the next tap on filter7 picks up from that value.
                case "4":
                    {
                        filtrosActivos.remove("4");
                        cantidadClientes = 0;
                        cantidadCargada = 0;
                        paginaActual = 0;
                        fabFiltro.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                        if (modoOnline) {
                            new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                            break;
                        }
                        new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{integer});
                        break;
                    }
                case "5":
                    {
                        filtrosActivos.remove("5");
                        // Removing the debt filter resets the FAB icon, colour and label and sets
                        // estadoFiltroDeuda to 0. It does not start a reload.
                        fabDeuda.setImageResource(com.gartevik.glisergo.R.mipmap.con_stock);
                        fabDeuda.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                        fabDeuda.setLabelText("Filtrar por deuda");
                        estadoFiltroDeuda = 0;
                        conDeuda = false;
                        break;
                    }
                case "6":
                    {
                        // Like "5", this only resets the overdue-debt flag and its button colour,
                        // with no reload.
                        filtrosActivos.remove("6");
                        fabFiltroAdicional.setColorNormalResId(com.gartevik.glisergo.R.color.colorAccent);
                        condeudaVencida = false;
                        break;
                    }
                default:
                    break;
            }
        } else {
            // Empty stack: sinFiltros is raised just for this call so the reload without filters
            // (onFilterCleared) could tell it came from here.
            sinFiltros = true;
            onFilterCleared();
            sinFiltros = false;
        }
    }

    /**
     * Rebuilds the adapter from clientes and resets the count label to the total, hiding the
     * remove-filters text. Callers that have filters then call actualizarIndicadorFiltros, which
     * adds "| Filtros Activos" and shows the remove texts again. With the alternate home, the home
     * tab is marked as selected.
     */
    public final void mostrarClientes() {
        ClienteListAdapter clienteAdapter;
        // Origin 61 (report preview) is passed to the adapter as its flag.
        clienteAdapter = new ClienteListAdapter(clientes, layoutActual == 61, codigoEmpresa, showInactive, usuario.isSuperUser());
        adaptador = clienteAdapter;
        recyclerView.setAdapter(clienteAdapter);
        TextView label = this.countLabel;
        // The label is the total followed by " Cliente" when it is 1 and " Clientes" otherwise,
        // e.g. "35 Clientes".
        UiHelpers.appendToView(new StringBuilder().append(cantidadClientes), cantidadClientes == 1 ? " Cliente" : " Clientes", label);
        // The remove-filters text is always hidden here, even when clientes is empty.
        quitarFiltrosText.setVisibility(View.GONE);
        if (!HelperApp.usesAlternateHome(this)) {
            clientes.size();
        } else {
            bottomNavigation.setSelectedItemId(com.gartevik.glisergo.R.id.action_home);
        }
        primeraCarga = 0;
    }

    /**
     * Removes the text search from the stack and returns to the name sort. In remote mode the text
     * is cleared and the reload uses mode 0, which also warns when no client arrives. In local
     * mode the text stays, but with "0" gone from the stack the query no longer uses it, and mode
     * 1 replaces the list.
     */
    public final void quitarFiltroBusqueda() {
        filtrosActivos.remove("0");
        modoOrden = 0;
        paginaActual = 0;
        cantidadCargada = 0;
        cantidadClientes = 0;
        if (modoOnline) {
            textoBusqueda = "";
            new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        } else {
            new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        }
    }

    /**
     * Sends the chosen coordinates for a client and delivery address to
     * /apph/cliente/geolocalizar. A GeolocalizarTask does the post and receives the progress
     * dialog shown here. eventual true sends eventual=1.
     */
    public final void enviarGeolocalizacion(String codigoCliente, String domicilio, String lat, String lng, boolean eventual) {
        ProgressWaitDialog progressDialog = new ProgressWaitDialog(this, getString(com.gartevik.glisergo.R.string.enviando_geolocalizacion), true);
        progressDialog.show();
        TextView view = (TextView) progressDialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        view.setTypeface(Typeface.DEFAULT);
        String eventualParam = eventual ? "1" : "0";
        Context applicationContext = getApplicationContext();
        String servidor;
        try {
            // The SERVER master row gives the host in column 3. An empty result gives "", and an
            // exception gives the literal "ocupado".
            Cursor cursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                servidor = cursor.getString(3);
            } else {
                servidor = "";
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            servidor = "ocupado";
        }
        StringBuilder builder = new StringBuilder("authorization=");
        builder.append(HelperApp.getAuthorization(this));
        builder.append("&cliente=");
        builder.append(codigoCliente);
        builder.append("&eventual=");
        builder.append(eventualParam);
        builder.append("&lat=").append(lat).append("&lng=").append(lng);
        // The query string ends with the company and then the address:
        // ...&lat=..&lng=..&empresa=<code>&domicilio=<address>.
        String url = String.format("%s%s?%s", servidor, "/apph/cliente/geolocalizar",
                StringViewUtils.appendBoth(builder.append("&empresa="), usuario.getPermisos().codigoempresa, "&domicilio=") + domicilio);
        try {
            // If the task cannot start, the failure is only logged and the progress dialog stays
            // open.
            new GeolocalizarTask(this, eventual, domicilio, lat, lng, codigoCliente, progressDialog)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, "POST"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the call through HelperApp.registrarLlamada with the client, start time, state, contact
     * and number.
     */
    public final void finalizarLlamada() {
        if (estadoLlamada == 0) {
            unregisterReceiver(receptorTelefono);
        }
        HelperApp.registrarLlamada(this, usuario, clienteSeleccionado, inicioLlamada, estadoLlamada, contactoLlamado, numeroLlamado);
    }

    /**
     * Loads the client's contacts and shows them in ContactSheetDialog. esLlamado true is the
     * calling mode: it may place a call first, lists the client's own valid phone as the first
     * contact, and reports a client with no contacts instead of opening an empty sheet. Outside
     * calling mode the sheet opens even when empty.
     */
    public final void mostrarContactos(boolean esLlamado) {
        if (esLlamado && registrarLlamadas) {
            iniciarLlamada();
        }
        // Without a selected client nothing opens and a retry message is shown.
        if (clienteSeleccionado != null) {
            contactos = AppDatabase.getInstance(this).getContactos(clienteSeleccionado.getIdentificador(), usuario.getPermisos().codigoempresa, esLlamado);
            if (esLlamado && clienteSeleccionado.getTelephone() != null && !clienteSeleccionado.getTelephone().equals("")
                    && HelperApp.isValidPhone(clienteSeleccionado.getTelephone())) {
                // El teléfono del cliente se agrega como primer contacto
                ContactoModel model = new ContactoModel();
                StringBuilder builder = new StringBuilder();
                // The phone contact's name is built like getSubHeading: the client header, " | ",
                // then the client name.
                UiHelpers.appendClient(clienteSeleccionado, builder, " | ");
                model.nombre = StringViewUtils.appendClientName(clienteSeleccionado, builder);
                // tipo 1 marks a phone contact, which onContactSelected requires before it dials.
                model.tipo = 1;
                model.valor = clienteSeleccionado.getTelephone();
                model.empresa = clienteSeleccionado.getEmpresa();
                contactos.add(0, model);
            }
            if (esLlamado && contactos.size() == 0) {
                Toast.makeText(this, "El cliente " + clienteSeleccionado.getName() + " no posee contactos.", Toast.LENGTH_SHORT).show();
            } else {
                contactosDialog = new ContactSheetDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isllamado", esLlamado);
                contactosDialog.setArguments(bundle);
                contactosDialog.show(getSupportFragmentManager(), contactosDialog.getTag());
            }
        } else {
            Toast.makeText(this, "Ocurri\u00f3 un inconveniente. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the optional price lists in SimpleListDialogFragment, with seleccionada passed as its
     * filter and the message "Seleccione una lista". The dialog is cancelable.
     */
    public final void mostrarListas(String seleccionada) {
        SimpleListDialogFragment listDialog = new SimpleListDialogFragment();
        listDialog.items = listas;
        listDialog.listener = this;
        listDialog.filter = seleccionada;
        listDialog.message = "Seleccione una lista";
        listDialog.category = "Listas";
        listDialog.context = this;
        listDialog.setCancelable(true);
        listDialog.show(getFragmentManager(), "Listas");
    }

    // Si hay un comprobante guardado pregunta si se recupera; si no, sigue con la acción
    public final void verificarComprobanteGuardado(int opcion, int tipo, AppCompatActivity activity, String comprobante,
            String codigoGuardado, String datosGuardados, ClienteModel model, UsuarioModel usuario, boolean suspendido) {
        if (!codigoGuardado.equals("") && !datosGuardados.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                    com.gartevik.glisergo.R.style.AppTheme));
            // A saved "clientefromjson" document is called "cliente" in the question.
            String tipoComprobante = comprobante.equals("clientefromjson") ? "cliente" : comprobante;
            View view = HelperApp.createDialogTitle(activity, activity.getString(com.gartevik.glisergo.R.string.dialog_pago_tit), false, false);
            builder.setCustomTitle(view);
            builder.setIcon(com.gartevik.glisergo.R.mipmap.ic_warning_black_24dp);
            builder.setMessage(StringViewUtils.concat3("Existe un ", tipoComprobante, " previamente guardado. \u00bfDesea recuperarlo?"));
            // SI passes the saved code and data on to the listener, so the screen opens with them.
            builder.setPositiveButton("SI", new ClienteListaDialogClickListener(opcion, tipo, activity, this, codigoGuardado, datosGuardados, model, usuario, suspendido));
            // Not cancelable, so the user must answer SI or NO: SI opens the screen with the saved
            // document, NO opens it empty.
            builder.setCancelable(false);
            builder.setNegativeButton("NO", new ClienteListaDialogClickListener(opcion, tipo, activity, this, "", "", model, usuario, suspendido));
            builder.create().show();
        } else {
            // With no complete saved document (code or data empty), it goes straight to choosing
            // the price list, passing on the values as received.
            seleccionarListaPrecio(opcion, codigoGuardado, datosGuardados, model, suspendido, tipo, activity, usuario, null);
        }
    }

    /**
     * Recovery chooser for saved comprobantes. Only the buttons whose type appears in comprobantes
     * are shown; textoSeleccion and codigoCliente are passed on to the listeners unchanged.
     */
    public final void mostrarDialogoRecuperacion(ArrayList<String> comprobantes, String textoSeleccion, String codigoCliente) {
        Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(com.gartevik.glisergo.R.layout.dialog_recuperacion);
        ((LinearLayout) dialog.findViewById(com.gartevik.glisergo.R.id.li_titulo_recueperacion_dialog))
                .addView(HelperApp.createDialogTitle(this, "Atenci\u00f3n", false, false));
        View view = (Button) dialog.findViewById(com.gartevik.glisergo.R.id.btn_pedido_recuperacion_dialog);
        // The order and quote buttons share listener option 0 with the same arguments; the cancel
        // button uses option 1.
        view.setOnClickListener(new ClienteListClickListener(this, textoSeleccion, codigoCliente, dialog, 0));
        // Entries must be upper case: "ISACOPIO" when esAcopio is true, otherwise "PEDIDO".
        if (comprobantes.contains((esAcopio ? "isacopio" : "pedido").toUpperCase())) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        View view1 = (Button) dialog.findViewById(com.gartevik.glisergo.R.id.btn_presupuesto_recuperacion_dialog);
        view1.setOnClickListener(new ClienteListClickListener(this, textoSeleccion, codigoCliente, dialog, 0));
        // Quotes are matched by the upper-case entry "PRESUPUESTO".
        if (comprobantes.contains("presupuesto".toUpperCase())) {
            view1.setVisibility(View.VISIBLE);
        } else {
            view1.setVisibility(View.GONE);
        }
        ((Button) dialog.findViewById(com.gartevik.glisergo.R.id.btn_cancel_recuperacion_dialog))
                .setOnClickListener(new ClienteListClickListener(this, textoSeleccion, codigoCliente, dialog, 1));
        ((TextView) dialog.findViewById(com.gartevik.glisergo.R.id.txt_descripcion_recuperacion_dialog))
                .setText("Hay comprobantes previamente guardados. \u00bfDesea recupear alguno de ellos?\n\n(Si selecciona CANCELAR, solo tendr\u00e1 acceso a las acciones que no tiene comprobantes pendientes. Por ejemplo: con un pedido y un presupuesto pendiente, solo podr\u00e1 acceder al catalogo.)");
        dialog.show();
        // Applied after show(): full width and height that wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Kind of document abrirSegunAccion is preparing, such as "presupuesto", "pedido",
     * "productos", "catalogo" or "encuesta". onSelectionChanged(int) uses it to pick the next
     * screen once a price list is chosen.
     */
    public String modoLista;
    public TextView contadorText;
    public String codigoFiltro;
    public int opcionMenu;
    /**
     * valoresFiltroA to valoresFiltroH get the list StringViewUtils.setButtonTag returns when
     * onFilterCleared clears a slot; the slot's selection field gets that same list.
     */
    public List<String> valoresFiltroA;
    public List<String> valoresFiltroB;
    public RecyclerView recyclerClientes;
    public List<String> valoresFiltroC;
    public List<String> valoresFiltroD;
    public List<String> valoresFiltroE;
    public List<String> valoresFiltroF;
    public List<String> valoresFiltroG;
    public List<String> valoresFiltroH;
    /**
     * Spinner inside the loading row that LoadingMoreFactory inflates. isMultiSelect shows it only
     * when the total is above one page of 20.
     */
    public LinearLayout cargandoMas2;
    public ArrayList listaBase;
    public ArrayList listaAuxiliar;
    public ArrayList listaExtra;
    public List<String> listaTextos;
    public FloatingActionButton fabFiltroB;
    public FloatingActionButton fabFiltroD;
    /**
     * filtroAActivo to filtroHActivo mark which list-filter slots are on: A provinces, B
     * localities, C lists, D versions, E sellers, F visit days, G types, H representatives. The
     * "1" entry leaves the stack when the slot cleared last was the only one still on.
     */
    public boolean filtroAActivo;
    public FloatingActionButton fabFiltroE;
    public boolean filtroBActivo;
    public boolean filtroDActivo;
    public boolean filtroCActivo;
    public boolean filtroEActivo;
    /**
     * Raised only around the onFilterCleared call in recargarDatos. It makes onFilterCleared clear
     * every slot and both debt filters instead of only the slot filtroIndice names.
     */
    public boolean reiniciarFiltros;
    public FloatingActionButton fabFiltroG;
    public FloatingActionButton fabFiltroH;
    public boolean filtroFActivo;
    public boolean filtroFAplicado;
    public String textoSeleccion;
    public boolean filtroHActivo;
    public boolean filtroGAplicado;
    public RecyclerView recyclerSecundario;
    public boolean filtroGActivo;
    public boolean filtroHAplicado;
    public com.google.android.gms.location.FusedLocationProviderClient locationClient;
    public boolean listaInicial = true;
    public boolean filtroAAplicado = false;
    public boolean filtroBAplicado = false;
    public boolean filtroCAplicado = false;
    public boolean filtroDAplicado = false;
    public boolean filtroEAplicado = false;
    /**
     * Starts at 1 and becomes -1 when ClientesSyncTask finishes. onSelectionChanged() starts a
     * page load only while it is not -1, and local mode 0 merges local clients only when it is -1.
     */
    public int loadState = 1;
    public int debtFilter = 0;
    /**
     * Direction of the debt filter "5": true asks for clients with debt (c.deuda>=1, condeuda=1),
     * false for those without (c.deuda=0, condeuda=0).
     */
    public boolean conDeuda = false;

    /**
     * Runs when a row's geolocation switch changes. With isChecked and the client not opted out in
     * the "geo_1" preferences, it asks whether the user stands at the client's address when none
     * is on file, or opens the delivery addresses when some are. With isChecked false it opens
     * MapActivity at the client's stored coordinates. Offline it only shows the connection
     * message.
     */
    public final void checkClientLocation(String identificador, String idweb, boolean isChecked) {
        if (HelperApp.isOnline(this, true)) {
            if (identificador.equals("")) {
                // A client without a code is found in the loaded list by idweb; one with a code is
                // read from the local table for the company.
                clienteSeleccionado = buscarClientePorCodigo(idweb);
            } else {
                clienteSeleccionado = ClienteModel.fromCursor(AppDatabase.getInstance(this).queryClient(identificador, usuario.getPermisos().codigoempresa));
            }
            String _idweb = identificador.equals("") ? idweb : identificador;
            SharedPreferences prefs = getSharedPreferences("geo_1", MODE_PRIVATE);
            boolean checkUbicacion = prefs.getBoolean(_idweb, true);
            if (isChecked && checkUbicacion) {
                ArrayList<HashMap<String, String>> addressList = new ArrayList<>();
                // A client without a code carries its delivery addresses in the model. They are
                // turned into maps with keys id, nombre (address | locality), rws_lat and rws_lng.
                if (clienteSeleccionado.getIdentificador().equals("")) {
                    List<DomicilioEntregaModel> list = java.util.Arrays.asList(clienteSeleccionado.getDomicilioEntregaModel());
                    for (DomicilioEntregaModel domicilio : list) {
                        HashMap<String, String> data = new HashMap<>();
                        data.put("id", domicilio.getCodigo());
                        data.put("nombre", domicilio.getDomicilio() + " | " + domicilio.getLocalidad());
                        data.put("rws_lat", domicilio.getRwsLat());
                        data.put("rws_lng", domicilio.getRwsLng());
                        addressList.add(data);
                    }
                } else
                    addressList = AppDatabase.getInstance(this).getDomicilios(_idweb, codigoEmpresa);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                // With no address, the same three-button question as setEstadoCargando is shown;
                // otherwise the address screen opens for the client.
                if (addressList.size() == 0) {
                    View title = HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false);
                    builder.setCustomTitle(title);
                    builder.setIcon(R.mipmap.ic_warning_black_24dp);
                    String msg1 = "¿Se encuentra físicamente usted en el domicilio real del cliente " + clienteSeleccionado.getName() + "?";
                    builder.setMessage(msg1);
                    builder.setPositiveButton("SI", new DialogActionListener3(this, _idweb, identificador, 0));
                    builder.setNegativeButton("NO", new adaptadores.DialogActionListener2(6));
                    builder.setNeutralButton("No Solicitar", new ConfirmActionListener(this, _idweb, 0));


                    builder.create().show();
                } else
                    abrirDomicilios(clienteSeleccionado);
            } else {
                // This branch is also reached when isChecked is true but the client is opted out;
                // then nothing opens.
                if (!isChecked) {
                    Intent intent = new Intent(this, MapActivity.class);
                    String lat = "";
                    String lon;
                    // If reading the coordinates throws, longitude falls back to "" and latitude
                    // keeps whatever was read before the failure.
                    try {
                        lat = clienteSeleccionado.getRws_lat();
                        lon = clienteSeleccionado.getRws_lng();
                    } catch (Exception ex) {
                        lon = "";
                    }
                    intent.putExtra("lat", lat);
                    intent.putExtra("lon", lon);
                    // The client's own position goes as "0"; the marker uses the lat and lon
                    // extras.
                    intent.putExtra("latcliente", "0");
                    intent.putExtra("loncliente", "0");

                    String location = clienteSeleccionado.getLocation();
                    String address = clienteSeleccionado.getAddress();
                    String province = clienteSeleccionado.getProvince();
                    // The separator appears only when both address and locality are non-empty. For
                    // example "Calle 1" and "Centro" give "Calle 1 | Centro\n", and " | " plus the
                    // province follows when one exists.
                    String separador = location != null && address != null && !location.isEmpty() && !address.isEmpty() ? " | " : "";
                    StringBuilder titleText = StringViewUtils.newBuilderPair(identificador, " | ");
                    String marketTitle = StringViewUtils.appendClientName(clienteSeleccionado, titleText);
                    String marketName = UiHelpers.concatFour(address, separador, location, "\n");
                    if (province != null && !province.isEmpty()) {
                        marketName = UiHelpers.concatThree(marketName, " | ", province);
                    }
                    intent.putExtra("markettitle", marketTitle);
                    intent.putExtra("marketname", marketName);
                    intent.putExtra("vendedor", "");
                    startActivity(intent);
                }
            }
        } else
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides or shows the toolbar actions while the floating menu is open or closed. Sync also
     * stays hidden in remote mode. Any failure, such as the menu not being created yet, is only
     * logged.
     */
    public final void setMenuItemsVisible(boolean visible) {
        try {
            menuOpciones.findItem(R.id.action_search).setVisible(visible);
            menuOpciones.findItem(R.id.action_search_code).setVisible(visible);
            menuOpciones.findItem(R.id.action_filtro).setVisible(visible);
            menuOpciones.findItem(R.id.action_qr).setVisible(visible);
            menuOpciones.findItem(R.id.action_map).setVisible(visible);
            menuOpciones.findItem(R.id.action_sort).setVisible(visible);
            // Manual sync applies to the local tables only, so it stays hidden while
            // busquedaActiva is true.
            menuOpciones.findItem(R.id.action_sinc).setVisible(!busquedaActiva && visible);
            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }

        } catch (Exception e) {
            Log.e("ClienteLista", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Reads the company code, the CLIENTESCOMPARTIR setting and the seller prefix used by local
     * queries.
     */
    public final void loadCompanyConfig() {

        codigoEmpresa = usuario.getPermisos().codigoempresa;
        clientesCompartir = AppDatabase.getInstance(this).isConfigEnabled("CLIENTESCOMPARTIR", codigoEmpresa);

        try {
            // Admins and profile 6 get an empty prefix, so their local query is not narrowed to
            // one seller.
            if (usuario.isAdminRole() || usuario.getIdPerfil().equals("6")) {
                prefijoCodigo = "";
            } else {
                prefijoCodigo = usuario.getIdUsuario();
                try {
                    // A user id of four or more characters loses its first character and any
                    // leading zeros: "V0123" gives "123". Shorter ids, and ids not numeric after
                    // the first character, stay as they are.
                    if (prefijoCodigo.length() >= 4) {
                        int codigo = Integer.parseInt(prefijoCodigo.substring(1));
                        prefijoCodigo = String.valueOf(codigo);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Log.e("ClienteLista", ex.toString());
        }
    }

    @Override
    public final void onClienteSelected(ClienteModel item) {
        clienteSeleccionado = item;
        codigoClienteActual = item.getTelephone();
        HelperApp.openWhatsApp(this, item, 6);
    }


    @Override
    public final void onSelectionChanged(int posicion) {
        if (codigosListaPrecio.size() != 0 && posicion != -1) {

            clienteSeleccionado2.setListapre(codigosListaPrecio.get(posicion));
            clienteSeleccionado2.setVersion(estadosListaPrecio.get(posicion));
            clienteSeleccionado2.setListapreempresa(controlesListaPrecio.get(posicion));
            clienteSeleccionado2.setMoneda(codigosClientes.get(posicion));
            if (modoLista.equals("productos")) {
                Intent i_productos = new Intent(this, Productos.class);
                i_productos.putExtra("cliente", clienteSeleccionado2);
                i_productos.putExtra("usuario", usuario);
                i_productos.putExtra("mode", Productos.modeFor(getIntent().getStringExtra("accion")));
                startActivity(i_productos);
                // A profile 2 user leaves this list once the next screen opens; most screens
                // abrirSegunAccion starts apply the same check.
                if (usuario.getIdPerfil().equals("2")) {
                    finish();
                }
            } else if (!(modoLista.equals("pedido") || modoLista.equals("presupuesto"))) {
                BaseActivity.mostrarDialogoRecuperar(idListaPrecio, opcionMenu, this, null, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);
            } else {
                BaseActivity.abrirPantallaSegunOpcion(idListaPrecio, "", textoBusquedaA, true, clienteSeleccionado2, esAcopio, opcionMenu, this, usuario, null);
            }
        } else
            Toast.makeText(this, "Ocurrió un inconveniente al establecer la lista de precios.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void recargarDatos() {
        loadCompanyConfig();
        busquedaActiva = AppDatabase.getInstance(this).isConfigEnabled("CLIENTESHIBRIDO", codigoEmpresa);
        if (busquedaActiva) {
            cargarListas();
        }
        // Reinicia todos los filtros, no solo el seleccionado
        reiniciarFiltros = true;
        onFilterCleared();
        reiniciarFiltros = false;
    }


    @Override
    public final synchronized boolean isMultiSelect() {
        if (cantidadClientes > 20 && cargandoMas2 != null) {
            cargandoMas2.setVisibility(View.VISIBLE);
        } else {
            if (cargandoMas2 != null) {
                cargandoMas2.setVisibility(View.GONE);
            }
        }
        return cargandoMas;
    }


    @Override
    public final boolean onQueryTextChange(String cadena) {
        textoBusqueda = cadena;
        // Drops any search still pending, so text typed within 4000 ms only triggers one search,
        // using the latest text; a submit skips only the run it found pending.
        handlerBusqueda.removeCallbacksAndMessages(null);
        mostrarTodos = false;

        handlerBusqueda.postDelayed(new TourRunner(3, this), 4000L);

        return true;
    }

    @Override
    public final void onItemMenuClick(View view, int posicion) {
        posicionCliente = posicion;
        if (layoutActual != 61) {
            itemView = view;
            setEstadoCargando(false);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            menuFlotante.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onSelectionChanged() {
        if (cantidadClientes > 20 && loadState != -1) {
            // Set before starting the task, so isMultiSelect already reports true while the load
            // is in progress.
            cargandoMas = true;
            if (busquedaActiva) {
                new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{-1});
            } else {
                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{-1});
            }

        }
    }

    @Override
    public final void onGeolocalizarCliente(int posicion, View view, boolean isChecked) {
        posicionCliente = posicion;
        checkClientLocation(((TextView) view.findViewById(R.id.identificador)).getText().toString(),
                ((TextView) view.findViewById(R.id.idweb)).getText().toString(), isChecked);
    }

    @Override
    public final void onContactSelected(ContactoModel contacto, int tipoAccion, int posicion) {
        contactoSeleccionado = contacto;
        posicionContacto = posicion;
        switch (tipoAccion) {
            case 0:
                abrirFormularioContacto(true);
                break;
            case 1:
                abrirFormularioContacto(false);
                break;
            case 2: {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                alertDialog.setIcon(R.mipmap.ic_warning_black_24dp);
                View title = HelperApp.createDialogTitle(this, "ELIMINAR", false, false);
                alertDialog.setCustomTitle(title);
                alertDialog.setMessage("¿Realmente desea eliminar el contacto " + contacto.nombre + "?");
                alertDialog.setPositiveButton("SI", new ClienteListaClickListener(this, 0));
                alertDialog.setNegativeButton("NO", new adaptadores.DialogActionListener(9));
                alertDialog.create().show();
                break;
            }
            case 3:
                esLlamada = true;
                if (contacto.tipo == 1) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
                    } else {
                        iniciarLlamada();
                    }
                } else {
                    Toast.makeText(this, "El contacto " + contactoSeleccionado.nombre + " no posee un número telefónico.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public final void onClientSelected(ClienteModel item, boolean contador) {
        selectedCliente = item;
        camposBusqueda = new String[]{contador ? "Desanclar Cliente" : "Anclar Cliente", "Domicilios de Entrega", "Geolocalización", "Cuenta Corriente", "Más información", "Llamar", "Administrar contactos", "Compartir", "Consultar Encuesta"};
        if (layoutId == R.layout.motivo_no_compra_menu)
            camposBusqueda = new String[]{contador ? "Desanclar Cliente" : "Anclar Cliente", "Domicilios de Entrega", "Geolocalización", "Cuenta Corriente", "Más información", "Llamar", "Administrar contactos", "Compartir"};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View title = HelperApp.createDialogTitle(this, null, false, false);
        builder.setCustomTitle(title);
        ListAdapter styled = HelperApp.createAdapter(this, HelperApp.toSpinnerItems(this, camposBusqueda), 25);
        builder.setAdapter(styled, new ItemClickHandler(this, item, 1));
        builder.create().show();
    }

    @Override
    public final void onFilterCleared() {
        menuFlotante.close(true);
        // setIconified(true) is called twice: on a view that still holds text, the first call
        // clears the text and the second collapses it.
        if (buscadorPrincipal != null && !buscadorPrincipal.isIconified()) {
            sincronizando = true;
            buscadorPrincipal.setIconified(true);
            buscadorPrincipal.setIconified(true);
        }
        if (searchViewCodigo != null && !searchViewCodigo.isIconified()) {
            sincronizando = true;
            searchViewCodigo.setIconified(true);
            searchViewCodigo.setIconified(true);
        }
        actionType = 0;
        // Indica si hay que restablecer el icono del filtro y ocultar los textos
        boolean filtroDesactivado = false;
        if (!reiniciarFiltros) {
            // Quita solo el filtro indicado por filtroIndice
            switch (filtroIndice) {
                // Clearing the slot restores its button colour and selection. When no other slot
                // is active, "1" leaves the stack and the filter icon and remove texts are reset
                // further down.
                case 0:
                    filtroAActivo = false;
                    fabFiltroA.setColorNormalResId(R.color.colorAccent);
                    provinciasSeleccionadas = valoresFiltroA = StringViewUtils.setButtonTag(0, fabFiltroA);
                    filtroAAplicado = false;
                    if (!filtroBActivo && !filtroCActivo && !filtroDActivo && !filtroEActivo
                            && !filtroFActivo && !filtroGActivo && !filtroHActivo) {
                        actionType = 0;
                        filtrosActivos.remove("1");
                        filtroDesactivado = true;
                    }
                    break;
                case 1:
                    filtroBActivo = false;
                    fabFiltroB.setColorNormalResId(R.color.colorAccent);
                    localidadesSeleccionadas = valoresFiltroB = StringViewUtils.setButtonTag(0, fabFiltroB);
                    filtroBAplicado = false;
                    if (!filtroAActivo && !filtroCActivo && !filtroDActivo && !filtroEActivo
                            && !filtroFActivo && !filtroGActivo && !filtroHActivo) {
                        actionType = 0;
                        filtrosActivos.remove("1");
                        filtroDesactivado = true;
                    }
                    break;
                case 2:
                    filtroCActivo = false;
                    fabFiltroC.setColorNormalResId(R.color.colorAccent);
                    listasSeleccionadas = valoresFiltroC = StringViewUtils.setButtonTag(0, fabFiltroC);
                    filtroCAplicado = false;
                    if (!filtroAActivo && !filtroBActivo && !filtroDActivo && !filtroEActivo
                            && !filtroFActivo && !filtroGActivo && !filtroHActivo) {
                        actionType = 0;
                        filtrosActivos.remove("1");
                        filtroDesactivado = true;
                    }
                    break;
                case 3:
                    filtroDActivo = false;
                    fabFiltroD.setColorNormalResId(R.color.colorAccent);
                    versionesSeleccionadas = valoresFiltroD = StringViewUtils.setButtonTag(0, fabFiltroD);
                    filtroDAplicado = false;
                    if (!filtroAActivo && !filtroBActivo && !filtroCActivo && !filtroEActivo
                            && !filtroFActivo && !filtroGActivo && !filtroHActivo) {
                        actionType = 0;
                        filtrosActivos.remove("1");
                        filtroDesactivado = true;
                    }
                    break;
                case 4:
                    filtroEActivo = false;
                    fabFiltroE.setColorNormalResId(R.color.colorAccent);
                    vendedoresSeleccionados = valoresFiltroE = StringViewUtils.setButtonTag(0, fabFiltroE);
                    filtroEAplicado = false;
                    if (!filtroAActivo && !filtroBActivo && !filtroCActivo && !filtroDActivo
                            && !filtroFActivo && !filtroGActivo && !filtroHActivo) {
                        actionType = 0;
                        filtrosActivos.remove("1");
                        filtroDesactivado = true;
                    }
                    break;
                case 5:
                    filtroFActivo = false;
                    fabExportar.setColorNormalResId(R.color.colorAccent);
                    codigoAlfa = valoresFiltroF = StringViewUtils.setButtonTag(0, fabExportar);
                    filtroFAplicado = false;
                    if (!filtroAActivo && !filtroBActivo && !filtroCActivo && !filtroDActivo
                            && !filtroEActivo && !filtroGActivo && !filtroHActivo) {
                        actionType = 0;
                        filtrosActivos.remove("1");
                        filtroDesactivado = true;
                    }
                    break;
                case 6:
                    filtroGActivo = false;
                    fabFiltroG.setColorNormalResId(R.color.colorAccent);
                    tiposSeleccionados = valoresFiltroG = StringViewUtils.setButtonTag(0, fabFiltroG);
                    filtroGAplicado = false;
                    if (!filtroAActivo && !filtroBActivo && !filtroCActivo && !filtroDActivo
                            && !filtroFActivo && !filtroEActivo && !filtroHActivo) {
                        actionType = 0;
                        filtrosActivos.remove("1");
                        filtroDesactivado = true;
                    }
                    break;
                case 7:
                    filtroHActivo = false;
                    fabFiltroH.setColorNormalResId(R.color.colorAccent);
                    representantesSeleccionados = valoresFiltroH = StringViewUtils.setButtonTag(0, fabFiltroH);
                    filtroHAplicado = false;
                    if (!filtroAActivo && !filtroBActivo && !filtroCActivo && !filtroDActivo
                            && !filtroFActivo && !filtroEActivo && !filtroGActivo) {
                        actionType = 0;
                        filtrosActivos.remove("1");
                        filtroDesactivado = true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // The full reset empties the stack and sets clientes and clientListFull to null. The
            // reload started below fills them again.
            filtrosActivos.clear();
            clientes = null;
            clientListFull = null;
            filtroAActivo = false;
            fabFiltroA.setColorNormalResId(R.color.colorAccent);
            provinciasSeleccionadas = valoresFiltroA = StringViewUtils.setButtonTag(0, fabFiltroA);
            filtroAAplicado = false;
            filtroHActivo = false;
            fabFiltroH.setColorNormalResId(R.color.colorAccent);
            representantesSeleccionados = valoresFiltroH = StringViewUtils.setButtonTag(0, fabFiltroH);
            filtroHAplicado = false;
            filtroBActivo = false;
            fabFiltroB.setColorNormalResId(R.color.colorAccent);
            localidadesSeleccionadas = valoresFiltroB = StringViewUtils.setButtonTag(0, fabFiltroB);
            filtroBAplicado = false;
            filtroCActivo = false;
            fabFiltroC.setColorNormalResId(R.color.colorAccent);
            listasSeleccionadas = valoresFiltroC = StringViewUtils.setButtonTag(0, fabFiltroC);
            filtroCAplicado = false;
            filtroDActivo = false;
            fabFiltroD.setColorNormalResId(R.color.colorAccent);
            versionesSeleccionadas = valoresFiltroD = StringViewUtils.setButtonTag(0, fabFiltroD);
            filtroDAplicado = false;
            filtroEActivo = false;
            fabFiltroE.setColorNormalResId(R.color.colorAccent);
            vendedoresSeleccionados = valoresFiltroE = StringViewUtils.setButtonTag(0, fabFiltroE);
            filtroEAplicado = false;
            filtroFActivo = false;
            fabExportar.setColorNormalResId(R.color.colorAccent);
            codigoAlfa = valoresFiltroF = StringViewUtils.setButtonTag(0, fabExportar);
            filtroFAplicado = false;

            conDeuda = false;
            fabFiltroDeuda.setColorNormalResId(R.color.colorAccent);
            fabFiltroDeuda.setImageResource(R.mipmap.con_stock);
            fabFiltroDeuda.setLabelText("Filtrar por deuda");
            estadoFiltroDeuda = 0;
            condeudaVencida = false;
            botonDeudaVencida.setColorNormalResId(R.color.colorAccent);
            botonDeudaVencida.setTag(Integer.valueOf(0));

            filtroGActivo = false;
            fabFiltroG.setColorNormalResId(R.color.colorAccent);
            tiposSeleccionados = valoresFiltroG = StringViewUtils.setButtonTag(0, fabFiltroG);
            filtroGAplicado = false;
            // The featured button (fabDestacado) may be null here, unlike the other buttons.
            if (fabDestacado != null) {
                fabDestacado.setColorNormalResId(R.color.colorAccent);
                // A full reset also makes the next featured tap add "4" again.
                activarFiltro4 = true;
            }
            actionType = 0;
            filtroDesactivado = true;
        }
        // Paging restarts and the sort goes back to name ascending (mostrarInactivos true,
        // modoOrden 0), with the code sort direction reset to false.
        paginaActual = 0;
        cantidadClientes = 0;
        cantidadCargada = 0;
        mostrarInactivos = true;
        cargaInicial = false;
        modoOrden = 0;
        listaInicial = false;
        // ClientesSyncTask refreshes the pinned clients first and then starts the main load with
        // mode 0.
        new ClientesSyncTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
        botonOrdenAlfa.setColorNormalResId(R.color.colorPrimary);
        fabOrdenNumerico.setColorNormalResId(R.color.colorAccent);
        botonOrdenTexto.setColorNormalResId(R.color.colorAccent);
        botonOrdenAlfa.setImageResource(R.mipmap.sort_alphabetic);
        fabOrdenNumerico.setImageResource(R.mipmap.sort_numeric);
        botonOrdenTexto.setImageResource(R.mipmap.sort_alphabetic);
        if (filtroDesactivado) {
            if (filtroMenuItem != null)
                filtroMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            quitarFiltrosText.setVisibility(View.GONE);
            contadorText.setVisibility(View.GONE);
        }
    }
    public ArrayList listasFiltro;
    public ArrayList diasVisita;
    public ArrayList tiposFiltro;
    public ArrayList representantes;
    public ArrayList representantesFiltro;
    public ArrayList localidadesFiltro;
    public ArrayList versionesFiltro;
    public int modoCarga;
    public List<String> provinciasSeleccionadas;
    public List<String> localidadesSeleccionadas;
    public List<String> listasSeleccionadas;
    public List<String> versionesSeleccionadas;
    public List<String> vendedoresSeleccionados;
    public List<String> diasSeleccionados;
    public boolean ordenAlfabeticoInverso;
    public List<String> tiposSeleccionados;
    public List<String> itemsSeleccionados;
    public ArrayList elementos;
    public FloatingActionButton fabFiltro7;
    public ArrayList vendedoresFiltro;
    public FloatingActionButton botonOrdenImporte;
    /**
     * Raised only around the onFilterCleared call made when filter4 is tapped.
     */
    public boolean filtroManual;
    public boolean todosDias;
    public boolean todosTipos;
    public boolean todosRepresentantes;
    /**
     * Each sort flag is read to pick the icon for the current tap, then flipped. Starting true
     * here makes the first numeric tap show the reversed icon.
     */
    public boolean ordenNumericoInverso = true;
    public boolean ocultarContador = false;
    /**
     * Next state of the featured filter. A tap on filter7 adds "4" when this is true and removes
     * it when false, then flips it.
     */
    public boolean activarFiltro4 = true;
    public boolean todasProvincias = false;
    public boolean todasLocalidades = false;
    public boolean todasListas = false;
    public boolean todasVersiones = false;
    public boolean todosVendedores = false;
    /**
     * Debt filter cycle: 0 off, 1 with debt, 2 without debt. Each tap on filter_stock moves to the
     * next state.
     */
    public int estadoFiltroDeuda = 0;
    public boolean deudaVencida = false;

    /**
     * Paints the filter state. With a code on the stack, the menu button uses the primary colour,
     * the label reads e.g. "12 Clientes | Filtros Activos" and the remove-all text shows.
     * Otherwise the label is the plain count and the accent colour returns.
     */
    public final void actualizarIndicadorFiltros() {
        if (filtrosActivos.size() > 0) {
            menuFlotante.setMenuButtonColorNormalResId(R.color.colorPrimary);
            StringViewUtils.appendToView(new StringBuilder().append(cantidadClientes),
                    cantidadClientes != 1 ? " Clientes" : " Cliente", " | Filtros Activos", countLabel);
            quitarFiltrosText.setVisibility(View.VISIBLE);
            if (filtroMenuItem != null) filtroMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            menuFlotante.setMenuButtonColorNormalResId(R.color.colorAccent);
            UiHelpers.appendToView(new StringBuilder().append(cantidadClientes),
                    cantidadClientes != 1 ? " Clientes" : " Cliente", countLabel);
            quitarFiltrosText.setVisibility(View.GONE);
            if (filtroMenuItem != null) filtroMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }

        // The undo text (contadorText) follows the remove-all text unless ocultarContador asked to
        // hide it once; the flag is cleared right after.
        if (ocultarContador || quitarFiltrosText.getVisibility() == View.GONE) {
            contadorText.setVisibility(View.GONE);
        } else {
            contadorText.setVisibility(View.VISIBLE);
        }
        ocultarContador = false;
        HelperApp.styleStatusText(this, countLabel);
    }

    /**
     * Loads the filter value lists from local tables for remote mode and copies each into its
     * ...Filtro list, which the dialogs show. CargarClientesTask later replaces those copies with
     * the server's values when it sends any.
     */
    public final void cargarListas() {
        AppDatabase dbHelper = AppDatabase.getInstance(this);
        provincias = dbHelper.getLista("provincias2", codigoEmpresa);
        localidades = dbHelper.getLista("localidad", codigoEmpresa);
        // Representatives are read only when FILTRARREPRESENTANTES is "1".
        if (filtrarRepresentantes.equals("1")) {
            representantes = dbHelper.getRepresentantes();
            representantesFiltro = new ArrayList<>(representantes);
        }
        listas = dbHelper.getLista("listas", codigoEmpresa);

        diasVisita = dbHelper.getLista("diasvisi", codigoEmpresa);

        provinciasFiltro = new ArrayList<>(provincias);
        localidadesFiltro = new ArrayList<>(localidades);
        listasFiltro = new ArrayList<>(listas);
        diasVisitaFiltro = new ArrayList<>(diasVisita);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode != RESULT_OK) {
            // Requests 5 and 6 returning without OK set modoCarga. 6 logs the call, while 5 logs
            // it only when TAREAMAIL is set.
            if (requestCode != 5) {
                if (requestCode != 6) {
                    if (requestCode != 8) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    modoCarga = 2;
                    finalizarLlamada();
                }
            } else {
                modoCarga = 1;
                if (!busqueda.equals("")) {
                    finalizarLlamada();
                }
            }
        } else if (requestCode == 3) {
            // A scanned code starts FetchClientInfoTask, which finds the CUIT and applies filter
            // "3". An empty code only shows an error.
            if (intent != null) {
                codigo = intent.getStringExtra("code");
                if (codigo.equals("")) {
                    Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                } else {
                    FetchClientInfoTask task = new FetchClientInfoTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{codigo});
                }
            }
        } else if (requestCode == 4) {
            // The task screen returning OK closes this list as well.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 8) {
            contactoSeleccionado = (ContactoModel) intent.getParcelableExtra("contacto model");
            // -1 means a new contact, otherwise the position of the edited one
            if (posicionContacto == -1) {
                contactos.add(contactoSeleccionado);
            } else {
                contactos.set(posicionContacto, contactoSeleccionado);
            }
            contactosDialog.contactAdapter.notifyDataSetChanged();
        } else if (requestCode == 9) {
            ClienteModel cliente = (ClienteModel) intent.getParcelableExtra("cliente");
            // Only non-empty coordinates are copied into the row, but the row is refreshed either
            // way.
            if (cliente != null && !cliente.getRws_lat().equals("") && !cliente.getRws_lng().equals("")) {

                clientes.get(posicionCliente).setRws_lat(cliente.getRws_lat());
                clientes.get(posicionCliente).setRws_lng(cliente.getRws_lng());

            }
            adaptador.notifyItemChanged(posicionCliente);
        }
    }

    @Override
    public void onClick(View view) {
        menuFlotante.close(true);
        int id = view.getId();
        if (id == R.id.filter) {
            filtroIndice = 0;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            // The dialog gets a copy of the current selection, so provinciasSeleccionadas does not
            // change until applyFilter runs.
            fragment.setup(1, "Filtros por Provincias", this, provinciasFiltro, new ArrayList<>(provinciasSeleccionadas), todasProvincias);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Provincias");
        } else if (id == R.id.filter2) {
            filtroIndice = 1;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Localidades", this, localidadesFiltro, new ArrayList<>(localidadesSeleccionadas), todasLocalidades);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Localidades");
        } else if (id == R.id.filter3) {
            filtroIndice = 2;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Listas", this, listasFiltro, new ArrayList<>(listasSeleccionadas), todasListas);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Listas");
        } else if (id == R.id.filter4) {
            // filter4 clears the slot filtroIndice names, that is, the filter dialog opened last.
            filtroManual = true;
            onFilterCleared();
            filtroManual = false;
        } else if (id == R.id.filter5) {
            filtroIndice = 3;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Versiones", this, versionesFiltro, new ArrayList<>(versionesSeleccionadas), todasVersiones);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Versiones");

        } else if (id == R.id.filter10) {
            filtroIndice = 6;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Tipo", this, tiposFiltro, new ArrayList<>(tiposSeleccionados), todosTipos);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Tipo");
        } else if (id == R.id.filter6) {
            // filter6 passes the tap to ClienteListaClickListener3 with option 4.
            new ClienteListaClickListener3(this, 4).onClick(view);
        } else if (id == R.id.filter7) {
            // Featured toggle: with activarFiltro4 true, the tap paints the primary colour, adds
            // "4" and reloads; the next tap removes it. The flag flips after the reload starts.
            fabFiltro7.setColorNormalResId(activarFiltro4 ? R.color.colorPrimary : R.color.colorAccent);
            if (activarFiltro4) {
                filtrosActivos.add("4");
            } else {
                filtrosActivos.remove("4");
            }
            paginaActual = 0;
            limitePagina = 20;
            cantidadCargada = 0;
            if (busquedaActiva) {
                CargarClientesTask task = new CargarClientesTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            } else {
                ClienteListaLoadState task = new ClienteListaLoadState(this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            }
            activarFiltro4 = !activarFiltro4;
        } else if (id == R.id.filter8) {
            filtroIndice = 4;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Vendedores", this, vendedoresFiltro, new ArrayList<>(vendedoresSeleccionados), todosVendedores);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Vendedores");

        } else if (id == R.id.filter9) {
            filtroIndice = 5;
            StringListDialog fragment = new StringListDialog();
            // Visit days use StringListDialog, whose OK arrives at onItemsConfirmed instead of
            // applyFilter.
            fragment.items = diasVisitaFiltro;
            fragment.listener = this;
            fragment.selectedItems = new ArrayList<>(codigoAlfa);
            fragment.selectAllChecked = esPrimeraCarga;
            fragment.message = "Filtros por Días Visitas";
            fragment.category = "Días Visistas";
            fragment.context = this;
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Días Visitas");

        } else if (id == R.id.filter11) {
            filtroIndice = 7;
            FilterListDialogFragment fragment = new FilterListDialogFragment();
            fragment.setup(1, "Filtros por Representantes", this, representantesFiltro, new ArrayList<>(representantesSeleccionados), todosRepresentantes);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Filtros por Representantes");

        } else {
            if (id != R.id.sort_alphabetic) {
                if (id != R.id.sort_numeric) {
                    if (id != R.id.sort_importe) {
                        if (id == R.id.filter_stock) {
                            // Each debt tap restarts paging and reloads with mode 1 in the current
                            // mode.
                            paginaActual = 0;
                            limitePagina = 20;
                            cantidadCargada = 0;
                            if (!filtrosActivos.contains("5")) {
                                filtrosActivos.add("5");
                            }
                            // Cycles: no filter -> with debt -> without debt -> no filter
                            if (estadoFiltroDeuda == 0) {
                                conDeuda = true;
                                fabFiltroDeuda.setImageResource(R.mipmap.con_stock);
                                fabFiltroDeuda.setColorNormalResId(R.color.colorPrimary);
                                fabFiltroDeuda.setLabelText("Con deuda");
                                estadoFiltroDeuda = 1;
                            } else if (estadoFiltroDeuda == 1) {
                                conDeuda = false;
                                fabFiltroDeuda.setImageResource(R.mipmap.sin_stock);
                                fabFiltroDeuda.setColorNormalResId(R.color.colorPrimary);
                                fabFiltroDeuda.setLabelText("Sin deuda");
                                estadoFiltroDeuda = 2;
                            } else if (estadoFiltroDeuda == 2) {
                                filtrosActivos.remove("5");
                                fabFiltroDeuda.setImageResource(R.mipmap.con_stock);
                                fabFiltroDeuda.setColorNormalResId(R.color.colorAccent);
                                fabFiltroDeuda.setLabelText("Filtrar por deuda");
                                estadoFiltroDeuda = 0;
                            }
                            if (busquedaActiva) {
                                new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            } else {
                                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            }
                        } else if (id == R.id.filter_deuda_vencida) {
                            paginaActual = 0;
                            limitePagina = 20;
                            cantidadCargada = 0;
                            // Overdue debt is an on/off toggle backed by condeudaVencida and the
                            // "6" stack entry.
                            if (condeudaVencida) {
                                filtrosActivos.remove("6");
                                condeudaVencida = false;
                                botonDeudaVencida.setColorNormalResId(R.color.colorAccent);
                            } else {
                                if (!filtrosActivos.contains("6")) {
                                    filtrosActivos.add("6");
                                }
                                condeudaVencida = true;
                                botonDeudaVencida.setColorNormalResId(R.color.colorPrimary);
                            }
                            if (busquedaActiva) {
                                new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            } else {
                                new ClienteListaLoadState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            }
                        }
                    } else {
                        // Visit-days sort. The icon reflects ordenImporteInverso before the flip
                        // at the end; the load that ClientesSyncTask starts later reads the
                        // flipped value.
                        modoOrden = 2;
                        fabOrdenNumerico.setColorNormalResId(R.color.colorAccent);
                        botonOrdenAlfa.setColorNormalResId(R.color.colorAccent);
                        botonOrdenAlfa.setImageResource(R.mipmap.sort_alphabetic);
                        botonOrdenImporte.setColorNormalResId(R.color.colorPrimary);
                        botonOrdenImporte.setImageResource(R.mipmap.sort_alphabetic);
                        if (ordenImporteInverso) {
                            botonOrdenImporte.setImageResource(R.mipmap.sort_alphabetic_reverse);
                        } else {
                            botonOrdenImporte.setImageResource(R.mipmap.sort_alphabetic);
                        }
                        paginaActual = 0;
                        limitePagina = 20;
                        cantidadCargada = 0;
                        new ClientesSyncTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
                        ordenImporteInverso = !ordenImporteInverso;
                    }
                } else {
                    // Code sort. With cargaInicial true the reversed icon shows and the flag
                    // becomes false, so the reload sorts codes descending; the next tap gives
                    // ascending.
                    modoOrden = 1;
                    fabOrdenNumerico.setColorNormalResId(R.color.colorPrimary);
                    botonOrdenAlfa.setColorNormalResId(R.color.colorAccent);
                    botonOrdenAlfa.setImageResource(R.mipmap.sort_alphabetic);
                    botonOrdenImporte.setColorNormalResId(R.color.colorAccent);
                    botonOrdenImporte.setImageResource(R.mipmap.sort_alphabetic);
                    if (cargaInicial) {
                        fabOrdenNumerico.setImageResource(R.mipmap.sort_numeric_reverse);
                    } else {
                        fabOrdenNumerico.setImageResource(R.mipmap.sort_numeric);
                    }
                    paginaActual = 0;
                    limitePagina = 20;
                    cantidadCargada = 0;
                    cargaInicial = !cargaInicial;
                    new ClientesSyncTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
                }
            } else {
                // Name sort. mostrarInactivos true, the default after a reset, shows the reversed
                // icon and flips to false, so the reload sorts names descending.
                modoOrden = 0;
                botonOrdenAlfa.setColorNormalResId(R.color.colorPrimary);
                fabOrdenNumerico.setColorNormalResId(R.color.colorAccent);
                fabOrdenNumerico.setImageResource(R.mipmap.sort_numeric);
                botonOrdenImporte.setColorNormalResId(R.color.colorAccent);
                botonOrdenImporte.setImageResource(R.mipmap.sort_alphabetic);
                if (mostrarInactivos) {
                    botonOrdenAlfa.setImageResource(R.mipmap.sort_alphabetic_reverse);
                } else {
                    botonOrdenAlfa.setImageResource(R.mipmap.sort_alphabetic);
                }
                paginaActual = 0;
                limitePagina = 20;
                cantidadCargada = 0;
                mostrarInactivos = !mostrarInactivos;
                new ClientesSyncTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
            }
        }
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(clienteApi);
        LocationServices.FusedLocationApi.requestLocationUpdates(clienteApi, locationRequest, this);
        ArrayList arrayList = new ArrayList();
        // The settings request lists locationRequest only when it exists.
        if (locationRequest != null) {
            arrayList.add(locationRequest);
        }
        LocationServices.SettingsApi.checkLocationSettings(clienteApi, new LocationSettingsRequest.Builder().addAllLocationRequests(arrayList).setAlwaysShow(true).build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public final void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                // Status code 6: the location settings can be resolved by the user
                if (status.getStatusCode() == 6) {
                    try {
                        status.startResolutionForResult(ClienteLista.this, 1);
                    } catch (IntentSender.SendIntentException unused) {
                    }
                }
            }
        });
        // The last known fix may be null, and then the stored position stays as it was.
        if (location != null) {
            latitud = location.getLatitude();
            longitud = location.getLongitude();
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("ClienteLista", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }
    public FloatingActionButton botonFiltrarCompletado;
    public String codigoClienteSeleccionado;
    public FloatingActionButton fabDestacado;
    public TextView quitarFiltrosText;
    public List<String> clientesTexto;
    public boolean busquedaLocal;
    /**
     * TAREALLAMADO setting. A value other than "0" or empty sets requierePermisoTelefono.
     */
    public String searchQuery;
    public boolean filtroAplicado;
    public boolean ordenAplicado;
    public boolean seleccionMultiple;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_lista_act);
        // Phones are held in portrait; tablets may rotate.
        if(!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
                                             {
                                                 @Override
                                                 public void onClick(android.view.View v) {
                                                     ClienteLista.this.onBackPressed();
                                                 }
                                             }
        );
        Intent intent = getIntent();
        // layoutActual, from the "redirect" extra, is the action code abrirSegunAccion switches
        // on: layout ids, or numbers such as 50, 61 or 102.
        layoutActual = intent.getIntExtra("redirect", 0);
        layoutId = intent.getIntExtra("from", 0);
        esAcopio = intent.getBooleanExtra("isacopio", false);
        codigoRequest = intent.getIntExtra("home", 0);
        // fromvolcado turns on selection mode, in which choosing a row returns the client as the
        // result instead of opening a screen.
        modoSeleccion = intent.getBooleanExtra("fromvolcado",false);
        // Above Lollipop, location starts only once the permission is granted, otherwise after the
        // permission answer; below it, location starts right away.
        if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.LOLLIPOP){
            if (checkLocationPermission(this)){
                iniciarUbicacion();
            }
        }else iniciarUbicacion();

        mostrarInactivos = true;
        actionType = 0;
        locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        textoBusqueda = "";
        cantidadClientes = 0;
        helperApp = new HelperApp(this);
        sincronizando = false;
        modoOrden = 0;
        ultimoFiltro = "";
        // Fixed starting coordinates, kept until a fix arrives.
        latitud = -31.62046;
        longitud = -60.6947698;
        buscandoCodigo = false;
        requierePermisoTelefono = false;
        modoCarga = 0;
        codigoClienteSeleccionado = "";
        clienteSeleccionado = null;
        UsuarioModel usuarioActual = usuario;
        // Without a user the screen closes with a message.
        if(usuarioActual==null) {
            Toast.makeText(this, "Oucrrio un inconveniente al mostrar la lista de clientes.", Toast.LENGTH_SHORT).show();
            finish();
        }
        else{
            codigoEmpresa = usuarioActual.getPermisos().codigoempresa;
            clientes = new ArrayList<>();
            clientBuffer = UiHelpers.newList();
            clientListFull = new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            filtrosActivos = new ArrayList<>();
            // Each slot's undo list (valoresFiltroN) starts empty and is the same object as
            // baseListN.
            baseList0 = valoresFiltro0 = new ArrayList<>();
            baseList7 = valoresFiltro7 = new ArrayList<>();
            baseList1 = valoresFiltro1 = new ArrayList<>();
            baseList2 = valoresFiltro2 = new ArrayList<>();
            baseList3 = valoresFiltro3 = new ArrayList<>();
            baseList4 = valoresFiltro4 = new ArrayList<>();
            baseList5 = valoresFiltro5 = new ArrayList<>();
            baseList6 = valoresFiltro6 = new ArrayList<>();
            cargandoDatos = false;
            busquedaLocal = false;
            cargaPendiente = false;
            buscando = false;
            filtroAplicado = false;
            ordenAplicado = false;
            seleccionMultiple = false;
            backupList1 = new ArrayList<>();
            backupList0 = new ArrayList<>();
            backupList3 = new ArrayList<>();
            backupList2 = new ArrayList<>();
            backupList4 = new ArrayList<>();
            backupList5 = new ArrayList<>();
            backupList6 = new ArrayList<>();
            itemsLista = new ArrayList<>();
            documentosFiltro = new ArrayList<>();
            backupList7 = new ArrayList<>();
            // Several fields are set to one list object, e.g. clientesPendientes and
            // provinciasSeleccionadas, so a change made in place through one name shows through
            // the other.
            clientesPendientes = provinciasSeleccionadas = new ArrayList<>();
            representantesSeleccionados = new ArrayList<>();
            clavesOrdenadas = localidadesSeleccionadas = new ArrayList<>();
            clientesTexto = listasSeleccionadas = new ArrayList<>();
            codigosFiltro = versionesSeleccionadas = new ArrayList<>();
            tiposSeleccionados = new ArrayList<>();
            codigosSeleccionados = vendedoresSeleccionados = new ArrayList<>();
            categories = tiposFiltro = new ArrayList<>();
            codigoAlfa = new ArrayList<>();
            nombresFiltro = new ArrayList<>();
            provinciasFiltro = new ArrayList<>();
            categoriasFiltro = representantesFiltro = new ArrayList<>();
            listaZonaJ = new ArrayList<>();
            listaZonaK = versionesFiltro = new ArrayList<>();
            listaZonaB = listasFiltro = new ArrayList<>();
            nombresVendedoresLista = vendedoresFiltro = new ArrayList<>();
            diasVisitaFiltro = new ArrayList<>();
            categorias = new ArrayList<>();
            provincias = new ArrayList<>();
            listaZonaH = representantes = new ArrayList<>();
            localidades = new ArrayList<>();
            clientesSeleccionados = new ArrayList<>();
            listaZonaD = new ArrayList<>();
            diasVisita = new ArrayList<>();
            // The featured filter's name, empty when the setting is not set.
            ultimaBusqueda = AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE",codigoEmpresa);
            botonFlotante = findViewById(R.id.fabpreview);
            menuFlotante = findViewById(R.id.action_menu);
            countLabel = findViewById(R.id.estado);
            botonOrdenAlfa = findViewById(R.id.sort_alphabetic);
            fabOrdenNumerico = findViewById(R.id.sort_numeric);
            // Several fields name one button: botonOrdenTexto and botonOrdenImporte are both
            // sort_importe, fabCobros is filter2, addButton is filter5, and the three filter11
            // names share one view.
            botonOrdenTexto = botonOrdenImporte = findViewById(R.id.sort_importe);
            fabFiltroA = findViewById(R.id.filter);
            fabCobros = fabFiltroB = findViewById(R.id.filter2);
            fabFiltroC = findViewById(R.id.filter3);
            addButton = fabFiltroD = findViewById(R.id.filter5);
            fabFiltroCuarto = findViewById(R.id.filter4);
            botonFiltrarCompletado = fabFiltroE = findViewById(R.id.filter8);
            fabBuscar = findViewById(R.id.filter6);
            fabExportar = findViewById(R.id.filter9);
            botonFiltroStock = fabFiltroDeuda = fabDeuda = findViewById(R.id.filter_stock);
            botonDeudaVencida = fabFiltroAdicional = findViewById(R.id.filter_deuda_vencida);
            botonFiltrar = fabFiltroG = findViewById(R.id.filter10);
            fabFiltroF = fabFiltroH = fabFiltroI = findViewById(R.id.filter11);
            fabFiltroA.setLabelText("Filtrar por provincia");
            fabCobros.setLabelText("Filtrar por localidad");
            fabFiltroC.setLabelText("Filtrar por lista");
            addButton.setLabelText("Filtrar por versión");
            botonFiltroStock.setLabelText("Filtrar por deuda");
            botonOrdenTexto.setLabelText("Ordenar por días visita");
            fabExportar.setLabelText("Filtrar por días visita");
            // Tapping the count resets all filters.
            countLabel.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    ClienteLista.this.recargarDatos();
                }
            });
            // The separate descending sort buttons stay hidden; each ascending button switches
            // direction on repeated taps.
            findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
            findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
            FloatingActionButton.class.cast(findViewById(R.id.sort_alphabeticDesc)).setLabelVisibility(View.GONE);
            FloatingActionButton.class.cast(findViewById(R.id.sort_numericDesc)).setLabelVisibility(View.GONE);
            // The order wizard and origins 50 and 105 show the new-client button when the user may
            // use eventual clients; a tap runs ClienteListaClickListener3 with option 0.
            if (layoutActual == R.layout.activity_wizard_order_2_pro || layoutActual == 50 || layoutActual == 105)
            {
                if (usuario.getPermisos().p_main_clienteeventual)
                {
                    findViewById(R.id.nuevocliente).setVisibility(View.VISIBLE);
                    findViewById(R.id.nuevocliente).setOnClickListener(new android.view.View.OnClickListener()
                    {

                        @Override
                        public void onClick(android.view.View v) {
                            new ClienteListaClickListener3(ClienteLista.this, 0).onClick(v);
                        }
                    }
                    );
                }
            }
            // Origin 102 shows the same button, labelled "Otro".
            if (layoutActual == 102 && usuario.getPermisos().p_main_clienteeventual){
                TextView textView = (TextView)findViewById(R.id.nuevocliente);
                textView.setVisibility(View.VISIBLE);
                textView.setText("Otro");
                textView.setOnClickListener(new android.view.View.OnClickListener(){

                                                @Override
                                                public void onClick(android.view.View v) {
                                                    new ClienteListaClickListener3(ClienteLista.this, 0).onClick(v);
                                                }
                                            }
                );
            }
            // Users allowed to add clients see altacliente, which runs option 1.
            if (usuario.getPermisos().isPermisoClienteAlta()){
                findViewById(R.id.altacliente).setVisibility(View.VISIBLE);
                findViewById(R.id.altacliente).setOnClickListener(new android.view.View.OnClickListener()
                                                                    {

                                                                        @Override
                                                                        public void onClick(android.view.View v) {
                                                                            new ClienteListaClickListener3(ClienteLista.this, 1).onClick(v);
                                                                        }
                                                                    }
                );
            }
            // The featured name is capitalised: "DESTACADOS" becomes "Destacados" on the button.
            if (!ultimaBusqueda.equals("")) {
                ultimaBusqueda = ultimaBusqueda.toLowerCase();
                ultimaBusqueda = ultimaBusqueda.substring(0, 1).toUpperCase() + ultimaBusqueda.substring(1);
                fabDestacado = fabFiltro7 = fabFiltro = (FloatingActionButton)findViewById(R.id.filter7);
                fabDestacado.setVisibility(View.VISIBLE);
                fabDestacado.setLabelText(ultimaBusqueda);
                fabDestacado.setOnClickListener(this);
            }
            fabBuscar.setVisibility(View.GONE);
            botonOrdenAlfa.setColorNormalResId(R.color.colorPrimary);
            botonOrdenAlfa.setOnClickListener(this);
            fabOrdenNumerico.setOnClickListener(this);
            fabFiltroA.setOnClickListener(this);
            fabCobros.setOnClickListener(this);
            fabFiltroC.setOnClickListener(this);
            addButton.setOnClickListener(this);
            fabFiltroCuarto.setOnClickListener(this);
            fabBuscar.setOnClickListener(this);
            botonFiltroStock.setOnClickListener(this);
            botonDeudaVencida.setOnClickListener(this);
            botonFiltrar.setOnClickListener(this);
            fabFiltroF.setOnClickListener(this);
            if(filtrarRepresentantes.equals("1"))fabFiltroF.setVisibility(View.VISIBLE);
            fabFiltroA.setVisibility(View.VISIBLE);
            fabCobros.setVisibility(View.VISIBLE);
            fabFiltroC.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            botonOrdenTexto.setImageResource(R.mipmap.sort_alphabetic);
            // Users with client-query permission see the visit-days sort and the visit-days
            // filter.
            if(usuario.getPermisos().isPermisoClienteConsulta()){
                botonOrdenTexto.setVisibility(View.VISIBLE);
                botonOrdenTexto.setOnClickListener(this);
                fabExportar.setVisibility(View.VISIBLE);
                fabExportar.setOnClickListener(this);
            }
            // The count label hides while the floating menu is open so it does not overlap the
            // expanded buttons; closing the menu brings back the toolbar (ClienteListaMenuListener).
            menuFlotante.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean b) {
                    if (ClienteLista.this.menuFlotante.isOpened())
                        ClienteLista.this.countLabel.setVisibility(View.GONE);
                    else
                        ClienteLista.this.countLabel.setVisibility(View.VISIBLE);
                    new ClienteListaMenuListener(ClienteLista.this).onMenuToggle(b);
                }
            }
            );
            quitarFiltrosText = (TextView) findViewById(R.id.quitarfiltros);
            quitarFiltrosText.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(android.view.View v)
                {
                    // Clearing all filters resets every filter and reloads the list.
                    ClienteLista.this.recargarDatos();
                }
            }
            );
            contadorText = (TextView)findViewById(R.id.quitaultimo);
            contadorText.setOnClickListener(new android.view.View.OnClickListener()
            {

                @Override
                public void onClick(android.view.View v)
                {
                    // Removes the last filter applied.
                    ClienteLista.this.quitarUltimoFiltro();
                }
            }
                    );
            // Only origin 61 shows the report-preview floating button. The same condition is passed to
            // the adapter below.
            if (layoutActual == 61)
            {
                botonFlotante.setVisibility(View.VISIBLE);
                botonFlotante.setOnClickListener(new android.view.View.OnClickListener(){

                    @Override
                    public void onClick(android.view.View v)
                    {
                        new ClienteListaClickListener3(ClienteLista.this, 3).onClick(v);
                    }
                }
                );
            }
            else{
                botonFlotante.setVisibility(View.GONE);
            }
            // The main list is vertical; pinned clients use a horizontal list above it.
            recyclerView = (RecyclerView)findViewById(R.id.reciclador);
            recyclerView.setHasFixedSize(true);
            listaClientes = (RecyclerView)findViewById(R.id.reciclador_horizontal);
            listaClientes.setVisibility(View.VISIBLE);
            listaClientes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            LinearLayoutManager lmanger = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(lmanger);
            busquedaActiva = AppDatabase.getInstance(this).isConfigEnabled("CLIENTESHIBRIDO",codigoEmpresa);
            if (cargadorLista != null) {
                cargadorLista.execute();
            }
            cargandoMas = false;
            // The list starts with an empty adapter, because the checks below and the
            // infinite-scroll controller need both an adapter and a layout manager already set.
            adaptador = new ClienteListAdapter(new ArrayList<ClienteModel>(), layoutActual == 61, codigoEmpresa, showInactive, usuario.isSuperUser());
            recyclerView.setAdapter(adaptador);
            LoadingMoreFactory loadingFactory = new LoadingMoreFactory();
            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }
            LoadingSpanLookup spanLookup = new helper.SpanCountProvider(recyclerView.getLayoutManager());
            cargadorLista = new InfiniteScrollController(recyclerView, this, true, loadingFactory, spanLookup);
            // For super users the sellers filter is filled from the vendor table: names for the
            // dialog, and code to name in vendedoresMapa. Rows whose JSON has no "nombre", or an
            // empty one, are skipped.
            if (usuario.isSuperUser()){
                showInactive = AppDatabase.getInstance(this).isConfigEnabled("VENDEDORESCOMPARTIR", codigoEmpresa);
                SQLiteDatabase db = AppDatabase.getInstance(this).getReadableDatabase();
                // With VENDEDORESCOMPARTIR on, every seller is read; otherwise only rows of this
                // company.
                Cursor response = db.rawQuery("SELECT * from vendor" + (showInactive ? "" : StringViewUtils.concat(" where empresa=", codigoEmpresa)),new String[0]);
                nombresVendedoresLista = vendedoresFiltro = new ArrayList<String>();
                vendedoresMapa = new HashMap<>();
                if (response != null && response.moveToFirst()) {
                    do{
                        try {
                            String nombreVendedor = new JSONObject(response.getString(1)).getString("nombre");
                            if (!nombreVendedor.isEmpty()){
                                nombresVendedoresLista.add(nombreVendedor);
                                vendedoresMapa.put(response.getString(0), nombreVendedor);
                            }
                        } catch (Exception exception) {
                            Log.e("ClienteLista", "no se pudo obtener vendedor");
                        }
                    }while (response.moveToNext());
                }
                if (response != null) response.close();
                botonFiltrarCompletado.setVisibility(View.VISIBLE);
                botonFiltrarCompletado.setOnClickListener(this);
            }     busquedaActiva = busquedaActiva && HelperApp.isOnline(this, true);
            // Role "2" skips the list: with itemView null, abrirSegunAccion opens the action for
            // the user's own client code (getUserCode).
            if (usuario.getRol().equals("2")){
                itemView = null;
                setEstadoCargando(false);
            } else {
                searchQuery = AppDatabase.getInstance(this).getConfigValue("TAREALLAMADO", usuario.getPermisos().codigoempresa);
                busqueda = AppDatabase.getInstance(this).getConfigValue("TAREAMAIL", usuario.getPermisos().codigoempresa);
                requierePermisoTelefono = !searchQuery.equals("0") && !searchQuery.equals("");
                // Other roles load the pinned clients first; ClientesSyncTask then starts the main
                // load with mode 0.
                new ClientesSyncTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
            }
        }
        modoBusquedaCodigo = "";
        // appconfig rows hold JSON with campo, empresa and valor. A row applies when its company
        // matches, or when the config is shared (isConfigShared for two of the keys,
        // clientesCompartir for CODCLIALFA).
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        boolean ispublico = appDatabase.isConfigShared(codigoEmpresa);
        Cursor incremental = appDatabase.getTableRows("appconfig");
        if (incremental!= null && incremental.moveToFirst()) {
            do{
                try {
                    JSONObject jo = new JSONObject(incremental.getString(1));
                    if(jo.getString("campo").equals("INFOFICHACOMPLETA") && (ispublico || jo.getString("empresa").equals(codigoEmpresa))){
                        infoFichaCompleta = jo.getString("valor");
                    }
                    if(jo.getString("campo").equals("FILTRARREPRESENTANTES") && (ispublico || jo.getString("empresa").equals(codigoEmpresa))){
                        filtrarRepresentantes = jo.getString("valor");
                    }
                    if(jo.getString("campo").equals("CODCLIALFA") && (clientesCompartir || jo.getString("empresa").equals(codigoEmpresa))){
                        modoBusquedaCodigo = jo.getString("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }while (incremental.moveToNext());
        }
        if (incremental != null) incremental.close();
        // The representatives button appears once FILTRARREPRESENTANTES has been read as "1".
        if (filtrarRepresentantes.equals("1") && fabFiltroF != null) fabFiltroF.setVisibility(View.VISIBLE);
        // Opened for one client (an action of the client file: HelperApp.openAction with its
        // "code"): that client goes on to the action at once, as if its row had been chosen.
        String codigoRecibido = getIntent().getStringExtra("code");
        if (usuario != null && codigoRecibido != null && !codigoRecibido.isEmpty()) {
            ClienteModel recibido = getIntent().getParcelableExtra("cliente");
            View fila = getLayoutInflater().inflate(R.layout.cardview_cliente, null);
            ((TextView) fila.findViewById(R.id.identificador)).setText(codigoRecibido);
            ((TextView) fila.findViewById(R.id.idweb)).setText(recibido == null ? "" : recibido.getIdweb());
            itemView = fila;
            abrirSegunAccion(false);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        menuOpciones = menu;
        getMenuInflater().inflate(R.menu.menu_cliente, menu);
        filtroMenuItem = menu.findItem(R.id.action_filtro);
        // The list may load before the menu exists: the icon shows the filters then.
        filtroMenuItem.setIcon(ContextCompat.getDrawable(this, filtrosActivos.size() > 0 ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
        // Manual sync is offered only in local mode.
        menu.findItem(R.id.action_sinc).setVisible(!busquedaActiva);
        SearchView actionView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        buscadorPrincipal = actionView;
        if (actionView != null) {
            ImageView searchIcon = (ImageView) actionView.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            buscadorPrincipal.setOnQueryTextListener(this);
            // Closing drops the search filter, except while onFilterCleared collapses the view
            // (sincronizando): a full reload from here would collapse it again, without end.
            buscadorPrincipal.setOnCloseListener(new ClienteListaMenuListener(this));
            buscadorPrincipal.setOnSearchClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // Opening a search collapses the floating menu, animated; what is typed here
                    // is a name, even after a code search collapsed without closing.
                    ClienteLista.this.menuFlotante.close(true);
                    ClienteLista.this.buscandoCodigo = false;
                }
            });
        }
        if ((searchViewCodigo = (SearchView) menu.findItem(R.id.action_search_code).getActionView()) != null) {
            // CODCLIALFA "1" lets codes include letters; otherwise the code search shows a numeric
            // keyboard.
            if (modoBusquedaCodigo.equals("1")) {
                searchViewCodigo.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                searchViewCodigo.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            ImageView searchIcon = (ImageView) searchViewCodigo.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchViewCodigo.setOnQueryTextListener(this);
            searchViewCodigo.setOnSearchClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    ClienteLista.this.menuFlotante.close(true);
                    // What is typed here is a client code; closing (ClienteListaMenuListener)
                    // clears the flag.
                    ClienteLista.this.buscandoCodigo = true;
                }
            });
            // Closing the code search drops the search filter the same way the name search does.
            searchViewCodigo.setOnCloseListener(new ClienteListaMenuListener(this));
        }
        return true;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if(location != null){
            latitud = location.getLatitude();
            longitud = location.getLongitude();
        }
        // When clienteApi is connected, the activity is passed to removeLocationUpdates and disconnect() is
        // called after the fix is stored.
        if(clienteApi != null && clienteApi.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(clienteApi, this);
            clienteApi.disconnect();
        }
        latitud = location.getLatitude();
        longitud = location.getLongitude();
        // The fields are Double, so a null here is replaced by 0.0.
        if (latitud == null) {
            latitud = 0.0;
        }
        if (longitud == null) {
            longitud = 0.0;
        }
    }

    /**
     * Builds the "loading more" row that the infinite-scroll controller shows under the list. It
     * keeps the row's spinner in cargandoMas2 so isMultiSelect can show or hide it.
     */
    public final class LoadingMoreFactory implements LoadMoreAdapterFactory
    {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent)
        {
            android.view.View inflate = UiHelpers.inflateLayoutAttach(parent,R.layout.loading_more_recyclerview,parent,false);
            cargandoMas2 = (LinearLayout)inflate.findViewById(R.id.circularprogressli);
            return new ClienteViewHolder(inflate);
        }

        @Override
        public final void onBindViewHolder()
        {

        }
    }

    /**
     * Places a call to contactoSeleccionado. It records the start time, registers receptorTelefono
     * so the call is logged when the line goes idle, and dials with ACTION_CALL, which needs
     * CALL_PHONE.
     */
    public final void iniciarLlamada() {
        modoCarga = 0;
        inicioLlamada = System.currentTimeMillis();
        IntentFilter filtro = new IntentFilter();
        filtro.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.registerReceiver(receptorTelefono, filtro);
        permisoTelefono = true;
        String texto = "tel:" + contactoSeleccionado.valor;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(texto));
        this.startActivity(intent);
        esLlamada = false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        boolean tipo = false;
        switch (item.getItemId()) {
            //se muestran todos los botones flotantes (para filtrar o buscar)
            case R.id.action_filtro:
                botonOrdenAlfa.setVisibility(View.GONE);
                botonOrdenAlfa.setLabelVisibility(View.GONE);
                fabOrdenNumerico.setVisibility(View.GONE);
                fabOrdenNumerico.setLabelVisibility(View.GONE);
                botonOrdenTexto.setVisibility(View.GONE);
                botonOrdenTexto.setLabelVisibility(View.GONE);
                // The debt button is shown here when a featured name is configured.
                if (!ultimaBusqueda.equals("")) {
                    botonFiltroStock.setVisibility(View.VISIBLE);
                    botonFiltroStock.setLabelVisibility(View.VISIBLE);
                }
                fabFiltroCuarto.setVisibility(View.VISIBLE);
                fabFiltroCuarto.setLabelVisibility(View.VISIBLE);
                fabBuscar.setVisibility(View.VISIBLE);
                fabBuscar.setLabelVisibility(View.VISIBLE);
                // This runs after the lines above, so for buttons it also sets, such as the debt
                // button (fabFiltroDeuda), its permission check decides.
                actualizarBotonesFlotantes(true);
                if (usuario.getPermisos().isPermisoClienteConsulta()) {
                    if (diasVisitaFiltro.size() != 0) {
                        fabExportar.setVisibility(View.VISIBLE);
                        fabExportar.setLabelVisibility(View.VISIBLE);
                    }
                }
                if (filtroFActivo) {
                    fabFiltroF.setVisibility(View.VISIBLE);
                    fabFiltroF.setLabelVisibility(View.VISIBLE);
                }
                if (busquedaActiva) {
                    addButton.setVisibility(View.VISIBLE);
                    addButton.setLabelVisibility(View.VISIBLE);
                }
                setMenuItemsVisible(tipo);
                menuFlotante.setVisibility(View.VISIBLE);
                menuFlotante.open(
                        true);
                break;

            //se buscan clientes en el mapa
            case R.id.action_map:
                // Nearby clients need a connection, a location permission, and an enabled GPS or
                // network provider. With both providers off, the location settings open instead.
                if (HelperApp.isOnline(this, true)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        if (checkLocationPermission(this)) {
                            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                Intent gpsSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(gpsSetting);
                            } else {
                                cargarClientesPorVisita();
                            }
                        }
                    } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        Intent gpsSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(gpsSetting);
                    } else {
                        cargarClientesPorVisita();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;

            //se sincronizan los clientes
            case R.id.action_sinc:
                // Manual sync needs a connection; the local list reloads when it ends.
                if (HelperApp.isOnline(this, true)) {
                    SincronizarClientesTask sincronizar = new ClienteLista.SincronizarClientesTask();
                    sincronizar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;

            //se lanza el lector de código QR
            case R.id.action_qr:
                final Intent scan = new Intent(getApplicationContext(), BarCodeActivity.class);
                // The scanner's code comes back under request 3.
                startActivityForResult(scan, 3);
                break;

            //se muestran las opciones de ordenar
            case R.id.action_sort:
                botonOrdenAlfa.setVisibility(View.VISIBLE);
                botonOrdenAlfa.setLabelVisibility(View.VISIBLE);
                fabOrdenNumerico.setVisibility(View.VISIBLE);
                fabOrdenNumerico.setLabelVisibility(View.VISIBLE);
                if (usuario.getPermisos().isPermisoClienteConsulta()) {
                    botonOrdenTexto.setVisibility(View.VISIBLE);
                    botonOrdenTexto.setLabelVisibility(View.VISIBLE);
                }
                fabExportar.setVisibility(View.GONE);
                fabExportar.setLabelVisibility(View.GONE);
                actualizarBotonesFlotantes(false);
                if (!ultimaBusqueda.equals("")) {
                    botonFiltroStock.setVisibility(View.GONE);
                    botonFiltroStock.setLabelVisibility(View.GONE);
                }
                if (filtroFActivo) {
                    fabFiltroF.setVisibility(View.GONE);
                    fabFiltroF.setLabelVisibility(View.GONE);
                }
                if (busquedaActiva) {
                    addButton.setVisibility(View.GONE);
                    addButton.setLabelVisibility(View.GONE);
                }
                fabFiltroCuarto.setVisibility(View.GONE);
                fabFiltroCuarto.setLabelVisibility(View.GONE);
                fabBuscar.setVisibility(View.GONE);
                fabBuscar.setLabelVisibility(View.GONE);
                setMenuItemsVisible(tipo);
                menuFlotante.setVisibility(View.VISIBLE);
                menuFlotante.open(
                        true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (clienteApi != null && clienteApi.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(clienteApi, this);
            clienteApi.disconnect();
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        broadcaster.unregisterReceiver(receptorSync);
        broadcaster.unregisterReceiver(receptorContacto);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] resultados) {
        boolean ok;
        switch (requestCode) {
            case 1:
                // Either fine (index 0) or coarse (index 1) location granted is enough.
                if (resultados.length > 0 && resultados[0] == PackageManager.PERMISSION_GRANTED
                        || resultados.length > 1 && resultados[1] == PackageManager.PERMISSION_GRANTED) {
                    iniciarUbicacion();
                } else {
                    Toast.makeText(this, getString(R.string.permissiongeo), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                break;
            case 3:
                // The call-log permission is checked only above Lollipop; below it the contacts
                // open directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    ok = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
                    if (!ok && !java.util.Arrays.equals(permissions, HelperApp.PERMISOS_LLAMADA)) {
                        // A missing call log permission is requested with code 3, unless this
                        // result is already the answer to that request.
                        androidx.core.app.ActivityCompat.requestPermissions(this, HelperApp.PERMISOS_LLAMADA, 3);
                    }

                    // Contacts open in calling mode only when the call log is allowed.
                    if (ok) {
                        mostrarContactos(true);
                    }
                } else {
                    mostrarContactos(true);
                }
                return;
            default:
                return;
        }
        // solo los códigos 1 y 2 llegan a la comprobación del permiso de teléfono
        if (resultados.length > 0 && resultados[0] == PackageManager.PERMISSION_GRANTED) {
            // When calls are logged (TAREALLAMADO), phone state is also required, and it is
            // requested with code 3 when missing.
            if (requierePermisoTelefono) {
                ok = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                if (!ok) {
                    String[] permisosTelefono = {Manifest.permission.READ_PHONE_STATE};
                    androidx.core.app.ActivityCompat.requestPermissions(this, permisosTelefono, 3);
                } else {
                    mostrarContactos(true);
                }
            } else {
                mostrarContactos(true);
            }

        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (clienteApi != null) {
            clienteApi.connect();
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        IntentFilter filtro = new IntentFilter("Clientes pendientes");
        broadcaster.registerReceiver(receptorSync, filtro);
        filtro = new IntentFilter("");
        broadcaster.registerReceiver(receptorContacto, filtro);
        if (layoutActual == R.layout.layout_ficha) {
            bottomNavigation.getMenu().getItem(1).setChecked(true);
        }
    }

    @Override
    public final void onClientePhone(ClienteModel cliente) {
        // Stores the client and its code before writing to it, so later callbacks such as
        // getSubHeading work on this client.
        clienteSeleccionado = cliente;
        codigoClienteActual = cliente.getIdentificador();
        HelperApp.sendEmail(ClienteLista.this, cliente);
    }

    @Override
    public final String getSubHeading() {
        StringBuilder textBuilder = new StringBuilder();
        UiHelpers.appendClient(clienteSeleccionado, textBuilder, " | ");
        return StringViewUtils.appendClientName(clienteSeleccionado, textBuilder);
    }
    public boolean clientesCargados=false;



    /**
     * FUNCION ABRIRSEGUNACCION()
     *
     * Funcion que llama a la siguiente activity dependiendo del codigo de acción
     */
    public final void abrirSegunAccion(boolean esNuevo) {

        try {

            //Traer el objeto de la base de datos
            AppDatabase db = AppDatabase.getInstance(this);

            //Variables
            String selected;
            String id;

            //Verificar
            if (itemView == null) {

                selected = db.getUserCode(usuario.getIdUsuario());
                id = "";

            } else {

                selected = ((TextView) itemView.findViewById(R.id.identificador)).getText().toString();
                id = ((TextView) itemView.findViewById(R.id.idweb)).getText().toString();

            }

            //Verificar si se esta en modo selección
            if (modoSeleccion) {

                //Verificar el codigo seleccionado
                if (selected.equals("")) {

                    // A row without a code is resolved from the loaded list by idweb, and one with
                    // a code from the local table; the cases below repeat this pattern.
                    clienteSeleccionado2 =  buscarClientePorCodigo(id);

                } else {

                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected, usuario.getPermisos().codigoempresa));

                }

                //Definir el intent
                Intent intent = new Intent();

                //Agregar el cliente seleccionado
                intent.putExtra("cliente", clienteSeleccionado2);

                //Enviar la información
                setResult(RESULT_OK,intent);

                //Redirigir
                finish();

            } else {

                //Identificar la acción
                switch (layoutActual) {

                    // Quote: a new client gets the eventual price list and version; otherwise the
                    // client comes from the row. A saved quote and its product cart are loaded
                    // before asking whether to recover them.
                    case 50:

                        //Verificar si es nuevo
                        if(esNuevo){

                            clienteSeleccionado2 = new ClienteModel();

                            //Agregar la lista eventual
                            String listaEventual = AppDatabase.getInstance(this).getConfigValue("LISTAEVENTUAL", usuario.getPermisos().codigoempresa);
                            String versionEventual = AppDatabase.getInstance(this).getConfigValue("VERSIONEVENTUAL", usuario.getPermisos().codigoempresa);
                            clienteSeleccionado2.setListapre(listaEventual);
                            clienteSeleccionado2.setVersion(versionEventual);

                        }else{

                            //Verificar el codigo del cliente
                            if (selected.equals("")) {

                                clienteSeleccionado2 = buscarClientePorCodigo(id);

                            } else {

                                clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                            }
                        }

                        // Column 0 is the saved document's code and column 1 its data; both stay
                        // empty when there is none.
                        Cursor cursorPresupuesto = db.queryReporte("presupuesto",selected,id,usuario.getIdUsuario(),usuario.getPermisos().codigoempresa);
                        codigoDocumento="";
                        textoBusquedaA="";

                        //Traer el objeto de la base de datos
                        if (cursorPresupuesto != null) {

                            if (cursorPresupuesto.moveToFirst()) {

                                //Los datos
                                codigoDocumento = cursorPresupuesto.getString(0);
                                textoBusquedaA = cursorPresupuesto.getString(1);

                            }

                            cursorPresupuesto.close();

                        }

                        //Verificar si hay algun presupuesto en proceso
                        Cursor cursorProd  = db.queryReporte(AppConstants.REPORTE_PREFIX + "presupuesto",
                                selected,
                                id,
                                usuario.getIdUsuario(),
                                usuario.getPermisos().codigoempresa);

                        //Traer el objeto de la base de datos
                        if (cursorProd != null) {

                            if (cursorProd.moveToFirst()) {


                                //Los datos
                                String contenido = cursorProd.getString(0);

                                //Definir el typetoken
                                Type type = new com.google.gson.reflect.TypeToken<ArrayList<ProductModel>>() {
                                }.getType();

                                //Pasar al gson
                                Gson gson = new Gson();

                                //Definir la variable
                                carrito.CarritoTemporal.setProductos(gson.fromJson(contenido,type));

                            }

                            //Cerrar cursor
                            cursorProd.close();

                        }

                        modoLista = "presupuesto";
                        idListaPrecio = 50;
                        // codigoRequest goes on as the type and esAcopio as the suspendido flag.
                        verificarComprobanteGuardado(idListaPrecio, codigoRequest, this, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);
                        break;

                    // Activity list for the client: MisActividades with operacion 2 and the
                    // caller's "tit_c" title.
                    case 51:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        //Definir el intent
                        Intent intent51 = new Intent(this,MisActividades.class);

                        //Agregar el usuario
                        intent51.putExtra("usuario",usuario);

                        //Agregar el cliente
                        intent51.putExtra("cliente",clienteSeleccionado2);

                        //Agregar el codigo al intent
                        intent51.putExtra("operacion", 2);

                        //Agregar el titulo
                        intent51.putExtra("tit_c", getIntent().getStringExtra("tit_c"));


                        //Redirigir
                        startActivity(intent51);

                        //Verificar el usuario
                        if (usuario.getIdPerfil().equals("2")) {
                            finish();
                        }

                        break;

                    // Product list. With controllissta "1" the user picks a price list first
                    // (mostrarListas, then onSelectionChanged(int)). Otherwise the client's list,
                    // or the company default, is set and Productos opens.
                    case 70:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        modoLista = "productos";

                        //Obtener la lista de precio
                        boolean listaDefaultEmpty = clienteSeleccionado2.getListapre().equals("");

                        //Obtener la lista por defecto
                        String[] preListaDefault = AppDatabase.getInstance(this).getListaDefault(codigoEmpresa);

                        //Verificar si se permite seleccionar lista de precio
                        if (usuario.getPermisos().controllissta.equals("1")) {

                            //Traer las listas disponibles
                            Object[] preListas = AppDatabase.getInstance(this).getListasOpcionales(codigoEmpresa);

                            codigosListaPrecio = (ArrayList) preListas[0];
                            codigosClientes = (ArrayList) preListas[1];
                            estadosListaPrecio = (ArrayList) preListas[2];
                            controlesListaPrecio = (ArrayList) preListas[3];

                            //Variable para definir la lista
                            String listaCliente;

                            //Verificar las listas de cada clientes
                            if (listaDefaultEmpty) {

                                //Lista por defecto
                                listaCliente = preListaDefault[0];

                            } else {

                                //Asignacion
                                listaCliente = clienteSeleccionado2.getListapre();


                                //Verificar
                                if (!codigosListaPrecio.contains(listaCliente)) {

                                    codigosListaPrecio.add(0, listaCliente);
                                    codigosClientes.add(0, preListaDefault[1]);
                                    estadosListaPrecio.add(0, preListaDefault[2]);
                                    controlesListaPrecio.add(0, "1");

                                }



                            }

                            //Traer el layout
                            mostrarListas(listaCliente);


                        } else {

                            //Verificar los datos de la lista
                            if (listaDefaultEmpty) {

                                //Verificar  es vacio
                                if (preListaDefault[0].equals("")) {

                                    Toast.makeText(this, getString(R.string.msj_lista_vacia), Toast.LENGTH_LONG).show();

                                } else {

                                    clienteSeleccionado2.setListapre(preListaDefault[0]);
                                    clienteSeleccionado2.setVersion(preListaDefault[1]);
                                    clienteSeleccionado2.setListapreempresa(preListaDefault[2]);

                                    Toast.makeText(this, getString(R.string.msj_lista_default) + " " + preListaDefault[0], Toast.LENGTH_LONG).show();

                                }

                            } else {

                                clienteSeleccionado2.setListapreempresa(codigoEmpresa);

                            }


                            //Define the activity
                            Intent intent70 = new Intent(this, Productos.class);

                            //Agregar el cliente
                            intent70.putExtra("cliente", clienteSeleccionado2);

                            //Agregar el usuario
                            intent70.putExtra("usuario", usuario);

                            //El modo
                            intent70.putExtra("mode", Productos.modeFor(getIntent().getStringExtra("accion")));

                            //Redirigir
                            startActivity(intent70);

                            //Verificar el tipo de usuario
                            if (usuario.getIdPerfil().equals("2")) {
                                finish();
                            }


                        }

                        break;

                    // Catalog. Saved reports for the client lead to the recovery chooser: each
                    // type is cut at the first "_", and only "presupuesto" and "pedido" are kept,
                    // upper case, e.g. "pedido_12" gives "PEDIDO". With no saved report the
                    // catalog opens after the price-list step.
                    case 71:

                        Cursor cursorCRN  = db.queryReport(
                                selected, id, usuario.getIdUsuario(),
                                usuario.getPermisos().codigoempresa);

                        if (cursorCRN != null && cursorCRN.moveToFirst()) {

                            //Crear
                            ArrayList<String> repArray = new ArrayList<>();

                            //Iterar
                            do {

                                String temp_res= cursorCRN.getString(cursorCRN.getColumnIndex("tiporeporte"));

                                temp_res = temp_res.split("_")[0];
                                if (temp_res.equals("presupuesto")) {

                                    repArray.add(temp_res.toUpperCase());

                                } else if (temp_res.equals("pedido")) {

                                    repArray.add(temp_res.toUpperCase());

                                }


                            } while (cursorCRN.moveToNext());
                            cursorCRN.close();


                            //Traer un dialogo
                            mostrarDialogoRecuperacion(repArray, selected, id);


                        } else {
                            if (cursorCRN != null) cursorCRN.close();

                            //Verificar el codigo del cliente
                            if (selected.equals("")) {

                                clienteSeleccionado2 = buscarClientePorCodigo(id);

                            } else {

                                clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                            }

                            codigoDocumento="";
                            textoBusquedaA="";
                            modoLista = "catalogo";
                            idListaPrecio=71;

                            //Obtener la lista de precio
                            listaDefaultEmpty = clienteSeleccionado2.getListapre().equals("");

                            //Obtener la lista por defecto
                            preListaDefault = AppDatabase.getInstance(this).getListaDefault(codigoEmpresa);

                            //Verificar si se permite seleccionar lista de precio
                            if (usuario.getPermisos().controllissta.equals("1")) {

                                //Traer las listas disponibles
                                Object[] preListas = AppDatabase.getInstance(this).getListasOpcionales(codigoEmpresa);

                                codigosListaPrecio = (ArrayList) preListas[0];
                                codigosClientes = (ArrayList) preListas[1];
                                estadosListaPrecio = (ArrayList) preListas[2];
                                controlesListaPrecio = (ArrayList) preListas[3];

                                //Variable para definir la lista
                                String listaCliente;

                                //Verificar las listas de cada clientes
                                if (listaDefaultEmpty) {

                                    //Lista por defecto
                                    listaCliente = preListaDefault[0];

                                } else {

                                    //Asignacion
                                    listaCliente = clienteSeleccionado2.getListapre();


                                    //Verificar
                                    if (!codigosListaPrecio.contains(listaCliente)) {

                                        codigosListaPrecio.add(0, listaCliente);
                                        codigosClientes.add(0, preListaDefault[1]);
                                        estadosListaPrecio.add(0, preListaDefault[2]);
                                        controlesListaPrecio.add(0, "1");

                                    }



                                }

                                //Seleccionar la lista de precio
                                int indexList = 0;

                                // The loop keeps the index of the list equal to listaCliente, or 0
                                // when none matches, and that index's values go onto the client.
                                for (String j : codigosListaPrecio) {

                                    if (j.equals(listaCliente)) {

                                        indexList = codigosListaPrecio.indexOf(j);

                                    }

                                }

                                //Asignacion
                                clienteSeleccionado2.setListapre(codigosListaPrecio.get(indexList));
                                clienteSeleccionado2.setVersion(codigosClientes.get(indexList));
                                clienteSeleccionado2.setListapreempresa(estadosListaPrecio.get(indexList));
                                clienteSeleccionado2.setMoneda(controlesListaPrecio.get(indexList));


                                Intent intentCRubros = new Intent(this, CatalogoRubros.class);

                                intentCRubros.putExtra("cliente",clienteSeleccionado2);
                                intentCRubros.putExtra("usuario",usuario);
                                intentCRubros.putExtra("from","catalogo");

                                startActivity(intentCRubros);
                                if(usuario.getIdPerfil().equals("2")){
                                    finish();
                                }


                            } else {

                                //Verificar los datos de la lista
                                if (listaDefaultEmpty) {

                                    //Verificar  es vacio
                                    if (preListaDefault[0].equals("")) {

                                        Toast.makeText(this, getString(R.string.msj_lista_vacia), Toast.LENGTH_LONG).show();

                                    } else {

                                        clienteSeleccionado2.setListapre(preListaDefault[0]);
                                        clienteSeleccionado2.setVersion(preListaDefault[1]);
                                        clienteSeleccionado2.setListapreempresa(preListaDefault[2]);

                                        Toast.makeText(this, getString(R.string.msj_lista_default) + " " + preListaDefault[0], Toast.LENGTH_LONG).show();

                                    }

                                } else {

                                    clienteSeleccionado2.setListapreempresa(codigoEmpresa);

                                }

                                Intent intentCRubros = new Intent(this, CatalogoRubros.class);

                                intentCRubros.putExtra("cliente",clienteSeleccionado2);
                                intentCRubros.putExtra("usuario",usuario);
                                intentCRubros.putExtra("from","catalogo");

                                startActivity(intentCRubros);
                                if(usuario.getIdPerfil().equals("2")){
                                    finish();
                                }

                            }
                        }
                        break;

                    // Non-purchase reason: a saved "motivo no compra" report is looked up and
                    // BaseActivity.mostrarDialogoRecuperar asks about recovering it.
                    case 90:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        codigoDocumento="";
                        textoBusquedaA="";
                        Cursor cursorMotivo = db.queryReporte("motivo no compra",selected,id,usuario.getIdUsuario(),usuario.getPermisos().codigoempresa);
                        if (cursorMotivo != null) {
                            if (cursorMotivo.moveToFirst()) {
                                codigoDocumento = cursorMotivo.getString(0);
                                textoBusquedaA = cursorMotivo.getString(1);
                            }
                            cursorMotivo.close();
                        }

                        modoLista = "motivo no compra";
                        idListaPrecio = R.layout.activity_motivonocompra;
                        BaseActivity.mostrarDialogoRecuperar(idListaPrecio, codigoRequest, this, null,
                                modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario,esAcopio);

                        break;

                    // Delivery notes: MisActividades with operacion 7.
                    case 91:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        //Definir el intent
                        Intent intentRemito = new Intent(this,MisActividades.class);

                        //Agregar el usuario
                        intentRemito.putExtra("usuario",usuario);

                        //Agregar el cliente
                        intentRemito.putExtra("cliente",clienteSeleccionado2);

                        //Agregar el codigo al intent
                        intentRemito.putExtra("operacion", 7);

                        //Agregar el titulo
                        intentRemito .putExtra("tit_c", getIntent().getStringExtra("tit_c"));


                        //Redirigir
                        startActivity(intentRemito);

                        //Verificar el usuario
                        if (usuario.getIdPerfil().equals("2")) {
                            finish();
                        }


                        break;

                    // Edit client: as with the Editar menu option, the client reaches
                    // AMClientesActivity through the static selectedCliente.
                    case 60:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            selectedCliente = buscarClientePorCodigo(id);

                        } else {

                            selectedCliente = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        //Definir el intent
                        Intent intentClientes = new Intent(this, AMClientesActivity.class);

                        //Agregar el usuario
                        intentClientes.putExtra("usuario", usuario);

                        //No es un cliente nuevo
                        intentClientes.putExtra("nuevo", false);

                        //Redirigir
                        startActivity(intentClientes);

                        //Verificar el usuario
                        if (usuario.getIdPerfil().equals("2")) {
                            finish();
                        }

                        break;

                    // Traceability for the chosen client.
                    case 80:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        //Definir el intent
                        Intent intent_traza = new Intent(this,Trazabilidad.class);

                        //Agregar el usuario
                        intent_traza.putExtra("usuario",usuario);

                        //Agregar el cliente
                        intent_traza.putExtra("cliente",clienteSeleccionado2);
                        // As from the client file: the client chosen limits the list.
                        intent_traza.putExtra("from", R.layout.layout_ficha);

                        //Redirigir
                        startActivity(intent_traza);

                        break;

                    case R.layout.ver_html_act:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        // VerHtml shows the client's information, the HTML that the server sends
                        // with the client ("info")
                        Intent intentHtml = new Intent(this, VerHtml.class);
                        intentHtml.putExtra("usuario", usuario);
                        intentHtml.putExtra("cliente", clienteSeleccionado2);
                        intentHtml.putExtra("codigo", clienteSeleccionado2.getIdentificador());
                        intentHtml.putExtra("name", clienteSeleccionado2.getName());
                        intentHtml.putExtra("html", clienteSeleccionado2.getInfo());

                        //Redirigir
                        startActivity(intentHtml);

                        break;

                    // New task: the cart is cleared, the task types and states pass through from
                    // this screen's intent, and request 4 closes this list when the task screen
                    // returns, whatever its result.
                    case R.layout.activity_calendar:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        //Definir la actividad
                        Intent intentTareas = new Intent(this, TareasActivity.class);

                        //Limpiar los productos
                        carrito.CarritoTemporal.setProductos(null);

                        //Agregar el cliente
                        intentTareas.putExtra("cliente", clienteSeleccionado2);

                        //Agregar los datos del usuario
                        intentTareas.putExtra("usuario", usuario);

                        //Agregar los tipos de tarea
                        intentTareas.putExtra("tipos", getIntent().getSerializableExtra("tipos"));

                        //Agregar el caso de tarea nueva
                        intentTareas.putExtra("isnew", true);

                        //Agregar los estados de tarea
                        intentTareas.putParcelableArrayListExtra(
                                "estados",
                                getIntent().getParcelableArrayListExtra("estados")
                        );

                        //Redirigir
                        startActivityForResult(intentTareas, 4);

                        break;

                    // MisActividades with the client and title, without an operacion extra.
                    case R.layout.activity_clienteform:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        //Definir la actividad
                        Intent intent = new Intent(this, MisActividades.class);

                        //Agregar los datos del usuario
                        intent.putExtra("usuario", usuario);

                        //Agregar el cliente
                        intent.putExtra("cliente", clienteSeleccionado2);

                        //Agregar los titulos
                        intent.putExtra("tit_c", getIntent().getStringExtra("tit_c"));

                        //Redirigir
                        startActivity(intent);


                        //Verificar el tipo de usuario
                        if (usuario.getIdPerfil().equals("2")) {
                            finish();
                        }

                        break;

                    // Order, or acopio when esAcopio is true: the same steps as the quote case,
                    // using the "pedido" or "isacopio" report and the order wizard.
                    case R.layout.activity_wizard_order_2_pro:

                        //Verificar si es nuevo
                        if(esNuevo){

                            clienteSeleccionado2 = new ClienteModel();

                            //Agregar la lista eventual
                            String listaEventual = AppDatabase.getInstance(this).getConfigValue("LISTAEVENTUAL", usuario.getPermisos().codigoempresa);
                            String versionEventual = AppDatabase.getInstance(this).getConfigValue("VERSIONEVENTUAL", usuario.getPermisos().codigoempresa);
                            clienteSeleccionado2.setListapre(listaEventual);
                            clienteSeleccionado2.setVersion(versionEventual);

                        }else{

                            //Verificar el codigo del cliente
                            if (selected.equals("")) {

                                clienteSeleccionado2 = buscarClientePorCodigo(id);

                            } else {

                                clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                            }
                        }

                        //Verificar si hay un pedido
                        Cursor cursor  = db.queryReporte(esAcopio ? "isacopio" : "pedido",selected,id,usuario.getIdUsuario(),usuario.getPermisos().codigoempresa);
                        codigoDocumento="";
                        textoBusquedaA="";


                        //Traer el objeto de la base de datos
                        if (cursor != null) {

                            // The cursor is closed whether or not it had a row, and the variable
                            // is then reused for the products query.
                            if (cursor.moveToFirst()) {

                                //Los datos
                                codigoDocumento = cursor.getString(0);
                                textoBusquedaA = cursor.getString(1);

                            }

                            //Cerrar cursor
                            cursor.close();

                        }





                        //Verificar si hay algun pedido en proceso
                        cursor  = db.queryReporte(AppConstants.REPORTE_PREFIX + "pedido",
                                selected,
                                id,
                                usuario.getIdUsuario(),
                                usuario.getPermisos().codigoempresa);

                        //Traer el objeto de la base de datos
                        if (cursor != null) {

                            if (cursor.moveToFirst()) {


                                //Los datos
                                String contenido = cursor.getString(0);

                                //Definir el typetoken
                                Type type = new com.google.gson.reflect.TypeToken<ArrayList<ProductModel>>() {
                                }.getType();

                                //Pasar al gson
                                Gson gson = new Gson();

                                //Definir la variable
                                carrito.CarritoTemporal.setProductos(gson.fromJson(contenido,type));

                            }

                            //Cerrar cursor
                            cursor.close();

                        }



                        modoLista = "pedido";
                        idListaPrecio = R.layout.activity_wizard_order_2_pro;
                        verificarComprobanteGuardado(idListaPrecio, codigoRequest, this, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);



                        break;

                    // Pending orders: MisActividades with operacion 3 and the acopio flag.
                    case R.layout.activity_wizard_pending_order_1:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        //Definir el intent
                        Intent intentPendiente = new Intent(this,MisActividades.class);

                        //Agregar el usuario
                        intentPendiente.putExtra("usuario",usuario);

                        //Agregar el cliente
                        intentPendiente.putExtra("cliente",clienteSeleccionado2);

                        //Agregar el indicador de acopio
                        intentPendiente.putExtra("isacopio",esAcopio);

                        //Agregar el codigo al intent
                        intentPendiente.putExtra("operacion", 3);

                        //Agregar el titulo
                        intentPendiente.putExtra("tit_c", getIntent().getStringExtra("tit_c"));


                        //Redirigir
                        startActivity(intentPendiente);

                        //Verificar el usuario
                        if (usuario.getIdPerfil().equals("2")) {
                            finish();
                        }


                        break;

                    // Receipts: MisActividades with operacion 1.
                    case R.layout.cliente_crecibo_act:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 =  buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        //Definir el intent
                        Intent intentActividades = new Intent(this, MisActividades.class);

                        //Agregar el objeto del usuario
                        intentActividades.putExtra("usuario", usuario);

                        //Agregar el objeto del cliente
                        intentActividades.putExtra("cliente", clienteSeleccionado2);

                        //Agregar el codigo al intent
                        intentActividades.putExtra("operacion", 1);

                        //Agregar el titulo
                        intentActividades.putExtra("tit_c", getIntent().getStringExtra("tit_c"));

                        //Redirigir
                        startActivity(intentActividades);

                        //Verificar el usuario
                        if (usuario.getIdPerfil().equals("2")) {
                            finish();
                        }




                        break;

                    // New receipt: a saved "recibo" report is offered for recovery.
                    case R.layout.cliente_erecibo_act:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 =  buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }
                        Cursor cursorRecibo = db.queryReporte("recibo",selected,id,usuario.getIdUsuario(),usuario.getPermisos().codigoempresa);
                        String codigoRecibo;
                        String textoRecibo;
                        if (cursorRecibo != null && cursorRecibo.moveToFirst()) {
                            codigoRecibo = cursorRecibo.getString(0);
                            textoRecibo = cursorRecibo.getString(1);
                        } else {
                            codigoRecibo = "";
                            textoRecibo = "";
                        }
                        if (cursorRecibo != null) cursorRecibo.close();

                        BaseActivity.mostrarDialogoRecuperar(R.layout.cliente_erecibo_act, codigoRequest, this, null, "recibo", codigoRecibo, textoRecibo, clienteSeleccionado2, usuario,esAcopio);

                        break;

                    // Current account of the client.
                    case R.layout.ecliente_cuentacorriente:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {
                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected, usuario.getPermisos().codigoempresa));
                        }

                        //Definir el intent
                        Intent intentCuentaCorriente = new Intent(this, EclientesCuentaCorriente.class);

                        //Agregar el cliente
                        intentCuentaCorriente.putExtra("cliente", clienteSeleccionado2);

                        //Agregar el usuario
                        intentCuentaCorriente.putExtra("usuario", usuario);

                        //Redirigir
                        startActivity(intentCuentaCorriente);

                        //Verificar el tipo de usuario
                        if (usuario.getIdPerfil().equals("2")) {
                            finish();
                        }


                        break;

                    // Client file with request 9; the client it returns updates the row's
                    // coordinates.
                    case R.layout.layout_ficha:

                        //Verificar el codigo del cliente
                        if (selected.equals("")) {

                            clienteSeleccionado2 = buscarClientePorCodigo(id);

                        } else {

                            clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                        }

                        //Definir el intent
                        Intent intentFicha = new Intent(this, FichaActivity.class);

                        //Agregar el usuario
                        intentFicha.putExtra("usuario", usuario);

                        //Agregar el cliente
                        intentFicha.putExtra("cliente", clienteSeleccionado2);

                        //Agregar el de buscar
                        intentFicha.putExtra("lugar", "");

                        //Redirigir
                        startActivityForResult(intentFicha, 9);

                        break;

                    default:

                        // Origins 100 to 108 are handled in this nested switch; any other value
                        // does nothing.
                        switch (layoutActual) {

                            // Returns: a new client starts empty, without the eventual price list,
                            // and a saved "devoluciones" report is offered for recovery.
                            case 100:

                                //Verificar si es nuevo
                                if (esNuevo) {

                                    clienteSeleccionado2 = new ClienteModel();

                                } else if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                                }

                                codigoDocumento="";
                                textoBusquedaA="";
                                Cursor cursorDev = db.queryReporte("devoluciones",selected,id,usuario.getIdUsuario(),usuario.getPermisos().codigoempresa);
                                if (cursorDev != null) {
                                    if (cursorDev.moveToFirst()) {
                                        codigoDocumento = cursorDev.getString(0);
                                        textoBusquedaA = cursorDev.getString(1);
                                    }
                                    cursorDev.close();
                                }

                                modoLista = "devoluciones";
                                idListaPrecio = R.layout.activity_wizard_order_2_pro_devolucion;
                                BaseActivity.mostrarDialogoRecuperar(idListaPrecio, codigoRequest, this, null, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);

                                break;

                            // MisActividades with operacion 6.
                            case 101:

                                //Verificar el codigo del cliente
                                if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                                }

                                //Definir el intent
                                Intent intentOrder = new Intent(this,MisActividades.class);

                                //Agregar el usuario
                                intentOrder.putExtra("usuario",usuario);

                                //Agregar el cliente
                                intentOrder.putExtra("cliente",clienteSeleccionado2);

                                //Agregar el codigo al intent
                                intentOrder.putExtra("operacion", 6);

                                //Agregar el titulo
                                intentOrder.putExtra("tit_c", getIntent().getStringExtra("tit_c"));


                                //Redirigir
                                startActivity(intentOrder);

                                //Verificar el usuario
                                if (usuario.getIdPerfil().equals("2")) {
                                    finish();
                                }

                                break;

                            // Survey: a new client skips the saved-survey lookup, and the recovery
                            // question always passes false as the last argument.
                            case 102:

                                codigoDocumento="";
                                textoBusquedaA="";
                                modoLista = "encuesta";
                                idListaPrecio = 102;

                                //Verificar si es nuevo
                                if (esNuevo) {

                                    clienteSeleccionado2 = new ClienteModel();

                                } else {

                                    //Verificar el codigo del cliente
                                    if (selected.equals("")) {

                                        clienteSeleccionado2 = buscarClientePorCodigo(id);

                                    } else {

                                        clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                                    }

                                    Cursor cursorEncuesta = db.queryReporte("encuesta",selected,id,usuario.getIdUsuario(),usuario.getPermisos().codigoempresa);
                                    if (cursorEncuesta != null) {
                                        if (cursorEncuesta.moveToFirst()) {
                                            codigoDocumento = cursorEncuesta.getString(0);
                                            textoBusquedaA = cursorEncuesta.getString(1);
                                        }
                                        cursorEncuesta.close();
                                    }
                                }

                                BaseActivity.mostrarDialogoRecuperar(idListaPrecio, codigoRequest, this, null, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, false);

                                break;

                            // MisActividades with operacion 8.
                            case 103:

                                //Verificar el codigo del cliente
                                if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                                }

                                //Definir el intent
                                Intent intent103 = new Intent(this,MisActividades.class);

                                //Agregar el usuario
                                intent103.putExtra("usuario",usuario);

                                //Agregar el cliente
                                intent103.putExtra("cliente",clienteSeleccionado2);

                                //Agregar el codigo al intent
                                intent103.putExtra("operacion", 8);

                                //Agregar el titulo
                                intent103.putExtra("tit_c", getIntent().getStringExtra("tit_c"));

                                //Redirigir
                                startActivity(intent103);

                                //Verificar el usuario
                                if (usuario.getIdPerfil().equals("2")) {
                                    finish();
                                }

                                break;

                            // Loan (comodato): the eventual list for a new client and a saved
                            // "comodato" report, as in the quote case.
                            case 104:

                                //Verificar si es nuevo
                                if(esNuevo){

                                    clienteSeleccionado2 = new ClienteModel();

                                    //Agregar la lista eventual
                                    String listaEventual = AppDatabase.getInstance(this).getConfigValue("LISTAEVENTUAL", usuario.getPermisos().codigoempresa);
                                    String versionEventual = AppDatabase.getInstance(this).getConfigValue("VERSIONEVENTUAL", usuario.getPermisos().codigoempresa);
                                    clienteSeleccionado2.setListapre(listaEventual);
                                    clienteSeleccionado2.setVersion(versionEventual);

                                }else{

                                    //Verificar el codigo del cliente
                                    if (selected.equals("")) {

                                        clienteSeleccionado2 = buscarClientePorCodigo(id);

                                    } else {

                                        clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                                    }
                                }

                                codigoDocumento="";
                                textoBusquedaA="";
                                Cursor c6_2 = db.queryReporte("comodato",selected,id,usuario.getIdUsuario(),usuario.getPermisos().codigoempresa);
                                if (c6_2 != null) {
                                    if (c6_2.moveToFirst()) {
                                        codigoDocumento = c6_2.getString(0);
                                        textoBusquedaA = c6_2.getString(1);
                                    }
                                    c6_2.close();
                                }

                                modoLista = "comodato";
                                idListaPrecio = 104;
                                BaseActivity.mostrarDialogoRecuperar(idListaPrecio, codigoRequest, this, null, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);

                                break;

                            // MisActividades with operacion 10.
                            case 105:

                                //Verificar el codigo del cliente
                                if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                                }

                                //Definir el intent
                                Intent intent105 = new Intent(this,MisActividades.class);

                                //Agregar el usuario
                                intent105.putExtra("usuario",usuario);

                                //Agregar el cliente
                                intent105.putExtra("cliente",clienteSeleccionado2);

                                //Agregar el codigo al intent
                                intent105.putExtra("operacion", 10);

                                //Agregar el titulo
                                intent105.putExtra("tit_c", getIntent().getStringExtra("tit_c"));

                                //Redirigir
                                startActivity(intent105);

                                //Verificar el usuario
                                if (usuario.getIdPerfil().equals("2")) {
                                    finish();
                                }

                                break;

                            // MisActividades with operacion 9.
                            case 106:

                                //Verificar el codigo del cliente
                                if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                                }

                                //Definir el intent
                                Intent intent106 = new Intent(this,MisActividades.class);

                                //Agregar el usuario
                                intent106.putExtra("usuario",usuario);

                                //Agregar el cliente
                                intent106.putExtra("cliente",clienteSeleccionado2);

                                //Agregar el codigo al intent
                                intent106.putExtra("operacion", 9);

                                //Agregar el titulo
                                intent106.putExtra("tit_c", getIntent().getStringExtra("tit_c"));

                                //Redirigir
                                startActivity(intent106);

                                //Verificar el usuario
                                if (usuario.getIdPerfil().equals("2")) {
                                    finish();
                                }

                                break;

                            // Delivery-note query with no delivery note chosen yet: empty idweb,
                            // operacion 0 and an empty idremitoentrega.
                            case 107:

                                //Verificar el codigo del cliente
                                if (selected.equals("")) {

                                    clienteSeleccionado2 = buscarClientePorCodigo(id);

                                } else {

                                    clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                                }

                                //Definir el intent
                                Intent intentRemitos = new Intent(this, RemitosConsulta.class);

                                //Agregar el usuario
                                intentRemitos.putExtra("usuario", usuario);

                                //Agregar el cliente
                                intentRemitos.putExtra("cliente", clienteSeleccionado2);

                                //Sin remito seleccionado
                                intentRemitos.putExtra("idweb", "");
                                intentRemitos.putExtra("operacion", 0);
                                intentRemitos.putExtra("idremitoentrega", "");

                                //Redirigir
                                startActivity(intentRemitos);

                                //Verificar el usuario
                                if (usuario.getIdPerfil().equals("2")) {
                                    finish();
                                }

                                break;

                            // Catalog order: the order steps with the catalog wizard layout as the
                            // target.
                            case 108:

                                //Verificar si es nuevo
                                if(esNuevo){

                                    clienteSeleccionado2 = new ClienteModel();

                                    //Agregar la lista eventual
                                    String listaEventual = AppDatabase.getInstance(this).getConfigValue("LISTAEVENTUAL", usuario.getPermisos().codigoempresa);
                                    String versionEventual = AppDatabase.getInstance(this).getConfigValue("VERSIONEVENTUAL", usuario.getPermisos().codigoempresa);
                                    clienteSeleccionado2.setListapre(listaEventual);
                                    clienteSeleccionado2.setVersion(versionEventual);

                                }else{

                                    //Verificar el codigo del cliente
                                    if (selected.equals("")) {

                                        clienteSeleccionado2 = buscarClientePorCodigo(id);

                                    } else {

                                        clienteSeleccionado2 = ClienteModel.fromCursor(db.queryClient(selected ,usuario.getPermisos().codigoempresa));

                                    }
                                }


                                //Verificar si hay un pedido
                                Cursor cursorCatalogo  = db.queryReporte(esAcopio ? "isacopio" : "pedido",selected,id,usuario.getIdUsuario(),usuario.getPermisos().codigoempresa);
                                codigoDocumento="";
                                textoBusquedaA="";


                                //Traer el objeto de la base de datos
                                if (cursorCatalogo != null) {

                                    if (cursorCatalogo.moveToFirst()) {

                                        //Los datos
                                        codigoDocumento = cursorCatalogo.getString(0);
                                        textoBusquedaA = cursorCatalogo.getString(1);

                                    }

                                    //Cerrar cursor
                                    cursorCatalogo.close();

                                }





                                //Verificar si hay algun pedido en proceso
                                cursorCatalogo  = db.queryReporte(AppConstants.REPORTE_PREFIX + "pedido",
                                        selected,
                                        id,
                                        usuario.getIdUsuario(),
                                        usuario.getPermisos().codigoempresa);

                                //Traer el objeto de la base de datos
                                if (cursorCatalogo != null) {

                                    if (cursorCatalogo.moveToFirst()) {


                                        //Los datos
                                        String contenido = cursorCatalogo.getString(0);

                                        //Definir el typetoken
                                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<ProductModel>>() {
                                }.getType();

                                        //Pasar al gson
                                        Gson gson = new Gson();

                                        //Definir la variable
                                        carrito.CarritoTemporal.setProductos(gson.fromJson(contenido,type));

                                    }

                                    //Cerrar cursor
                                    cursorCatalogo.close();

                                }



                                modoLista = "pedido";
                                idListaPrecio = R.layout.activity_wizard_order_2_catalogo;

                                verificarComprobanteGuardado(idListaPrecio, codigoRequest, this, modoLista, codigoDocumento, textoBusquedaA, clienteSeleccionado2, usuario, esAcopio);

                                break;

                            default:
                                break;

                        }
                        break;

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

            Toast.makeText(this, "Ocurri\u00f3 un problema. Intente nuevamente por favor", Toast.LENGTH_LONG).show();

        }
    }
    public List<String> valoresFiltro;
    public ArrayList listaZonaC;
    public ArrayList listaZonaI;
    public List<String> valoresSeleccionados;
    public boolean indicadorPendienteFlag = false;

    /**
     * Plain holder for the loading row.
     */
    public static final class ClienteViewHolder extends RecyclerView.ViewHolder {
        public ClienteViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Loads the pinned clients in the background and then starts the main load with the mode given
     * to the constructor. Remote mode uses CargarClientesTask. Local mode uses
     * ClienteListaLoadState and also reads the values each filter dialog offers.
     */
    public final class ClientesSyncTask extends AsyncTask {
        public ProgressWaitDialog progressDialog;
        public final int mode;

        public ClientesSyncTask(int mode) {
            this.mode = mode;
        }

        @Override
        public final void onPreExecute() {
            this.progressDialog = new ProgressWaitDialog(ClienteLista.this,
                    ClienteLista.this.getString(com.gartevik.glisergo.R.string.cargando_informacion), false);
            if (!ClienteLista.this.isDestroyed())
                this.progressDialog.show();

        }

        @Override
        public final Object doInBackground(Object[] params) {
            boolean asc;
            // Pinned order follows the main sort: mode 0 uses mostrarInactivos, mode 1
            // cargaInicial, and any other mode descending. Mode 0 orders by nombrecliente, the
            // others by Id.
            switch (modoOrden) {
                default:
                    asc = false;
                    break;
                case 0:
                    asc = mostrarInactivos;
                    break;
                case 1:
                    asc = cargaInicial;
                    break;
            }
            SQLiteDatabase db;
            String sql;
            db = AppDatabase.getInstance(ClienteLista.this).getReadableDatabase();
            sql = "SELECT Id as _id, Data as data from clientesanclados where empresa=? AND usuarioid=? ";
            clientesAnclados = ClienteModel.listFromCursor(db.rawQuery(StringViewUtils.concat(sql, UiHelpers.
                            newBuilderConcat(" ORDER BY ",(modoOrden != 0)?"Id":"nombrecliente")
                            .append(asc ? " ASC " : " DESC ").toString()),
                    new String[]{codigoEmpresa, usuario.getIdUsuario()}), "", codigoEmpresa, true);
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            if (!ClienteLista.this.isDestroyed()) {
                // From here on loadState is -1, which stops onSelectionChanged() paging and lets
                // local mode 0 merge local clients.
                loadState = -1;
                listaClientes.setVisibility(View.GONE);
                if (clientesAnclados.size() != 0) {
                    ClientAdapter adaptador = new ClientAdapter(codigoEmpresa, clientesAnclados);
                    listaClientes.setAdapter(adaptador);
                    listaClientes.setVisibility(View.VISIBLE);
                }

                if (!ClienteLista.this.isDestroyed()) {
                    if (this.progressDialog != null && this.progressDialog.isShowing())
                        this.progressDialog.dismiss();
                    if (busquedaActiva) {
                        addButton.setVisibility(View.GONE);
                        // Remote mode hides the version filter button and reads the filter lists
                        // from local tables until the server replaces them.
                        cargarListas();
                        new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{this.mode});
                    } else {
                        // Local mode builds the dialog values from distinct client columns of this
                        // seller's clients: provinces, localities, lists, versions, visit days and
                        // categories.
                        loadCompanyConfig();
                        new ClienteListaLoadState(ClienteLista.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{this.mode});
                        AppDatabase appDB = AppDatabase.getInstance(ClienteLista.this);
                        provincias = appDB.queryClientesDistinct("provincia", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        localidades = appDB.queryClientesDistinct("localidad", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        listaZonaD = appDB.queryClientesDistinct("listapre", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        // Versions are kept in clientesSeleccionados and copied to versionesFiltro
                        // below.
                        clientesSeleccionados = appDB.queryClientesDistinct("version", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        diasVisita = appDB.queryClientesDistinct("diasvisita", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        categorias = appDB.queryClientesDistinct("categoria", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        provinciaLocalidades = appDB.queryClientesAgrupados("provincia", "localidad", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        listaPreVersiones = appDB.queryClientesAgrupados("listapre", "version", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        if (filtrarRepresentantes.equals("1")) {
                            listaZonaH = appDB.getRepresentantes();
                            categoriasFiltro = representantesFiltro = new ArrayList(listaZonaH);
                        }
                        provinciasFiltro = new ArrayList(provincias);
                        localidadesFiltro = new ArrayList(localidades);
                        listaZonaB = listasFiltro = new ArrayList(listaZonaD);
                        listaZonaK = versionesFiltro = new ArrayList(clientesSeleccionados);
                        diasVisitaFiltro = new ArrayList(diasVisita);
                    }
                }
            }
        }
    }

    @Override
    public final void onResult(String accion, JSONArray resultados) {
        switch (accion) {
            case "buscar_encuestas":
                encuestasCliente.clear();
                // The survey belongs to clienteSeleccionado2 when an action resolved one,
                // otherwise to clienteSeleccionado.
                GenericModel cli = (clienteSeleccionado2 == null) ? clienteSeleccionado : clienteSeleccionado2;
                ArrayList<EncuestaModel> encuestas = new ArrayList<>();
                for (int i = 0; i < resultados.length(); i++) {
                    String id = "",estado = "",nombre = "",desc = "",numero = "";
                    EncuestaModel encuesta = null;

                    try {
                        JSONObject jsonResult = new JSONObject(resultados.getString(i));
                        // Entries whose "json" is not valid JSON, or that fail to parse, are left
                        // out.
                        if (HelperApp.isValidJson(jsonResult.getString("json"))) {
                            encuesta = new com.google.gson.Gson()
                                    .fromJson(jsonResult.getString("json"), EncuestaModel.class);
                            id = jsonResult.getString("id");
                            estado = jsonResult.getString("estado");
                            nombre = jsonResult.getString("nombre");
                            desc = jsonResult.getString("descs");
                            numero = jsonResult.getString("numero");
                        }
                    } catch (JSONException ex) {
                        Log.i("SetPedidosOnDemand", "Error parseando JSON " + ex.getMessage());
                    }
                    if (encuesta != null) {
                        // enviada is "1" when the parsed survey carried an id and "" otherwise;
                        // then the server row's id replaces that id.
                        encuesta.enviada = encuesta.id.equals("") ? "" : "1";
                        encuesta.id = id;
                        encuesta.estado = estado;
                        encuesta.setNombre(nombre);
                        encuesta.setDesc(desc);
                        encuesta.setNroEncuesta(numero);
                        encuestas.add(encuesta);
                    }
                }
                encuestasCliente = encuestas;
                if (encuestasCliente.size() > 0) {
                    Intent intent3 = new Intent(ClienteLista.this, EncuestaConsultarActivity.class);
                    intent3.putExtra("usuario", usuario);
                    intent3.putExtra("cliente", cli);
                    intent3.putExtra("encuesta", encuestasCliente);
                    startActivity(intent3);
                    if (usuario.getIdPerfil().equals("2")) ClienteLista.this.finish();
                } else {
                    (new AppDialogs(ClienteLista.this)).showNoItemsAndFinish(cli.getName(),"encuesta",usuario.getIdPerfil());
                }
                break;
            case "buscar_recibos":
                // recibos is the final recibosFiltrados list itself, so it is cleared and filled
                // in place.
                ArrayList<ReciboModel> recibos = recibosFiltrados;
                recibos.clear();
                if (resultados != null)
                    for (int i = 0; i < resultados.length(); ++i) {
                        ReciboModel recibo = null;
                        String id = "",estado = "";
                        try {
                            JSONObject jsonResult = new JSONObject(resultados.getString(i));
                            if (HelperApp.isValidJson(jsonResult.getString("json"))) {
                                recibo = new com.google.gson.Gson()
                                        .fromJson(jsonResult.getString("json"), ReciboModel.class);
                                id = jsonResult.getString("id");
                                estado = jsonResult.getString("estado");
                            }
                        } catch (JSONException ex) {
                            Log.i("Error parseando JSON", ex.getMessage());
                        }
                        if (recibo != null) {
                            recibo.setEnable(estado);
                            recibo.id = id;
                            recibos.add(recibo);
                        }
                    }
                // Local receipts are merged by date. One whose date matches a server receipt is
                // deleted as pending, and if that deletion removes nothing it is still listed in
                // state "3". Local receipts with no matching date are listed in state "3" as well.
                AppDatabase appDB = AppDatabase.getInstance(ClienteLista.this);
                recibosCliente = appDB.getRecibos(usuario.getPermisos().codigoempresa,clienteSeleccionado2);
                for (int i = 0; recibosCliente != null && i < recibosCliente.size(); ++i) {
                    String fechaRecibo = recibosCliente.get(i).fechaRecibo;
                    boolean coincide = false;
                    for (ReciboModel recibo : recibos)
                        try {
                            if (recibo.fechaRecibo.equals(fechaRecibo)) {
                                coincide = true;
                                break;
                            }
                        } catch (Exception ignored) {
                        }
                    if (coincide) {
                        if (appDB.deletePending(
                                recibosCliente.get(i).idinterno, "","REC",
                                recibosCliente.get(i).getEnable(),false) == 0) {
                            recibosCliente.get(i).setEnable("3");
                            recibos.add(recibosCliente.get(i));
                        }
                    } else {
                        recibosCliente.get(i).setEnable("3");
                        recibos.add(recibosCliente.get(i));
                    }
                }
                if (recibos.size() > 0) {
                    Intent intent2 = new Intent(ClienteLista.this, ClienteConsultarRecibosActivity.class);
                    intent2.putExtra("usuario", usuario);
                    intent2.putExtra("cliente", clienteSeleccionado2);
                    intent2.putExtra("recibos", recibos);
                    startActivity(intent2);
                    if (usuario.getIdPerfil().equals("2")) finish();
                } else
                    (new AppDialogs(ClienteLista.this)).showNoItemsAndFinish(clienteSeleccionado2.getName(),"recibos",usuario.getIdPerfil());
        }
    }

    /**
     * Builds and connects the Google API client with this activity as its callbacks, and prepares
     * a balanced-power request every 3 s, at most every 1 s. onConnected subscribes with that
     * request once the connection is up.
     */
    public final void iniciarUbicacion() {
        latitud = -31.62046;
        longitud = -60.6947698;

        /*AGREGAMOS LAS APIS */
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        ClienteLista clienteLista = this;
        builder.addConnectionCallbacks(clienteLista);
        builder.addOnConnectionFailedListener(clienteLista);
        builder.addApi(LocationServices.API);
        clienteApi = builder.build();
        clienteApi.connect();
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(3000L);
        locationRequest.setFastestInterval(1000L);
    }

    /**
     * Nearby search: stacks "2" and drops a CUIT filter, saves the paging state, and reloads with
     * mode 2, whose result keeps only the clients within 150 m.
     */
    public final void cargarClientesPorVisita() {
        if (!filtrosActivos.contains("2")) {
            filtrosActivos.add("2");
        }
        filtrosActivos.remove("3");
        paginaRutaGuardada = paginaActual;
        paginaPrecioGuardada = cantidadClientes;
        paginaDefaultGuardada = cantidadCargada;
        paginaActual = 0;
        cantidadClientes = 0;
        cantidadCargada = 0;
        if (busquedaActiva) {
            new CargarClientesTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
        } else {
            actionType = 1;
            new ClienteListaLoadState(this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
        }
    }

    /**
     * Applies the text search: stacks "0" and drops the nearby or CUIT filters, then reloads from
     * the first page with mode 1.
     */
    public final void cargarClientesPorDefecto() {
        // An empty search text drops an applied search (quitarFiltroBusqueda), as closing does.
        if (!textoBusqueda.equals("")) {
            if (!filtrosActivos.contains("0")) {
                filtrosActivos.add("0");
            }
            filtrosActivos.remove("2");
            filtrosActivos.remove("3");
            actionType = 1;
            paginaActual = 0;
            cantidadClientes = 0;
            cantidadCargada = 0;
            if (busquedaActiva) {
                new CargarClientesTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            } else {
                new ClienteListaLoadState(this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            }
            sincronizando = false;
        } else if (filtrosActivos.contains("0")) {
            quitarFiltroBusqueda();
        }
    }

    /* Busca por codigo; si el cliente no tiene codigo, por su id local */
    public final ClienteModel buscarClientePorCodigo(String codigo) {
        // Searches clientListFull, the clients of the last load (a search's too). A null result
        // means no match.
        List lista = clientListFull;
        for (Object item : lista) {
            ClienteModel cliente = (ClienteModel) item;
            // A client with a code matches only by code; one without a code matches by idweb. For
            // example code "" and idweb "W5" match "W5", while code "C1" with idweb "W5" does not.
            if (!cliente.getIdentificador().equals("") && cliente.getIdentificador().equals(codigo)
                    || cliente.getIdentificador().equals("") && cliente.getIdweb().equals(codigo)) {
                return cliente;
            }
        }
        return null;
    }

    /**
     * Keeps the clients whose stored coordinates lie under 150 m from latitud/longitud, measured
     * by Location.distanceBetween. Coordinates that are "null" or empty are skipped, and a decimal
     * comma is read as a point, e.g. "-31,62" as -31.62. A value that cannot be parsed is logged
     * and that client is skipped.
     */
    public final ArrayList filtrarClientesCercanos(List listaClientes) {
        ClienteModel cliente;
        double lat1, lon1;
        ArrayList resultado = new ArrayList();
        for (Object aListaCliente : listaClientes) {
            try {
                cliente = (ClienteModel) aListaCliente;
                if (!cliente.getRws_lat().equals("null") &&
                        !cliente.getRws_lng().equals("null") &&
                        !cliente.getRws_lat().equals("") &&
                        !cliente.getRws_lng().equals("")) {
                    lat1 = Double.parseDouble(cliente.
                            getRws_lat().replace(",", "."));
                    lon1 = Double.parseDouble(cliente.
                            getRws_lng().replace(",", "."));
                    float[] result = new float[1];
                    Location.distanceBetween(latitud, longitud, lat1, lon1, result);
                    float distanceInMeters = result[0];
                    boolean isWithin150m = distanceInMeters < 150;
                    if (isWithin150m) {
                        resultado.add(cliente);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultado;
    }

    @Override
    public final void onClienteNote(ClienteModel cliente) {
        Intent intent = new Intent(this, DomiciliosdeEntregaPreview.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("cliente", cliente);
        intent.putExtra("lat", latitud);
        intent.putExtra("lon", longitud);
        startActivity(intent);
    }

    @Override
    public final void onClienteEdit(ClienteModel cliente) {
        Intent intent = new Intent(this, EclientesCuentaCorriente.class);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
    }

    @Override
    public final void onClienteShare(ClienteModel cliente) {
        clienteSeleccionado = cliente;
        if (androidx.core.content.ContextCompat.checkSelfPermission(ClienteLista.this,
                "android.permission.CALL_PHONE")
                != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(ClienteLista.this, new String[]{"android.permission.CALL_PHONE"}, 2);
        } else {
            mostrarContactos(true);
        }
    }

    /**
     * Shows the list-filter buttons (province, list, debt, locality, version, overdue debt, type)
     * when verificarPermisos is true and the user has client-query permission; false hides them
     * for the sort menu. The representatives button depends only on FILTRARREPRESENTANTES.
     */
    public final void actualizarBotonesFlotantes(boolean verificarPermisos) {
        if (verificarPermisos && usuario.getPermisos().isPermisoClienteConsulta()) {
            fabFiltroA.setVisibility(View.VISIBLE);
            fabFiltroA.setLabelVisibility(View.VISIBLE);
        } else {
            fabFiltroA.setVisibility(View.GONE);
            fabFiltroA.setLabelVisibility(View.GONE);
        }
        if (verificarPermisos && usuario.getPermisos().isPermisoClienteConsulta()) {
            fabFiltroC.setVisibility(View.VISIBLE);
            fabFiltroC.setLabelVisibility(View.VISIBLE);
        } else {
            fabFiltroC.setVisibility(View.GONE);
            fabFiltroC.setLabelVisibility(View.GONE);
        }
        if (!filtrarRepresentantes.equals("1")) {
            fabFiltroI.setVisibility(View.GONE);
            fabFiltroI.setLabelVisibility(View.GONE);
        } else {
            fabFiltroI.setVisibility(View.VISIBLE);
            fabFiltroI.setLabelVisibility(View.VISIBLE);
        }
        if (verificarPermisos && usuario.getPermisos().isPermisoClienteConsulta()) {
            fabFiltroDeuda.setVisibility(View.VISIBLE);
            fabFiltroDeuda.setLabelVisibility(View.VISIBLE);
        } else {
            fabFiltroDeuda.setVisibility(View.GONE);
            fabFiltroDeuda.setLabelVisibility(View.GONE);
        }
        if (verificarPermisos && usuario.getPermisos().isPermisoClienteConsulta()) {
            fabCobros.setVisibility(View.VISIBLE);
            fabCobros.setLabelVisibility(View.VISIBLE);
        } else {
            fabCobros.setVisibility(View.GONE);
            fabCobros.setLabelVisibility(View.GONE);
        }
        if (verificarPermisos && usuario.getPermisos().isPermisoClienteConsulta()) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setLabelVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
            addButton.setLabelVisibility(View.GONE);
        }
        if (verificarPermisos && usuario.getPermisos().isPermisoClienteConsulta()) {
            botonDeudaVencida.setVisibility(View.VISIBLE);
            botonDeudaVencida.setLabelVisibility(View.VISIBLE);
        } else {
            botonDeudaVencida.setVisibility(View.GONE);
            botonDeudaVencida.setLabelVisibility(View.GONE);
        }
        if (verificarPermisos && usuario.getPermisos().isPermisoClienteConsulta()) {
            botonFiltrar.setVisibility(View.VISIBLE);
            botonFiltrar.setLabelVisibility(View.VISIBLE);
        } else {
            botonFiltrar.setVisibility(View.GONE);
            botonFiltrar.setLabelVisibility(View.GONE);
        }
    }

    /* Selecciona Lista de Precio Activa o Default */
    public final void seleccionarListaPrecio(int pdf, String tipoPedido, String carpeta, ClienteModel cliente,
                                             boolean enviar, int position, androidx.appcompat.app.AppCompatActivity context,
                                             UsuarioModel usuario2, Object customExtra) {
        boolean listaVacia = cliente.getListapre().equals("");
        String[] lista = AppDatabase.getInstance(context).getListaDefault(codigoEmpresa);
        if (usuario2.getPermisos().controllissta.equals("1")) {
            Object[] listas = AppDatabase.getInstance(context).getListasOpcionales(codigoEmpresa);
            codigosListaPrecio = (ArrayList) listas[0];
            codigosClientes = (ArrayList) listas[1];
            estadosListaPrecio = (ArrayList) listas[2];
            controlesListaPrecio = (ArrayList) listas[3];
            String currentListid = "";
            if (listaVacia) {
                currentListid = lista[0];
            } else {
                currentListid = cliente.getListapre();
                if (!codigosListaPrecio.contains(currentListid)) {
                    codigosListaPrecio.add(0, currentListid);
                    codigosClientes.add(0, lista[1]);
                    estadosListaPrecio.add(0, lista[2]);
                    controlesListaPrecio.add(0, "1");
                }
            }
            mostrarListas(currentListid);
        } else {
            if (listaVacia) {
                if (lista[0].equals("")) {
                    android.widget.Toast.makeText(context,
                            context.getString(com.gartevik.glisergo.R.string.msj_lista_vacia),
                            android.widget.Toast.LENGTH_LONG).show();
                } else {
                    cliente.setListapre(lista[0]);
                    cliente.setVersion(lista[1]);
                    cliente.setListapreempresa(lista[2]);
                    android.widget.Toast.makeText(context,
                            context.getString(com.gartevik.glisergo.R.string.msj_lista_default)
                                    + " " + lista[0],android.widget.Toast.LENGTH_LONG).show();
                }
            } else {
                cliente.setListapreempresa(codigoEmpresa);
            }
            BaseActivity.abrirPantallaSegunOpcion(pdf, tipoPedido, carpeta, true,
                    cliente, enviar, position, context, usuario2, customExtra);
        }
    }

    @Override
    public final boolean isSelectionActive() {
        return cantidadClientes <= adaptador.getItemCount();
    }

    @Override
    public final ArrayList<ContactoModel> getContacts() {
        // The list ContactSheetDialog shows.
        return contactos;
    }

    @Override
    public final ArrayList<String> getItems2() {
        return codigosListaPrecio;
    }

    @Override
    public final void onConnectionSuspended(int cause) {
    }
    public List<String> listasPrecio;
    public List<String> versiones;
    public int posicionSeleccionada;
    public List<String> opcionesFiltro;
    public ArrayList clientesBase;
    public boolean todasEmpresas;
    public boolean filtrarProvincia;
    public boolean filtrarLocalidad;
    public boolean filtrarVersion;
    public boolean filtrarListaPrecio;
    public boolean filtrarVendedor;
    public boolean filtrarDiasVisita;
    public boolean filtrarCategoria;

    /**
     * Local load. It builds one SQL query from the filter stack and the sort, counts its rows,
     * reads a page of 20 at offset cantidadCargada and returns [mode, clients] to onPostExecute.
     * Modes: -1 appends a page, 0 replaces and may merge local pending clients, 1 replaces, 2
     * keeps nearby clients, 3 shows a CUIT match or warns.
     */
    public final class ClienteListaLoadState extends AsyncTask {
        public ProgressWaitDialog progressDialog;
        public final AppDatabase databaseHelper;

        public ClienteListaLoadState(final Context context) {
            this.databaseHelper = AppDatabase.getInstance(context);
        }

        @Override
        public final Object doInBackground(final Object[] objects) {
            // Callers pass the mode as an Integer[] or, through varargs, as an Object[].
            Object[] params = objects;
            ClienteModel clienteActual = ClienteLista.selectedCliente;
            ClienteLista activity = ClienteLista.this;
            UsuarioModel usuarioActual = activity.usuario;
            int offset = activity.cantidadCargada;
            String empresa = activity.codigoEmpresa;
            String vendedor = activity.prefijoCodigo;
            ArrayList<String> filtros = activity.filtrosActivos;
            String texto = activity.textoBusqueda;
            List<String> listaProvincias = activity.provinciasSeleccionadas;
            List<String> listaLocalidades = activity.localidadesSeleccionadas;
            List<String> listaPrecios = activity.listasSeleccionadas;
            List<String> listaVersiones = activity.versionesSeleccionadas;
            // the sellers' dialog lists their names, the clients hold their codes
            ArrayList listaVendedores = HelperApp.getKeysForValues(activity.vendedoresSeleccionados, activity.vendedoresMapa);
            List<String> listaDiasVisita = activity.codigoAlfa;
            List<String> listaCategorias = activity.tiposSeleccionados;
            boolean porProvincia = activity.filtroAActivo;
            boolean porLocalidad = activity.filtroBActivo;
            boolean porListaPrecio = activity.filtroCActivo;
            boolean porVersion = activity.filtroDActivo;
            boolean porVendedor = activity.filtroEActivo;
            boolean porDiasVisita = activity.filtroFActivo;
            boolean porCategoria = activity.filtroGActivo;
            int modo = activity.modoOrden;
            // The same sort flags as the remote load's "orden" (name, code, visits).
            boolean nombreAsc = activity.mostrarInactivos;
            boolean codigoAsc = activity.cargaInicial;
            boolean visitaAsc = activity.ordenImporteInverso;
            double lat = activity.latitud;
            double lon = activity.longitud;
            String cuit = activity.ultimoFiltro;
            boolean todas = activity.todasEmpresas;
            boolean buscarCodigo = activity.buscandoCodigo;
            boolean deuda = activity.conDeuda;
            boolean deudaVencida = activity.condeudaVencida;
            List<String> listaRepresentantes = activity.representantesSeleccionados;
            boolean porRepresentantes = activity.filtroHActivo;
            AppDatabase dbHelper = databaseHelper;
            ArrayList<Object> resultado = new ArrayList<>();
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            // Base query: the clients with flags for having documents, addresses and phone
            // contacts (1 when the count is at least 1), plus the visit-day id and name.
            StringBuilder builder = new StringBuilder("SELECT clientID as _id, clientData as data,\nCASE WHEN cantcompro >= 1\n       THEN 1\n       ELSE 0\n       END AS cantcompro1,\n\t   \n\t   CASE WHEN cantdomi >= 1\n       THEN 1\n       ELSE 0\n       END AS cantdomi\n, v.id AS visitasid, v.nombre AS detallevisita,\t   CASE WHEN canttelefono >= 1\n       THEN 1\n       ELSE 0\n       END AS canttelefono\n\t   from client c  \nleft join (select count(*) as cantcompro , cliente, empresa from comprobantes group by cliente, empresa ) as tablacomprob on c.clientID = tablacomprob.cliente ");
            String filtroEmpresaComprobantes;
            // The document and address counts ignore the company only for an admin with
            // todasEmpresas.
            if (todas && usuarioActual.isAdminRole()) {
                filtroEmpresaComprobantes = "";
            } else {
                filtroEmpresaComprobantes = StringViewUtils.concat(" and tablacomprob.empresa=", empresa);
            }
            StringBuilder builderDomicilios = builder.append(filtroEmpresaComprobantes)
                    .append(" \nleft join (select count(*) as cantdomi , cliente, empresa from address group by cliente, empresa ) as tablaadress on c.clientID = tablaadress.cliente ");
            String filtroEmpresaDomicilios;
            if (todas && usuarioActual.isAdminRole()) {
                filtroEmpresaDomicilios = "";
            } else {
                filtroEmpresaDomicilios = StringViewUtils.concat(" and tablaadress.empresa=", empresa);
            }
            String query = StringViewUtils.appendBoth(builderDomicilios, filtroEmpresaDomicilios,
                    " \nleft join diasvisi v ON c.diasvisita=v.id left join (select count(*) as canttelefono , cliente, empresa from contacto WHERE tipo=1 group by cliente, empresa) as tablacontacto ON c.clientID=tablacontacto.cliente and tablacontacto.empresa=" + empresa + " ");
            // Whether the query already contains a WHERE clause
            boolean hasWhere;
            // Scope: an admin sees the company, or every company with todasEmpresas. Profile 6
            // sees the clients of its tours, with ?1 bound to the user id. Other users see clients
            // whose vendedor matches prefijoCodigo.
            if (usuarioActual.isAdminRole()) {
                if (todas) {
                    hasWhere = false;
                } else {
                    query = StringViewUtils.concat3(query, " WHERE c.empresa=", empresa);
                    hasWhere = true;
                }
            } else {
                if (usuarioActual.getIdPerfil().equals("6")) {
                    query = StringViewUtils.newBuilderPair(query,
                            ",giras,girasclientes WHERE giras.userid =?1 AND giras.girasid = girasclientes.girasid AND c.clientID = girasclientes.clienteid")
                            .append(todas ? "" : StringViewUtils.concat3(" AND c.empresa=", empresa, " "))
                            .append(todas ? "" : StringViewUtils.concat3(" AND giras.empresa=", empresa, " "))
                            .append(todas ? "" : StringViewUtils.concat3(" AND girasclientes.empresa=", empresa, " ")).toString();
                } else {
                    query = new StringBuilder().append(query).append(" WHERE c.vendedor like ").append(vendedor)
                            .append(todas ? "" : StringViewUtils.concat(" AND c.empresa=", empresa)).toString();
                }
                hasWhere = true;
            }
            // The Busqueda "switch" preference turns on exact search: no trailing % after the name
            // or address.
            boolean busquedaExacta = dbHelper.context.getSharedPreferences("Busqueda", Context.MODE_PRIVATE).getBoolean("switch", false);
            String comodin = "%";
            StringBuilder builderBusqueda;
            if (buscarCodigo) {
                builderBusqueda = new StringBuilder(" (c.clientID LIKE '");
                builderBusqueda.append(texto);
            } else {
                builderBusqueda = new StringBuilder(" (c.nombre LIKE '");
                builderBusqueda.append(texto);
                builderBusqueda.append(busquedaExacta ? "" : "%");
                builderBusqueda.append("' OR c.domicilio LIKE '");
                builderBusqueda.append(texto);
                builderBusqueda.append(busquedaExacta ? "" : "%");
            }
            // Example for the non-exact name search "ana": (c.nombre LIKE 'ana%' OR c.domicilio
            // LIKE 'ana%'). A code search compares c.clientID with the text without wildcards.
            String condicionBusqueda = builderBusqueda.append("') ").toString();
            StringBuilder builderPrefijo;
            if (buscarCodigo) {
                builderPrefijo = new StringBuilder(" (c.clientID LIKE '");
            } else {
                builderPrefijo = new StringBuilder(" (c.nombre LIKE '");
                builderPrefijo.append(texto);
                builderPrefijo.append("_%' OR c.domicilio LIKE '");
            }
            // Prefix and contains variants for the UNION below: 'ana_%' needs at least one more
            // character after the text, and '_%ana%' needs at least one before it.
            String condicionPrefijo = StringViewUtils.appendBoth(builderPrefijo, texto, "_%') ");
            StringBuilder builderContiene;
            if (buscarCodigo) {
                builderContiene = new StringBuilder(" (c.clientID LIKE '_%");
            } else {
                builderContiene = new StringBuilder(" (c.nombre LIKE '_%");
                builderContiene.append(texto);
                builderContiene.append("%' OR c.domicilio LIKE '_%");
            }
            String condicionContiene = StringViewUtils.appendBoth(builderContiene, texto, "%') ");
            // Text with both quote kinds has its double quotes turned into single ones, so the
            // double-quoted form below applies.
            if (texto.contains("'") && texto.contains("\"")) {
                texto = texto.replaceAll("\"", "'");
            }
            // Text with single quotes is wrapped in double quotes instead
            if (texto.contains("'")) {
                StringBuilder builderComillas;
                if (buscarCodigo) {
                    builderComillas = new StringBuilder(" (c.clientID LIKE \"");
                    builderComillas.append(texto);
                } else {
                    builderComillas = new StringBuilder(" (c.nombre LIKE \"");
                    builderComillas.append(texto);
                    builderComillas.append(busquedaExacta ? "" : "%");
                    builderComillas.append("\" OR c.domicilio LIKE \"");
                    builderComillas.append(texto);
                    builderComillas.append(busquedaExacta ? "" : comodin);
                }
                condicionBusqueda = builderComillas.append("\") ").toString();
                condicionPrefijo = buscarCodigo ? StringViewUtils.concat3(" (c.clientID LIKE \"", texto, "_%\") ")
                        : UiHelpers.concatFive(" (c.nombre LIKE \"", texto, "_%\" OR c.domicilio LIKE \"", texto, "_%\") ");
                StringBuilder builderContieneComillas;
                if (buscarCodigo) {
                    builderContieneComillas = new StringBuilder(" (c.clientID LIKE \"_%");
                } else {
                    builderContieneComillas = new StringBuilder(" (c.nombre LIKE \"_%");
                    builderContieneComillas.append(texto);
                    builderContieneComillas.append("%\" OR c.domicilio LIKE \"_%");
                }
                condicionContiene = StringViewUtils.appendBoth(builderContieneComillas, texto, "%\") ");
            }
            // Each stacked code adds its clause after AND, or after WHERE when the query has none
            // yet.
            for (String filtro : filtros) {
                String conector = " WHERE";
                switch (filtro) {
                    case "0":
                        query = StringViewUtils.concat3(query, hasWhere ? " AND " : " WHERE ", condicionBusqueda);
                        continue;
                    // All list filters share this entry; each active slot adds an IN clause built
                    // from its selected values, compared in upper case except sellers and visit
                    // days.
                    case "1": {
                        String inProvincias = "( ";
                        for (String valor : listaProvincias) {
                            inProvincias = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(inProvincias, "\""), valor, "\",");
                        }
                        inProvincias = StringViewUtils.concat(UiHelpers.trimEnd(inProvincias, 1, 0), ") ");
                        String inLocalidades = "( ";
                        for (String valor : listaLocalidades) {
                            inLocalidades = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(inLocalidades, "\""), valor, "\",");
                        }
                        inLocalidades = StringViewUtils.concat(UiHelpers.trimEnd(inLocalidades, 1, 0), ") ");
                        String inPrecios = "( ";
                        for (String valor : listaPrecios) {
                            inPrecios = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(inPrecios, "\""), valor, "\",");
                        }
                        inPrecios = StringViewUtils.concat(UiHelpers.trimEnd(inPrecios, 1, 0), ") ");
                        String inVersiones = "( ";
                        for (String valor : listaVersiones) {
                            inVersiones = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(inVersiones, "\""), valor, "\",");
                        }
                        inVersiones = StringViewUtils.concat(UiHelpers.trimEnd(inVersiones, 1, 0), ") ");
                        String inVendedores = "( ";
                        if (listaVendedores != null) {
                            for (String valor : (ArrayList<String>) listaVendedores) {
                                inVendedores = UiHelpers.concatFour(inVendedores, "\"", valor, "\",");
                            }
                        }
                        inVendedores = StringViewUtils.concat(UiHelpers.trimEnd(inVendedores, 1, 0), ") ");
                        String inDiasVisita = "( ";
                        for (String valor : listaDiasVisita) {
                            inDiasVisita = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(inDiasVisita, "\""), valor, "\",");
                        }
                        inDiasVisita = StringViewUtils.concat(UiHelpers.trimEnd(inDiasVisita, 1, 0), ") ");
                        String inCategorias = "( ";
                        for (String valor : listaCategorias) {
                            inCategorias = StringViewUtils.appendBoth(StringViewUtils.newBuilderPair(inCategorias, "\""), valor, "\",");
                        }
                        inCategorias = StringViewUtils.concat(UiHelpers.trimEnd(inCategorias, 1, 0), ") ");
                        String condProvincia = StringViewUtils.concat(" UPPER(c.provincia) in ", inProvincias);
                        String condLocalidad = StringViewUtils.concat(" UPPER(c.localidad) in ", inLocalidades);
                        String condListaPrecio = StringViewUtils.concat(" UPPER(c.listapre) in ", inPrecios);
                        String condVersion = StringViewUtils.concat(" UPPER(c.version) in ", inVersiones);
                        String condVendedor = StringViewUtils.concat(" c.vendedor in ", inVendedores);
                        String condDiasVisita = StringViewUtils.concat(" v.id in ", inDiasVisita);
                        String condCategoria = StringViewUtils.concat(" UPPER(c.categoria) in ", inCategorias);
                        if (porProvincia) {
                            query = StringViewUtils.appendBoth(StringViewUtils.newBuilder(query), hasWhere ? " AND " : " WHERE ", condProvincia);
                            hasWhere = true;
                        }
                        if (porLocalidad) {
                            query = StringViewUtils.appendBoth(StringViewUtils.newBuilder(query), hasWhere ? " AND " : " WHERE ", condLocalidad);
                            hasWhere = true;
                        }
                        if (porListaPrecio) {
                            query = StringViewUtils.appendBoth(StringViewUtils.newBuilder(query), hasWhere ? " AND " : " WHERE ", condListaPrecio);
                            hasWhere = true;
                        }
                        if (porVersion) {
                            query = StringViewUtils.appendBoth(StringViewUtils.newBuilder(query), hasWhere ? " AND " : " WHERE ", condVersion);
                            hasWhere = true;
                        }
                        if (porVendedor) {
                            query = StringViewUtils.appendBoth(StringViewUtils.newBuilder(query), hasWhere ? " AND " : " WHERE ", condVendedor);
                            hasWhere = true;
                        }
                        if (porDiasVisita) {
                            query = StringViewUtils.appendBoth(StringViewUtils.newBuilder(query), hasWhere ? " AND " : " WHERE ", condDiasVisita);
                            hasWhere = true;
                        }
                        if (porCategoria) {
                            query = StringViewUtils.appendBoth(StringViewUtils.newBuilder(query), hasWhere ? " AND " : " WHERE ", condCategoria);
                            hasWhere = true;
                        }
                        // Representatives are held in one text column, so each selected one is
                        // matched with LIKE and the matches are joined with OR inside parentheses.
                        // Only this path reaches the hasWhere update after the switch; the slots
                        // above set it themselves.
                        if (porRepresentantes) {
                            boolean primero = true;
                            for (String representante : listaRepresentantes) {
                                String condRepresentante = StringViewUtils.concat3(" c.representantes like '%", representante, "%'");
                                if (primero) {
                                    query = StringViewUtils.appendBoth(StringViewUtils.newBuilder(query), hasWhere ? " AND (" : " WHERE (",
                                            condRepresentante);
                                    primero = false;
                                    continue;
                                }
                                query = StringViewUtils.concat3(query, "OR ", condRepresentante);
                            }
                            query = StringViewUtils.concat(query, ")");
                            break;
                        }
                        continue;
                    }
                    // A box of ±0.0005 degrees around the device position; mode 2 then applies the
                    // 150 m limit with filtrarClientesCercanos.
                    case "2": {
                        double latMin = lat - 0.0005;
                        double latMax = lat + 0.0005;
                        double lonMin = lon - 0.0005;
                        double lonMax = lon + 0.0005;
                        if (hasWhere) {
                            conector = " AND ";
                        }
                        query = query + conector + " c.lat between " + latMin + " AND " + latMax + " AND c.lon between " + lonMin + " AND "
                                + lonMax;
                        break;
                    }
                    case "3":
                        // Dashes are removed from the CUIT and single quotes doubled before it
                        // goes into the LIKE.
                        cuit = cuit.replaceAll("-", "");
                        if (hasWhere) {
                            conector = " AND ";
                        }
                        query = query + conector + " c.cuit like '" + cuit.replace("'", "''") + "'";
                        break;
                    case "4":
                        if (hasWhere) {
                            conector = " AND ";
                        }
                        query = StringViewUtils.concat3(query, conector, " c.destacado=1");
                        break;
                    case "5":
                        if (hasWhere) {
                            conector = " AND ";
                        }
                        query = StringViewUtils.newBuilderPair(query, conector).append(deuda ? " c.deuda>=1 " : " c.deuda=0").toString();
                        break;
                    case "6":
                        if (hasWhere) {
                            conector = " AND ";
                        }
                        query = StringViewUtils.newBuilderPair(query, conector).append(deudaVencida ? " c.deuda==3 " : " c.deuda==0 ").toString();
                        break;
                    default:
                        continue;
                }
                hasWhere = true;
            }
            String consulta;
            if (filtros.contains("0") && !busquedaExacta) {
                // Exact, prefix and contained matches joined by UNION
                String agrupada = StringViewUtils.concat(query, " GROUP BY c.clientID");
                // Each of the three SELECTs groups by clientID, and no ORDER BY is added in this
                // case.
                consulta = StringViewUtils.newBuilderPair(StringViewUtils.newBuilderPair(agrupada, " UNION ").append(agrupada.replace(condicionBusqueda, condicionPrefijo)).toString(),
                        " UNION ").append(agrupada.replace(condicionBusqueda, condicionContiene)).toString();
            } else {
                String orden;
                if (modo == 0) {
                    orden = nombreAsc ? " c.nombre ASC" : " c.nombre DESC";
                } else if (modo == 1) {
                    orden = codigoAsc ? " c.clientID ASC" : " c.clientID DESC";
                } else if (modo == 2) {
                    // Clients with no visit day (0) come after the rest in either direction.
                    orden = visitaAsc ? " c.diasvisita=0, c.diasvisita ASC" : " c.diasvisita=0, c.diasvisita DESC";
                } else {
                    orden = "";
                }
                consulta = StringViewUtils.concat3(StringViewUtils.concat(query, " GROUP BY c.clientID"), " ORDER BY ", orden);
            }
            // The total counts the rows of the full query. Profile 6 binds the user id for ?1 here
            // and in the page query.
            String consultaTotal = StringViewUtils.concat3("select count(*) from (", consulta, ")");
            int total;
            if (usuarioActual.getIdPerfil().equals("6")) {
                Cursor cursor = readableDatabase.rawQuery(consultaTotal, new String[]{usuarioActual.getIdUsuario()});
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getInt(0);
                } else {
                    total = 0;
                }
                if (cursor != null) cursor.close();
            } else {
                Cursor cursor = readableDatabase.rawQuery(consultaTotal, new String[0]);
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getInt(0);
                } else {
                    total = 0;
                }
                if (cursor != null) cursor.close();
            }
            // Pages are 20 rows regardless of limitePagina.
            String consultaPagina = consulta + " LIMIT 20 OFFSET " + offset;
            Cursor cursor = usuarioActual.getIdPerfil().equals("6") ? readableDatabase.rawQuery(consultaPagina, new String[]{usuarioActual.getIdUsuario()})
                    : readableDatabase.rawQuery(consultaPagina, new String[0]);
            resultado.add(Integer.valueOf(total));
            resultado.add(cursor);
            activity.itemsLista = resultado;
            activity.cantidadClientes = (Integer) resultado.get(0);
            // The next page starts 20 rows further: 0, 20, 40.
            activity.cantidadCargada += 20;
            ArrayList<ClienteModel> cargados = ClienteModel.listFromCursor((Cursor) activity.itemsLista.get(1), activity.prefijoCodigo, activity.codigoEmpresa, activity.todasEmpresas);
            ArrayList params2 = new ArrayList<>();
            // The result is [mode, clients].
            params2.add(params[0]);
            params2.add(cargados);
            return params2;
        }

        @Override
        public final void onPostExecute(final Object result) {
            final List resultList = (List) result;
            if (!isDestroyed()) {
                final int state = (Integer) resultList.get(0);
                switch (state) {
                    // Appends the page to the adapter and to clientListFull, then clears
                    // cargandoMas so another page can be requested.
                    case -1: {
                        List nuevos = (List) resultList.get(1);
                        ClienteListAdapter adapter = adaptador;
                        int size = adapter.items.size();
                        adapter.items.addAll(nuevos);
                        adapter.notifyItemRangeInserted(size, nuevos.size());
                        actualizarIndicadorFiltros();
                        clientListFull.addAll(nuevos);
                        cargandoMas = false;
                        break;
                    }
                    case 0:
                        clientes = (List<ClienteModel>) resultList.get(1);
                        clientListFull = (List<ClienteModel>) resultList.get(1);
                        // Only after the pinned clients have loaded (loadState -1), and for origin
                        // 60 or users allowed eventual clients: local clients go first, marked
                        // pending "3" when they have no idweb and "2" otherwise, if they are
                        // missing from the page or have no "CLI" movements.
                        if (loadState == -1 && (layoutActual == 60 || usuario.getPermisos().p_main_clienteeventual)) {
                            ArrayList<ClienteModel> locales = databaseHelper.getClientesLocales(prefijoCodigo);
                            for (int i = 0; i < locales.size(); i++) {
                                boolean sinCodigo = locales.get(i).getIdweb().equals("");
                                String clienteId = locales.get(i).getIdentificador();
                                boolean existe = false;
                                for (ClienteModel cliente : clientes) {
                                    if (cliente.getIdentificador().equals(clienteId)) {
                                        existe = true;
                                        break;
                                    }
                                }
                                if (!existe || databaseHelper.countMovimientos(locales.get(i).getIdentificador(), locales.get(i).getEmpresa(), "CLI", locales.get(i).getVendedor(), false) == 0) {
                                    locales.get(i).setPendiente(sinCodigo ? "3" : "2");
                                    clientes.add(0, locales.get(i));
                                }
                            }
                        }
                        mostrarClientes();

                        if (filtrosActivos.size() > 0) {
                            actualizarIndicadorFiltros();
                        }

                        break;
                    case 1:
                        clientes = (List<ClienteModel>) resultList.get(1);
                        clientListFull = (List<ClienteModel>) resultList.get(1);
                        mostrarClientes();
                        actualizarIndicadorFiltros();
                        break;
                    case 2: {
                        ArrayList cercanos = filtrarClientesCercanos((List) resultList.get(1));
                        // No client near: "2" leaves the stack and the saved paging state comes
                        // back, while the list on screen stays as it was.
                        if (cercanos.size() == 0) {

                            filtrosActivos.remove("2");
                            paginaActual = paginaRutaGuardada;
                            cantidadClientes = paginaPrecioGuardada;
                            cantidadCargada = paginaDefaultGuardada;

                            Toast.makeText(ClienteLista.this, "No existen clientes cerca de su ubicación", Toast.LENGTH_LONG).show();
                        } else {
                            clientes = cercanos;
                            clientListFull = cercanos;
                            // The count becomes the number of nearby clients on this page, not the
                            // query total.
                            cantidadClientes = clientes.size();

                            mostrarClientes();

                            actualizarIndicadorFiltros();
                        }

                        break;
                    }
                    case 3:
                        if (((List<ClienteModel>) resultList.get(1)).size() == 0) {

                            filtrosActivos.remove("3");
                            // The CUIT is shown with dashes through formatearCodigo.
                            Toast.makeText(ClienteLista.this, "El CUIT " + ClienteLista.formatearCodigo(ultimoFiltro) + " no fue encontrado entre los clientes.", Toast.LENGTH_LONG).show();

                        } else {
                            clientes = (List<ClienteModel>) resultList.get(1);
                            clientListFull = (List<ClienteModel>) resultList.get(1);

                            mostrarClientes();

                            actualizarIndicadorFiltros();
                        }
                        break;
                }
                if (!isDestroyed()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (layoutActual == R.layout.layout_ficha) {
                        bottomNavigation.getMenu().getItem(1).setChecked(true);
                    }
                }
            }
        }

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(ClienteLista.this, getString(R.string.cargando_informacion), false);
            if (!isDestroyed()) {
                progressDialog.show();
            }
        }
    }
    public TextView textoCantidad;
    public List<String> textosFiltro;
    public List<String> visitasSeleccionadas;
    public ArrayList listaAuxiliarFiltro;
    public boolean buscandoHabilitado;
    public boolean filtroVersion;
    public boolean filtroListas;
    public boolean filtroVisitas;
    public boolean filtroRepresentantes;
    public boolean filtroTipos;
    public boolean hasActions = false;

    /**
     * Remote load. It posts the stack as URL parameters to /apph/buscar/clientes, refreshes the
     * filter dialog lists from the response, stores the returned clients locally with
     * InsertClientesTask, and returns [mode, clients], or [mode, null] when the JSON cannot be
     * read.
     */
    public final class CargarClientesTask extends AsyncTask<Integer, Void, List> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(ClienteLista.this, getString(R.string.obteniendo_informacion), true);
            if (!isDestroyed()) {
                progressDialog.show();
            }
        }

        @Override
        public final List doInBackground(Integer... params) {
            List resultado = new ArrayList<>();
            resultado.add(params[0]);

            List<ClienteModel> clientesBuscados = new ArrayList<>();
            String server;
            try {
                Cursor datos = AppDatabase.getInstance(getApplicationContext()).getAppMaster("SERVER");
                if (datos != null && datos.getCount() > 0) {
                    datos.moveToFirst();
                    server = datos.getString(3);
                } else {
                    server = "";
                }
                if (datos != null) {
                    datos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                server = "ocupado";
            }
            String codActivacion = HelperApp.getAuthorization(getApplicationContext());
            // inicio=1 only with an empty filter stack; desde and hasta carry the page offset and
            // size.
            StringBuilder urlBuilder = new StringBuilder().append(server).append("/apph/buscar/clientes?authorization=").append(codActivacion)
                    .append("&id=").append(usuario.getIdUsuario())
                    .append("&inicio=").append(filtrosActivos.size() == 0 ? 1 : 0)
                    .append("&desde=").append(paginaActual)
                    .append("&hasta=").append(limitePagina)
                    .append("&empresa=").append(codigoEmpresa);
            // The sort is sent as a name such as nombreasc or codigodesc; an unknown mode sends an
            // empty orden.
            switch (modoOrden) {
                case 2:
                    urlBuilder.append("&orden=").append(ordenImporteInverso ? "visitasasc" : "visitasdesc");
                    break;
                case 1:
                    urlBuilder.append("&orden=").append(cargaInicial ? "codigoasc" : "codigodesc");
                    break;
                case 0:
                    urlBuilder.append("&orden=").append(mostrarInactivos ? "nombreasc" : "nombredesc");
                    break;
                default:
                    urlBuilder.append("&orden=");
                    break;
            }
            for (String filtro : filtrosActivos) {
                switch (filtro) {
                    case "0":
                        urlBuilder.append("&buscar=").append(Uri.encode(textoBusqueda))
                                .append(getSharedPreferences("Busqueda", MODE_PRIVATE).getBoolean("switch", false) ? "&exacta=1"
                                        : "&exacta=0").append("&codigo=").append(buscandoCodigo ? 1 : 0);
                        break;
                    case "1":
                        // Each selected value goes quoted and comma separated, without the trailing comma
                        if (filtroAActivo && provinciasSeleccionadas.size() > 0) {
                            StringBuilder builder0 = new StringBuilder();
                            for (Object item : provinciasSeleccionadas) {
                                builder0.append("'").append(item).append("',");
                            }
                            // Ampersands in values are written as %26 so they do not split the
                            // URL. For example provinces A and B give provincia='A','B'.
                            urlBuilder.append("&provincia=").append(builder0.substring(0, builder0.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroHActivo && representantesSeleccionados.size() > 0) {
                            StringBuilder builder6 = new StringBuilder();
                            for (Object item : representantesSeleccionados) {
                                builder6.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&representantes=").append(builder6.substring(0, builder6.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroBActivo && localidadesSeleccionadas.size() > 0) {
                            StringBuilder builder6 = new StringBuilder();
                            for (Object item : localidadesSeleccionadas) {
                                builder6.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&localidad=").append(builder6.substring(0, builder6.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroCActivo && listasSeleccionadas.size() > 0) {
                            StringBuilder builder7 = new StringBuilder();
                            for (Object item : listasSeleccionadas) {
                                builder7.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&listapre=").append(builder7.substring(0, builder7.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroDActivo && versionesSeleccionadas.size() > 0) {
                            StringBuilder builder1 = new StringBuilder();
                            for (Object item : versionesSeleccionadas) {
                                builder1.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&version=").append(builder1.substring(0, builder1.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroEActivo && vendedoresSeleccionados.size() > 0) {
                            StringBuilder builder2 = new StringBuilder();
                            for (Object item : vendedoresSeleccionados) {
                                builder2.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&vendedor=").append(builder2.substring(0, builder2.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroFActivo && codigoAlfa.size() > 0) {
                            StringBuilder builder3 = new StringBuilder();
                            for (Object item : codigoAlfa) {
                                builder3.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&visitas=").append(builder3.substring(0, builder3.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroGActivo && tiposSeleccionados.size() > 0) {
                            StringBuilder builder4 = new StringBuilder();
                            for (Object item : tiposSeleccionados) {
                                builder4.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&tipos=").append(builder4.substring(0, builder4.length() - 1).replaceAll("&", "%26"));
                        }
                        break;
                    case "2":
                        urlBuilder.append("&ubicacion=").append(latitud).append(",").append(longitud);
                        break;
                    case "3":
                        urlBuilder.append("&fiscal=").append(ultimoFiltro);
                        break;
                    case "4":
                        urlBuilder.append("&destacado=1");
                        break;
                    case "5":
                        urlBuilder.append("&condeuda=").append(conDeuda ? "1" : "0");
                        break;
                    case "6":
                        urlBuilder.append("&condeudavencida=").append(condeudaVencida ? "1" : "0");
                        break;
                }
            }
            // An empty reply leaves the client list empty but not null, so onPostExecute handles
            // it as a load with no clients.
            String jSON = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), urlBuilder.toString())), "POST"));
            if (!jSON.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(jSON);
                    JSONArray arrayProvincias = jsonObject.getJSONArray("provincias");
                    JSONArray arrayLocalidades = jsonObject.getJSONArray("localidades");
                    JSONArray array3 = jsonObject.getJSONArray("listas");
                    JSONArray arrayVisitas = jsonObject.getJSONArray("visitas");
                    JSONArray tipos = jsonObject.getJSONArray("tipos");
                    JSONArray enlaceA = jsonObject.getJSONArray("representantes");
                    Object[] sentencia = HelperApp.prepareInsertStatement(AppDatabase.getInstance(ClienteLista.this), "provincias2");
                    // An empty server array keeps the local values for that dialog; a non-empty
                    // one is parsed and inserted into the matching table.
                    if (arrayProvincias.length() == 0) {
                        provinciasFiltro = new ArrayList<>(provincias);
                    } else {
                        provinciasFiltro = helperApp.parseItems(arrayProvincias, "provincia", codigoEmpresa, "provincias2", (SQLiteStatement) sentencia[0]);
                    }
                    if (enlaceA.length() == 0) {
                        categoriasFiltro = new ArrayList<>(representantes);
                    } else {
                        Object[] sentenciaRepre = HelperApp.prepareInsertStatement(AppDatabase.getInstance(ClienteLista.this), "representantes");
                        categoriasFiltro = helperApp.parseItems(enlaceA, "representantes", codigoEmpresa, "representantes", (SQLiteStatement) sentenciaRepre[0]);
                    }
                    if (arrayLocalidades.length() == 0) {
                        localidadesFiltro = new ArrayList<>(localidades);
                    } else {
                        Object[] sentenciaLocalidad = HelperApp.prepareInsertStatement(AppDatabase.getInstance(ClienteLista.this), "localidad");
                        localidadesFiltro = helperApp.parseItems(arrayLocalidades, "localidad", codigoEmpresa, "localidad", (SQLiteStatement) sentenciaLocalidad[0]);
                    }

                    if (array3.length() == 0) {
                        listasFiltro = new ArrayList<>(listas);
                    } else {
                        Object[] sentencialistas = HelperApp.prepareInsertStatement(AppDatabase.getInstance(ClienteLista.this), "listas");
                        listasFiltro = helperApp.parseItems(array3, "lista", codigoEmpresa, "listas", (SQLiteStatement) sentencialistas[0]);
                    }
                    if (arrayVisitas.length() == 0) {
                        diasVisitaFiltro = new ArrayList<>(diasVisita);
                    } else {
                        Object[] sentenciaDiasvi = HelperApp.prepareInsertStatement(AppDatabase.getInstance(ClienteLista.this), "diasvisi");
                        diasVisitaFiltro = helperApp.parseItems(arrayVisitas, "nombre", codigoEmpresa, "diasvisi", (SQLiteStatement) sentenciaDiasvi[0]);
                    }
                    if (tipos.length() == 0) {
                        categories = new ArrayList<>();
                    } else {
                        categories.clear();
                        for (int i = 0; i < tipos.length(); i++) {
                            categories.add(tipos.getString(i));
                        }
                    }
                    JSONArray arrayClientes = jsonObject.getJSONArray("clientes");
                    Object[] sentenciaEmpresa = HelperApp.prepareInsertStatement(AppDatabase.getInstance(ClienteLista.this), "clientes");
                    // Only a page with clients updates the total and advances paginaActual; an
                    // empty page leaves both unchanged.
                    if (arrayClientes.length() > 0) {
                        new InsertClientesTask(arrayClientes, (SQLiteStatement) sentenciaEmpresa[0]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        clientesBuscados = ClienteModel.listFromJsonArray(arrayClientes);
                        cantidadClientes = jsonObject.getInt("cantidad");
                        paginaActual += limitePagina;
                    }
                } catch (JSONException e3) {
                    // Malformed JSON yields null, which onPostExecute reports as an error.
                    e3.printStackTrace();
                    clientesBuscados = null;
                }
            }
            resultado.add(clientesBuscados);
            return resultado;
        }

        @Override
        public final void onPostExecute(List pedidos) {
            // A null list only resets cargandoMas and warns; the list on screen stays.
            if (!isDestroyed()) {
                if (pedidos.get(1) == null) {
                    cargandoMas = false;
                    Toast.makeText(ClienteLista.this, "Ocurri\u00f3 un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                } else switch ((int) pedidos.get(0)) {
                    case 1:
                        clientes = (List) pedidos.get(1);
                        clientListFull = (List) pedidos.get(1);

                        mostrarClientes();
                        actualizarIndicadorFiltros();
                        break;
                    case -1:
                        List nuevos = (List) pedidos.get(1);
                        ClienteListAdapter adapter = adaptador;
                        int size = adapter.items.size();
                        adapter.items.addAll(nuevos);
                        adapter.notifyItemRangeInserted(size, nuevos.size());
                        actualizarIndicadorFiltros();
                        clientes.addAll(nuevos);

                        // In mode 0 clientListFull is the same list as clientes, so adding to
                        // clientes already covers it.
                        if (clientListFull != null && clientListFull != clientes) {
                            clientListFull.addAll(nuevos);
                        }
                        cargandoMas = false;
                        break;
                    // Mode 0 also warns when no client arrives: profile 6 users about missing
                    // tours, others to sync.
                    case 0:
                        clientes = (List) pedidos.get(1);
                        clientListFull = clientes;
                        mostrarClientes();
                        actualizarIndicadorFiltros();
                        if (clientes.size() <= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ClienteLista.this,
                                    android.R.style.Theme_Material_Light_Dialog_Alert);
                            View vi = HelperApp.createDialogTitle(ClienteLista.this, getString(R.string.dialog_pago_tit), false, false);
                            builder.setCustomTitle(vi);
                            builder.setIcon(R.mipmap.ic_warning_black_24dp);
                            if (usuario.getIdPerfil().equals("6")) {
                                builder.setMessage("No puede seleccionar clientes, debido a que no tiene giras definidas o vigentes.");
                            } else {
                                builder.setMessage("Los clientes no se han sincronizado. Por favor sincronice los clientes: [menu --> Sincronizar]");
                            }

                            builder.setCancelable(false);
                            builder.setPositiveButton("De acuerdo", new DialogActionListener2(ClienteLista.this, 1));
                            Dialog alertDialog = builder.create();
                            alertDialog.show();
                            TextView dialogText = (TextView) alertDialog.findViewById(android.R.id.message);
                            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            Typeface face = Typeface.DEFAULT;
                            dialogText.setTypeface(face);
                        }

                        break;
                    // No client near removes "2", and, unlike the local load, the previous paging
                    // is not restored.
                    case 2:
                        List<ClienteModel> clientesApt = filtrarClientesCercanos((List<ClienteModel>) pedidos.get(1));
                        if (clientesApt.size() == 0) {
                            filtrosActivos.remove("2");
                            Toast.makeText(ClienteLista.this, "No existen clientes que cumplan con la posici\u00f3n geogr\u00e1fica en la que usted se encuentra", Toast.LENGTH_LONG).show();
                        } else {
                            clientes = clientesApt;
                            clientListFull = clientesApt;
                            cantidadClientes = clientes.size();
                            mostrarClientes();
                            actualizarIndicadorFiltros();
                        }
                        break;
                    case 3:
                        if (((List) pedidos.get(1)).size() == 0) {
                            filtrosActivos.remove("3");
                            Toast.makeText(ClienteLista.this, "El CUIT " + formatearCodigo(ultimoFiltro) + " no fue encontrado entre los clientes.", Toast.LENGTH_LONG).show();
                        } else {
                            clientes = (List) pedidos.get(1);
                            clientListFull = (List) pedidos.get(1);
                            mostrarClientes();
                            actualizarIndicadorFiltros();
                        }
                        break;
                }
                if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Manual sync. For "appregbor" (deletions) and "clientes", it asks /apph/get/sinc for changes
     * since the last sync date and applies them in one transaction per table. When a table
     * succeeds, the local list reloads with mode 0.
     */
    public final class SincronizarClientesTask extends AsyncTask<Void, Void, Integer> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(ClienteLista.this, getString(R.string.sincronizando), true);
            if (!isDestroyed()) {
                progressDialog.show();
            }
        }

        @Override
        public final Integer doInBackground(Void... params) {
            AppDatabase dbHelper = AppDatabase.getInstance(ClienteLista.this.getBaseContext());
            List<String> tablas = new ArrayList<>();
            tablas.add("appregbor");
            tablas.add("clientes");
            String codActivacion = HelperApp.getAuthorization(getApplicationContext());

            String server;
            try {
                Cursor datos = AppDatabase.getInstance(getApplicationContext()).getAppMaster("SERVER");
                if (datos != null && datos.getCount() > 0) {
                    datos.moveToFirst();
                    server = datos.getString(3);
                } else {
                    server = "";
                }
                if (datos != null) {
                    datos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                server = "ocupado";
            }
            int total = 0;
            for (int x = 0; x < tablas.size(); x++) {
                String tabla = tablas.get(x);
                boolean isRegBoradY = tabla.equals("appregbor");
                // The date comes from the APPREGBOR master row for deletions and from the table's
                // last modification otherwise; spaces become "+" in the URL.
                String fecha = isRegBoradY ? HelperApp.getLastSyncDate(dbHelper.getAppMaster("APPREGBOR"), isRegBoradY) : HelperApp.getLastSyncDate(dbHelper.getLastModified(tabla), isRegBoradY);
                String url = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s&empresa=%s",
                        server, "/apph/get/sinc",
                        codActivacion,
                        usuario.getMac(),
                        0,
                        fecha.replace(" ", "+"),
                        tabla,
                        usuario.getIdUsuario(),
                        usuario.getPermisos().codigoempresa);
                String codigoRespuesta = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url)), "POST"));
                if (!codigoRespuesta.isEmpty()) {
                    Object[] sentenciaTabla = HelperApp.prepareInsertStatement(dbHelper, tabla);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    try {

                        JSONArray jArray = new JSONObject(codigoRespuesta).getJSONArray(tabla);
                        String currentDateTime = AppDatabase.currentDateTime();
                        for (int i = 0; i < jArray.length(); i++) {
                            String jsonstring = jArray.getString(i);
                            JSONObject j = new JSONObject(jsonstring);
                            if (isRegBoradY) {
                                // Deletion rows carry a table, a statement and a company. After
                                // the last one, APPREGBOR is updated.
                                dbHelper.deleteRegistros(j.getString("tabla"), j.getString("sentencia"), j.getString("empresa"));
                                if (i + 1 == jArray.length()) {
                                    AppDatabase.updateAppData("0", "APPREGBOR");
                                }
                            } else {
                                dbHelper.insertRow(j.getString((String) sentenciaTabla[1]), jsonstring, tabla, (SQLiteStatement) sentenciaTabla[0], j, currentDateTime);
                            }
                        }
                        db.setTransactionSuccessful();
                        // Set once a table has been processed successfully
                        total = 1;
                    } catch (JSONException e2) {
                        Log.e("ClienteLista", "ClienteGeneracionRecibo " + e2.toString());
                        e2.printStackTrace();
                    }
                    // When setTransactionSuccessful was not reached (a JSON error), endTransaction
                    // rolls back that table's changes.
                    db.endTransaction();
                }
            }
            return total;
        }

        @Override
        public final void onPostExecute(Integer insertados) {
            // 0 means no table was applied, so no reload runs.
            if (insertados == 0) {
                Toast.makeText(ClienteLista.this, "Ocurri\u00f3 un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
            } else {
                paginaActual = 0;
                limitePagina = 20;
                cantidadCargada = 0;
                loadCompanyConfig();
                new ClienteListaLoadState(ClienteLista.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            }
            if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Turns a scanned QR link into a CUIT. A link seen before is read from the local QR table;
     * otherwise the page is fetched with Jsoup and the CUIT, name, address, postal code, locality
     * and main activity are read from its labels. A found CUIT applies filter "3" and reloads with
     * mode 3.
     */
    public final class FetchClientInfoTask extends AsyncTask<String, Void, String[]> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(ClienteLista.this, getString(R.string.cargando_informacion), false);
            if (!isDestroyed()) progressDialog.show();
        }

        @Override
        public final String[] doInBackground(String... params) {
            String cuit = "";
            String nombre = "";
            String dom = "";
            String localidad = "";
            String cp = "";
            // "1" marks data read from the web page, which is then stored locally
            String tipo = "1";
            String act = "";
            try {
                AppDatabase dbHelper = AppDatabase.getInstance(ClienteLista.this);
                Cursor res = dbHelper.getQrByUrl(params[0]);
                if (res == null || !res.moveToFirst() || res.getCount() <= 0) {
                    if (res != null) res.close();
                    org.jsoup.nodes.Document doc = org.jsoup.Jsoup.connect(params[0]).get();
                    // Dashes are removed from the CUIT.
                    cuit = doc.select("#lblCUITFormat").text().replace("-", "");
                    nombre = doc.select("#lblNombre").text();
                    dom = doc.select("#lblDomicilio").text();
                    // The address carries the postal code and the locality after " (C.P. "
                    try {
                        String[] domc = dom.split(" \\(C.P. ");
                        dom = domc[0];
                        // Example: "Calle 1 (C.P. 1234) Centro" gives address "Calle 1", postal
                        // code "1234" and locality " Centro".
                        cp = domc[1].substring(0, domc[1].indexOf(")")).trim();
                        localidad = domc[1].substring(domc[1].indexOf(")") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        localidad = "";
                    }
                    act = doc.select("#lblActPri").text();
                } else {
                    tipo = "0";
                    cuit = res.getString(1);
                    res.close();

                }
            } catch (IOException e) {
                Log.e("ClienteLista", "error=" + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("ClienteLista", "error=" + e.toString());
                e.printStackTrace();
            }


            // Fixed order: cuit, name, address, locality, postal code, activity, tipo.
            // onPostExecute reads it by index.
            return new String[]{cuit, nombre, dom, localidad, cp, act, tipo};
        }

        @Override
        public final void onPostExecute(String[] result) {
            if (isDestroyed()) return;
            if (result[0].equals("")) {
                Toast.makeText(ClienteLista.this, "No se pudieron obtener los datos. Intente nuevamente.", Toast.LENGTH_LONG).show();
            } else {
                if (!filtrosActivos.contains("3")) filtrosActivos.add("3");
                filtrosActivos.remove("2");
                ultimoFiltro = result[0];
                paginaActual = 0;
                cantidadClientes = 0;
                cantidadCargada = 0;
                if (busquedaActiva) {
                    new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                } else {
                    new ClienteListaLoadState(ClienteLista.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                }


                // Only data fetched from the web (tipo "1") is stored with the scanned code.
                if (result[6].equals("1")) {
                    AppDatabase dbb = AppDatabase.getInstance(ClienteLista.this);
                    dbb.insertQrRecord(codigo, result[0], result[1], result[2], result[3], result[4], result[5]);
                }
            }
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

    /**
     * Writes the clients of a remote page into the local table with insertRow, keyed by each
     * client's "codigo" ("" when absent) and stamped with the time the task was built. A failure
     * stops the loop and is only logged.
     */
    public final class InsertClientesTask extends AsyncTask<Void, Void, Void> {

        public final SQLiteStatement insertClientes;
        public final JSONArray clientesArray;
        public final AppDatabase dbHelper;
        public final String fecha;

        public InsertClientesTask(JSONArray clientesArray, SQLiteStatement insertClientes) {
            this.insertClientes = insertClientes;
            this.clientesArray = clientesArray;
            dbHelper = AppDatabase.getInstance(ClienteLista.this);
            fecha = dbHelper.currentDateTime();
        }


        @Override
        public final Void doInBackground(Void... params) {
            try {
                for (int i = 0; i < clientesArray.length(); i++) {
                    JSONObject clienteJson = new JSONObject(clientesArray.getString(i));
                    String codigo = clienteJson.has("codigo") ? clienteJson.getString("codigo") : "";
                    dbHelper.insertRow(codigo, clientesArray.getString(i), "clientes", insertClientes, clienteJson, fecha);
                }
            } catch (Exception e) {
                Log.e("ClienteLista", "Error insertar cliente desde hibrido");
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
        }
    }

    /**
     * Deletes contactoSeleccionado. Online it hands the contact to ServiceDispatcher.sendContacto
     * with "Borrar" and leaves dialogoProgreso open for receptorContacto to close. Offline it
     * posts a notification marked "No Enviado" and closes the dialog.
     */
    public final class DeleteContactoTask extends AsyncTask<Void, Void, String> {

        @Override
        public final void onPreExecute() {

            dialogoProgreso = new ProgressWaitDialog(ClienteLista.this, "Borrando contacto...", true);
            dialogoProgreso.show();
        }

        @Override
        public final String doInBackground(Void... voids) {
            return new Gson().toJson(contactoSeleccionado);
        }

        @Override
        public final void onPostExecute(String json) {
            if (json != null) {
                // The deletion is stamped with the current time and the user's name before it is
                // sent or queued.
                contactoSeleccionado.fecha = AppDatabase.getInstance(ClienteLista.this).currentDateTime();
                contactoSeleccionado.usuario = usuario.getName();
                if (HelperApp.isOnline(ClienteLista.this, true)) {
                    new ServiceDispatcher(ClienteLista.this).sendContacto(contactoSeleccionado, "Borrar", json);
                } else {
                    String t = String.format("Contacto | %s", contactoSeleccionado.nombre);
                    String dd = String.format("%s | No Enviado", HelperApp.formatDate(contactoSeleccionado.fecha));
                    // The notification id is the current time in seconds.
                    int random = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
                    HelperApp.showNotification(getApplicationContext(), t, dd, random, R.color.noti_amarillo, false, "", "contacto model", "Borrar", "", -1, "", "", "", null, contactoSeleccionado);
                    dialogoProgreso.dismiss();
                }
            } else {
                Toast.makeText(ClienteLista.this, "Ocurrió un error vuelva a intentar.", Toast.LENGTH_LONG).show();
                dialogoProgreso.dismiss();
            }
        }
    }}
