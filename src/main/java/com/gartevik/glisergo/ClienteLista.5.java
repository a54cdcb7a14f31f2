/*
 * Shows the company's client list on screen, with floating buttons to filter and sort it and two
 * search views in the toolbar, and builds its state from intent extras, user permissions and
 * per-company config rows in AppDatabase. onCreate sets the default state first and then finds the
 * views. It shows or hides buttons by permission and config, builds a vertical RecyclerView with
 * an infinite-scroll controller, loads vendor names for super users, starts ClientesSyncTask for
 * users whose role is not "2", and finally scans appconfig. onCreateOptionsMenu reads
 * busquedaActiva and modoBusquedaCodigo, which onCreate sets, to configure the menu. Closing
 * either search view, or tapping the quitarfiltros text, calls filtrarListener(null). The three
 * static lists are shared by every instance of the activity, and each onCreate replaces them.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.AdapterUtils;
import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;
import adaptadores.StringViewUtils;
import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.SimpleListDialogFragment;
import dialogs.StringListDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.LoadingItemSpanLookup;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.UsuarioModel;
import org.json.JSONException;
import org.json.JSONObject;
import paginacion.LoadMoreAdapterFactory;

/**
 * The activity is itself the listener for many callbacks: setOnClickListener(this) on the filter
 * and sort buttons routes taps to its onClick, both SearchViews send query text here, and the
 * dialog and adapter listener interfaces route their results back to this class.
 */
public class ClienteLista extends BaseActivity implements SearchView.OnQueryTextListener,  ServiceDispatcher.SearchCallback, View.OnClickListener, ClienteDialog.ClienteDialogListener, o6.c_2, com.google.android.gms.common.api.e.b_2, com.google.android.gms.common.api.e.c_2, ActionHandler.ActionCallbacks, ClienteListAdapter.ClienteListener, ClientAdapter.ClientListener, SimpleListDialogFragment.SimpleListCallback, ContactSheetDialog.ContactSheetListener, StringListDialog.StringSelectionListener
{
    /**
     * Static, so it outlives one activity instance and is shared with other code; onCreate
     * replaces it on every creation, along with clientes and clientListFull.
     */
    public static ArrayList clientBuffer;
    public static List<ClienteModel> clientes;
    public static List<ClienteModel> clientListFull;
    public boolean busquedaActiva;
    public String busqueda;
    public boolean buscandoCodigo;
    public boolean buscando;
    public com.google.android.material.floatingactionbutton.FloatingActionButton botonFlotante;
    public FloatingActionButton addButton;
    public int actionType;
    public FloatingActionButton botonFiltrarCompletado;
    public FloatingActionButton botonOrdenAlfa;
    public FloatingActionButton botonOrdenTexto;
    public FloatingActionButton botonDeudaVencida;
    public FloatingActionMenu menuFlotante;
    public int cantidadClientes;
    public ArrayList categorias;
    public ArrayList categoriasFiltro;
    public ArrayList localidades;
    public ArrayList clientesSeleccionados;
    public ClienteListAdapter adaptador;
    public boolean clientesCompartir;
    public RecyclerView listaClientes;
    public String codigoClienteSeleccionado;
    public ArrayList<String> filtrosActivos;
    public FloatingActionButton fabCobros;
    public boolean cargaPendiente;
    public FloatingActionButton fabBuscar;
    public FloatingActionButton fabExportar;
    public List<String> representantesSeleccionados;
    public FloatingActionButton botonFiltrar;
    public FloatingActionButton fabOrdenNumerico;
    public FloatingActionButton fabDestacado;
    /**
     * Starts false and is reset to false again in onCreate just before the adapter and the
     * infinite-scroll controller are built.
     */
    public boolean cargandoMas = false;
    public int codigoRequest;
    public String codigoEmpresa;
    public int modoCarga;
    public ArrayList nombresVendedoresLista;
    public List<Object> itemsLista;
    public HelperApp helperApp;
    /**
     * Holds the value of the last appconfig row whose campo is INFOFICHACOMPLETA and that applies
     * to this company; it stays empty when no row matches.
     */
    public String infoFichaCompleta = "";
    public boolean esAcopio;
    public String textoBusqueda;
    public FloatingActionButton fabFiltroA;
    public ArrayList diasVisita;
    public ArrayList diasVisitaFiltro;
    public String ultimoFiltro;
    public int layoutActual;
    public ArrayList listaZonaB;
    public boolean showInactive;
    public boolean indicadorPendiente = false;
    public TextView quitarFiltrosText;
    public TextView contadorText;
    public TextView countLabel;
    public FloatingActionButton fabFiltroC;
    public List<String> clientesPendientes;
    public FloatingActionButton fabFiltroF;
    public HashMap<String, String> vendedoresMapa;
    public String ultimaBusqueda;
    public int modoOrden;
    public boolean mostrarInactivos;
    public FloatingActionButton fabFiltroCuarto;
    public List<String> clavesOrdenadas;
    public ArrayList listaZonaD;
    public RecyclerView recyclerView;
    public boolean clienteSeleccionado;
    public LocationManager locationManager;
    public int layoutId;
    public ArrayList provincias;
    public ArrayList provinciasFiltro;
    public List<String> nombresFiltro;
    public List<String> codigoAlfa;
    public List<String> categories;
    public ArrayList listaZonaK;
    /**
     * Read from appconfig at the end of onCreate; only the value "1" makes the fabFiltroF button
     * visible.
     */
    public String filtrarRepresentantes = "";
    /**
     * Default coordinates are set in onCreate and are replaced by onLocationChanged once a fix
     * arrives.
     */
    public Double latitud;
    public Double longitud;
    /**
     * True when the TAREALLAMADO config value is neither "0" nor empty.
     */
    public boolean requierePermisoTelefono;
    public ArrayList baseList0;
    public ArrayList baseList1;
    public ArrayList baseList2;
    public ArrayList baseList3;
    public ArrayList baseList7;
    public ArrayList baseList4;
    public ArrayList baseList5;
    public ArrayList baseList6;
    public List<String> backupList0;
    public List<String> backupList1;
    public List<String> backupList2;
    public List<String> backupList3;
    public List<String> backupList7;
    public ArrayList backupList4;
    public List<String> backupList6;
    public List<String> clientesTexto;
    public List<String> codigosFiltro;
    public List<String> documentosFiltro;
    public List<String> backupList5;
    public FloatingActionButton botonFiltroStock;
    public boolean busquedaLocal;
    public String searchQuery;
    public InfiniteScrollController cargadorLista;
    public boolean sincronizando;
    public ArrayList listaZonaH;
    public ArrayList listaZonaJ;
    public p5.g0_2 clienteApi;
    public List<String> codigosSeleccionados;
    /**
     * Set from the CODCLIALFA config row; "1" gives the code search view a text keyboard, and any
     * other value, including the empty default, gives a numeric one.
     */
    public String modoBusquedaCodigo;
    public SearchView buscadorPrincipal;
    public SearchView searchViewCodigo;
    public MenuItem filtroMenuItem;
    public boolean cargandoDatos;
    public boolean filtroAplicado;
    public boolean ordenAplicado;
    public boolean seleccionMultiple;
    public android.view.View itemView;
    public boolean modoSeleccion;
    public Menu menuOpciones;

    /**
     * Initialisation is done in order: intent extras, location start, defaults, views and
     * permission-driven visibility, the list and its scroll controller, the vendor load, the sync
     * start, and then the appconfig scan.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; devices where R.bool.isTablet is true keep free rotation.
        if(!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
                                             {
                                                 @Override
                                                 public void onClick(android.view.View v) {
                                                     // The toolbar back arrow goes through
                                                     // prepareBackNav(0) rather than finishing the
                                                     // activity directly.
                                                     ClienteLista.this.prepareBackNav(0);
                                                 }
                                             }
        );
        Intent intent = getIntent();
        // All extras default to 0 or false when absent; layoutActual later decides which extra
        // buttons appear, for example the eventual-client entry when it is 50 or 105 and the alta
        // FAB when it is 61.
        layoutActual = intent.getIntExtra("redirect", 0);
        layoutId = intent.getIntExtra("from", 0);
        esAcopio = intent.getBooleanExtra("isacopio", false);
        codigoRequest = intent.getIntExtra("home", 0);
        modoSeleccion = intent.getBooleanExtra("fromvolcado",false);
        // On API levels above Lollipop, location updates start only if checkLocationPermission
        // returns true; on Lollipop or older, iniciarUbicacion runs unconditionally.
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
        latitud = -31.62046;
        longitud = -60.6947698;
        buscandoCodigo = false;
        requierePermisoTelefono = false;
        modoCarga = 0;
        codigoClienteSeleccionado = "";
        clienteSeleccionado = false;
        UsuarioModel usuarioActual = usuario;
        // With no user the activity shows a toast and calls finish(), but finish() does not leave
        // onCreate, so the code after this if/else still runs with codigoEmpresa unset.
        if(usuarioActual==null) {
            Toast.makeText(this, "Oucrrio un inconveniente al mostrar la lista de clientes.", Toast.LENGTH_SHORT).show();
            finish();
        }
        else{
            codigoEmpresa = usuarioActual.getPermisos().codigoempresa;
            // Resets the static shared lists for this instance.
            clientes = new ArrayList<>();
            clientBuffer = ListUtils.crearLista();
            clientListFull = new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            filtrosActivos = new ArrayList<>();
            baseList0 = new ArrayList<>();
            baseList7 = new ArrayList<>();
            baseList1 = new ArrayList<>();
            baseList2 = new ArrayList<>();
            baseList3 = new ArrayList<>();
            baseList4 = new ArrayList<>();
            baseList5 = new ArrayList<>();
            baseList6 = new ArrayList<>();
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
            clientesPendientes = new ArrayList<>();
            representantesSeleccionados = new ArrayList<>();
            clavesOrdenadas = new ArrayList<>();
            clientesTexto = new ArrayList<>();
            codigosFiltro = new ArrayList<>();
            codigosSeleccionados = new ArrayList<>();
            categories = new ArrayList<>();
            codigoAlfa = new ArrayList<>();
            nombresFiltro = new ArrayList<>();
            provinciasFiltro = new ArrayList<>();
            categoriasFiltro = new ArrayList<>();
            listaZonaJ = new ArrayList<>();
            listaZonaK = new ArrayList<>();
            listaZonaB = new ArrayList<>();
            nombresVendedoresLista = new ArrayList<>();
            diasVisitaFiltro = new ArrayList<>();
            categorias = new ArrayList<>();
            provincias = new ArrayList<>();
            listaZonaH = new ArrayList<>();
            localidades = new ArrayList<>();
            clientesSeleccionados = new ArrayList<>();
            listaZonaD = new ArrayList<>();
            diasVisita = new ArrayList<>();
            // ultimaBusqueda first holds the DESTACADONOMBRE config value, which labels the
            // highlighted-filter button further down.
            ultimaBusqueda = AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE",codigoEmpresa);
            botonFlotante = findViewById(R.id.fabpreview);
            menuFlotante = findViewById(R.id.action_menu);
            countLabel = findViewById(R.id.estado);
            botonOrdenAlfa = findViewById(R.id.sort_alphabetic);
            fabOrdenNumerico = findViewById(R.id.sort_numeric);
            botonOrdenTexto = findViewById(R.id.sort_importe);
            fabFiltroA = findViewById(R.id.filter);
            fabCobros = findViewById(R.id.filter2);
            fabFiltroC = findViewById(R.id.filter3);
            addButton = findViewById(R.id.filter5);
            fabFiltroCuarto = findViewById(R.id.filter4);
            botonFiltrarCompletado = findViewById(R.id.filter8);
            fabBuscar = findViewById(R.id.filter6);
            fabExportar = findViewById(R.id.filter9);
            botonFiltroStock = findViewById(R.id.filter_stock);
            botonDeudaVencida = findViewById(R.id.filter_deuda_vencida);
            botonFiltrar = findViewById(R.id.filter10);
            fabFiltroF = findViewById(R.id.filter11);
            fabFiltroA.setLabelText("Filtrar por provincia");
            fabCobros.setLabelText("Filtrar por localidad");
            fabFiltroC.setLabelText("Filtrar por lista");
            addButton.setLabelText("Filtrar por versión");
            botonFiltroStock.setLabelText("Filtrar por deuda");
            botonOrdenTexto.setLabelText("Ordenar por días visita");
            fabExportar.setLabelText("Filtrar por días visita");
            // Tapping the status label reloads the list via refresh().
            countLabel.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    ClienteLista.this.refresh();
                }
            });
            // The descending sort buttons and their labels are hidden; only the ascending
            // alphabetic and numeric sort buttons stay in the menu.
            findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
            findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
            FloatingActionButton.class.cast(findViewById(R.id.sort_alphabeticDesc)).setLabelVisibility(View.GONE);
            FloatingActionButton.class.cast(findViewById(R.id.sort_numericDesc)).setLabelVisibility(View.GONE);
            // The eventual-client entry appears only for these three redirect values and only when
            // the user has p_main_clienteeventual; setVisibility(0) is View.VISIBLE.
            if (layoutActual == R.layout.activity_wizard_order_2_pro || layoutActual == 50 || layoutActual == 105)
            {
                if (usuario.getPermisos().p_main_clienteeventual)
                {
                    findViewById(R.id.nuevocliente).setVisibility(0);
                    findViewById(R.id.nuevocliente).setOnClickListener(new android.view.View.OnClickListener()
                    {

                        @Override
                        public void onClick(android.view.View v) {
                            ClienteLista.this.iniciarClienteEventual();
                        }
                    }
                    );
                }
            }
            // For redirect value 102 the same nuevocliente view is reused with the label "Otro"
            // when permiteOtroCliente allows it; both paths call iniciarClienteEventual.
            if (layoutActual == 102 && usuario.getPermisos().permiteOtroCliente()){
                TextView textView = (TextView)findViewById(R.id.nuevocliente);
                textView.setVisibility(View.VISIBLE);
                textView.setText("Otro");
                textView.setOnClickListener(new android.view.View.OnClickListener(){

                                                @Override
                                                public void onClick(android.view.View v) {
                                                    ClienteLista.this.iniciarClienteEventual();
                                                }
                                            }
                );
            }
            if (usuario.getPermisos().permiteAltaCliente()){
                findViewById(R.id.altacliente).setVisibility(0);
                findViewById(R.id.altacliente).setOnClickListener(new android.view.View.OnClickListener()
                                                                    {

                                                                        @Override
                                                                        public void onClick(android.view.View v) {
                                                                            ClienteLista.this.alta();
                                                                        }
                                                                    }
                );
            }
            // The non-empty check makes substring(0, 1) safe; the value is lower-cased and its
            // first letter upper-cased, so "ZONA NORTE" becomes "Zona norte" as the label of
            // fabDestacado.
            if (!ultimaBusqueda.equals("")) {
                ultimaBusqueda = ultimaBusqueda.toLowerCase();
                ultimaBusqueda = ultimaBusqueda.substring(0, 1).toUpperCase() + ultimaBusqueda.substring(1);
                fabDestacado = (FloatingActionButton)findViewById(R.id.filter7);
                fabDestacado.setVisibility(View.VISIBLE);
                fabDestacado.setLabelText(ultimaBusqueda);
                fabDestacado.setOnClickListener(this);
            }
            // fabBuscar is hidden, yet it still gets the shared click listener below like the
            // other buttons.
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
            // At this point filtrarRepresentantes still holds its initial empty value, because
            // appconfig is read only at the end of onCreate; the visibility check is repeated
            // there.
            if(filtrarRepresentantes.equals("1"))fabFiltroF.setVisibility(View.VISIBLE);
            fabFiltroA.setVisibility(View.VISIBLE);
            fabCobros.setVisibility(View.VISIBLE);
            fabFiltroC.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            botonOrdenTexto.setImageResource(R.mipmap.sort_alphabetic);
            // The visit-day sort and filter buttons are shown and wired only when the user's
            // permissions allow visit days.
            if(usuario.getPermisos().permiteDiasVisita()){
                botonOrdenTexto.setVisibility(View.VISIBLE);
                botonOrdenTexto.setOnClickListener(this);
                fabExportar.setVisibility(View.VISIBLE);
                fabExportar.setOnClickListener(this);
            }
            menuFlotante.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean b) {
                    // The count label is hidden while the floating menu is open and shown again
                    // when it closes, so the two do not overlap.
                    if (ClienteLista.this.menuFlotante.isOpened())
                        ClienteLista.this.countLabel.setVisibility(View.GONE);
                    else
                        ClienteLista.this.countLabel.setVisibility(View.VISIBLE);
                }
            }
            );
            quitarFiltrosText = (TextView) findViewById(R.id.quitarfiltros);
            quitarFiltrosText.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(android.view.View v)
                {
                    // Passing null to filtrarListener clears the filters, the same call made when
                    // either search view is closed.
                    ClienteLista.this.filtrarListener(null);
                }
            }
            );
            contadorText = (TextView)findViewById(R.id.quitaultimo);
            contadorText.setOnClickListener(new android.view.View.OnClickListener()
            {

                @Override
                public void onClick(android.view.View v)
                {
                    // The quitaultimo text reuses the back-press handling.
                    ClienteLista.this.onBackPressed();
                }
            }
                    );
            // Only redirect value 61 shows the main FAB that starts altaCliente; every other value
            // hides it.
            if (layoutActual == 61)
            {
                botonFlotante.setVisibility(View.VISIBLE);
                botonFlotante.setOnClickListener(new android.view.View.OnClickListener(){

                    @Override
                    public void onClick(android.view.View v)
                    {
                        ClienteLista.this.altaCliente();
                    }
                }
                );
            }
            else{
                botonFlotante.setVisibility(View.GONE);
            }
            recyclerView = (RecyclerView)findViewById(R.id.reciclador);
            recyclerView.setHasFixedSize(true);
            listaClientes = (RecyclerView)findViewById(R.id.reciclador_horizontal);
            listaClientes.setVisibility(View.VISIBLE);
            // LinearLayoutManager orientation 0 is horizontal and 1 is vertical, so
            // reciclador_horizontal scrolls sideways while reciclador holds the main vertical
            // client list.
            listaClientes.setLayoutManager(new LinearLayoutManager(this, 0, false));
            LinearLayoutManager lmanger = new LinearLayoutManager(this, 1, false);
            recyclerView.setLayoutManager(lmanger);
            // CLIENTESHIBRIDO is read here, but it is combined with the online check only after
            // the super-user block.
            busquedaActiva = AppDatabase.getInstance(this).isConfigEnabled("CLIENTESHIBRIDO",codigoEmpresa);
            // Refreshes a controller left from earlier; on a fresh instance the field is null and
            // this is skipped, and a new controller is created below.
            if (cargadorLista != null) {
                cargadorLista.refresh();
            }
            cargandoMas = false;
            // The adapter starts with an empty list. Its second argument is true only for redirect
            // 61, and it receives showInactive as it stands now, before the super-user block below
            // can assign it.
            adaptador = new ClienteListAdapter(new ArrayList<ClienteModel>(), layoutActual == 61, codigoEmpresa, showInactive, usuario.isSuperUser());
            recyclerView.setAdapter(adaptador);
            LoadingMoreFactory loadingFactory = new LoadingMoreFactory();
            // InfiniteScrollController needs both an adapter and a layout manager on the
            // RecyclerView; both are set just above, so these guards must stay after those calls.
            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            }
            LoadingItemSpanLookup spanLookup = new LoadingItemSpanLookup(recyclerView.getLayoutManager());
            // The controller uses LoadingMoreFactory to create the footer row shown while more
            // items load, and the span lookup built from the same layout manager.
            cargadorLista = new InfiniteScrollController(recyclerView, this, true, loadingFactory, spanLookup);
            // Only super users load vendor names and see botonFiltrarCompletado.
            // VENDEDORESCOMPARTIR on means every vendor row is read; off means the query appends "
            // where empresa=" plus codigoEmpresa, so with code 12 it reads "SELECT * from vendor
            // where empresa=12".
            if (usuario.isSuperUser()){
                showInactive = AppDatabase.getInstance(this).isConfigEnabled("VENDEDORESCOMPARTIR", codigoEmpresa);
                SQLiteDatabase db = AppDatabase.getInstance(this).getReadableDatabase();
                Cursor response = db.rawQuery("SELECT * from vendor" + (showInactive ? "" : StringViewUtils.concat(" where empresa=", codigoEmpresa)),new String[0]);
                nombresVendedoresLista = new ArrayList<String>();
                vendedoresMapa = new HashMap<>();
                if (response != null && response.moveToFirst()) {
                    do{
                        try {
                            // Column 1 holds a JSON object whose "nombre" becomes the display
                            // name, and column 0 becomes the map key. Rows with an empty name are
                            // skipped, and a row that fails to parse is logged without stopping
                            // the loop.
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
            // Role "2" skips the background sync and only clears itemView and turns the loading
            // state off. Other roles read the TAREALLAMADO and TAREAMAIL config values and start
            // ClientesSyncTask(0) on the thread-pool executor, so it is not queued behind other
            // AsyncTasks on the serial executor.
            if (usuario.getRol().equals("2")){
                itemView = null;
                setEstadoCargando(false);
            } else {
                searchQuery = AppDatabase.getInstance(this).getConfigValue("TAREALLAMADO", usuario.getPermisos().codigoempresa);
                busqueda = AppDatabase.getInstance(this).getConfigValue("TAREAMAIL", usuario.getPermisos().codigoempresa);
                // For example, a TAREALLAMADO value of "1" sets requierePermisoTelefono to true,
                // while "0" or an empty value leaves it false.
                requierePermisoTelefono = !searchQuery.equals("0") && !searchQuery.equals("");
                new ClientesSyncTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
            }
        }
        // Reset before the scan so that, when no CODCLIALFA row matches, the code search view
        // falls back to a numeric keyboard.
        modoBusquedaCodigo = "";
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        boolean ispublico = appDatabase.isConfigShared(codigoEmpresa);
        Cursor incremental = appDatabase.getTableRows("appconfig");
        if (incremental!= null && incremental.moveToFirst()) {
            do{
                try {
                    JSONObject jo = new JSONObject(incremental.getString(1));
                    // Each appconfig row carries JSON with campo, empresa and valor. A row applies
                    // when config is shared or its empresa equals codigoEmpresa; if several rows
                    // match the same campo, the last one read wins. A bad row prints its stack
                    // trace and the loop goes on.
                    if(jo.getString("campo").equals("INFOFICHACOMPLETA") && (ispublico || jo.getString("empresa").equals(codigoEmpresa))){
                        infoFichaCompleta = jo.getString("valor");
                    }
                    if(jo.getString("campo").equals("FILTRARREPRESENTANTES") && (ispublico || jo.getString("empresa").equals(codigoEmpresa))){
                        filtrarRepresentantes = jo.getString("valor");
                    }
                    // CODCLIALFA rows apply when clientesCompartir is true rather than when
                    // ispublico is true; clientesCompartir is not assigned anywhere in onCreate,
                    // so it is false here unless it is set earlier.
                    if(jo.getString("campo").equals("CODCLIALFA") && (clientesCompartir || jo.getString("empresa").equals(codigoEmpresa))){
                        modoBusquedaCodigo = jo.getString("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }while (incremental.moveToNext());
        }
        if (incremental != null) incremental.close();
        // Repeats the fabFiltroF visibility check now that FILTRARREPRESENTANTES has been read;
        // the null guard covers the no-user path, where the buttons were never looked up.
        if (filtrarRepresentantes.equals("1") && fabFiltroF != null) fabFiltroF.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Keeps the menu and the filter item for later use outside this method.
        menuOpciones = menu;
        getMenuInflater().inflate(R.menu.menu_cliente, menu);
        filtroMenuItem = menu.findItem(R.id.action_filtro);
        // The manual sync item is shown only when hybrid online search is off.
        menu.findItem(R.id.action_sinc).setVisible(!busquedaActiva);
        // The SearchView may be absent, so every use of buscadorPrincipal sits under the null
        // check.
        SearchView actionView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        buscadorPrincipal = actionView;
        if (actionView != null) {
            ImageView searchIcon = (ImageView) actionView.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            buscadorPrincipal.setOnQueryTextListener(this);
            // Returning false from onClose lets the SearchView run its own close behaviour after
            // the filters are cleared.
            buscadorPrincipal.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    ClienteLista.this.filtrarListener(null);
                    return false;
                }
            });
            // Opening a search view collapses the floating action menu.
            buscadorPrincipal.setOnSearchClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    ClienteLista.this.menuFlotante.close(true);
                }
            });
        }
        if ((searchViewCodigo = (SearchView) menu.findItem(R.id.action_search_code).getActionView()) != null) {
            // "1" gives free text input for alphanumeric client codes; any other value restricts
            // the field to digits.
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
                }
            });
            searchViewCodigo.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    ClienteLista.this.filtrarListener(null);
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Stores the newest fix coordinates into latitud and longitud.
        if(location != null){
            latitud = location.getLatitude();
            longitud = location.getLongitude();
        }
        if(clienteApi != null && clienteApi.j()){
            o6.d_2.b.b(clienteApi, this);
            clienteApi.b();
        }
        latitud = location.getLatitude();
        longitud = location.getLongitude();
        // The null checks replace missing coordinates with 0.0, so later readers of latitud and
        // longitud get a number rather than null.
        if (latitud == null) {
            latitud = 0.0;
        }
        if (longitud == null) {
            longitud = 0.0;
        }
    }

    /**
     * Supplies the footer view holder that InfiniteScrollController shows at the end of the list
     * while a further page is loading.
     */
    public final class LoadingMoreFactory implements LoadMoreAdapterFactory
    {
        @Override
        public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent)
        {
            // The parent is passed for layout parameters only, with attachToRoot false, since
            // RecyclerView attaches item views itself.
            android.view.View inflate = AdapterUtils.inflateLayoutAttach(parent,R.layout.loading_more_recyclerview,parent,false);
            // Keeps a reference to the progress layout of the footer row so other code can reach
            // it.
            cargandoMas2 = (LinearLayout)inflate.findViewById(R.id.circularprogressli);
            return new ClienteViewHolder(inflate);
        }

        /**
         * Nothing is held per load, so there is nothing to clear here.
         */
        @Override
        public final void reset()
        {

        }
    }
}
