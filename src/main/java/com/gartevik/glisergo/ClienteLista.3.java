/*
 * An Android screen that lists clients and lets the user search them, filter and sort them with
 * floating buttons, and act on one client: open its detail or map, check its location, manage its
 * contacts, or choose a price list before moving on to products or a document. recargarDatos is
 * the main refresh path. It loads company settings, decides whether hybrid search is on, and calls
 * onFilterCleared in full-reset mode, which clears every filter and starts a ClientesSyncTask.
 * Paging goes through onLoadMore, which picks one of two loader tasks based on busquedaActiva.
 * Typed queries are delayed through handlerBusqueda. State is shared across callbacks through
 * instance fields and the static client lists.
 */
package com.gartevik.glisergo;

import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.async.TourRunner;
import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.SimpleListDialogFragment;
import dialogs.StringListDialog;
import drawables.PermissionChecker;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listeners.ItemSelectionListener;
import modelos.ClienteModel;
import modelos.ContactoModel;
import modelos.DomicilioEntregaModel;
import permisos.PermissionRequester;
import app.api.internal.LocationClient;

public class ClienteLista extends BaseActivity implements SearchView.OnQueryTextListener,
        ServiceDispatcher.SearchCallback,
        View.OnClickListener, ClienteDialog.ClienteDialogListener,
        ItemSelectionListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ActionHandler.ActionCallbacks,
        ClienteListAdapter.ClienteListener, ClientAdapter.ClientListener,
        SimpleListDialogFragment.SimpleListCallback,
        ContactSheetDialog.ContactSheetListener,
        StringListDialog.StringSelectionListener {
    /**
     * Static, so it outlives this activity instance and can be read from other screens.
     * onClientSelected sets it before showing the per-client action menu.
     */
    public static ClienteModel selectedCliente;
    /**
     * Static client lists. A full reset in onFilterCleared sets both clientes and clientListFull
     * to null, so readers must handle null until a load fills them again.
     */
    public static List<ClienteModel> clientes;
    public static ArrayList clientBuffer;
    public static List<ClienteModel> clientListFull;
    public String textoBusquedaA;
    public String modoLista;
    public TextView emptyText;
    public int idListaPrecio;
    public TextView contadorText;
    public View itemView;
    /**
     * Set from the CLIENTESHIBRIDO company setting in recargarDatos. When true, onLoadMore uses
     * CargarClientesTask instead of ClienteListaLoadTask, and setMenuItemsVisible keeps the sync
     * action hidden.
     */
    public boolean busquedaActiva;
    public String codigoFiltro;
    /**
     * Holds the "1" entry while any of filters A to H is on. onFilterCleared removes it when the
     * last of those filters is cleared, and empties the whole list on a full reset.
     */
    public ArrayList<String> filtrosActivos;
    public boolean esAcopio;
    public MenuItem filtroMenuItem;
    public int modoOrden;
    public int opcionMenu;
    public String codigoClienteActual;
    public List<String> valoresFiltroA;
    /**
     * Chooses which filter onFilterCleared removes when it is not doing a full reset: 0 to 7 map
     * to filters A to H. Any other value clears no filter, but paging and sorting are still reset.
     */
    public int filtroIndice;
    public boolean esLlamada;
    public List<String> valoresFiltroB;
    public RecyclerView recyclerClientes;
    public List<String> valoresFiltroC;
    public List<String> valoresFiltroD;
    public String codigoEmpresa;
    public int layoutActual;
    public List<String> valoresFiltroE;
    public String textoBusqueda;
    public int layoutId;
    public List<String> valoresFiltroF;
    /**
     * Paging starts only when this is above 20. onLoadMore and isCargandoMas both test that
     * threshold, and onFilterCleared sets it back to 0.
     */
    public int cantidadClientes;
    public int actionType;
    public boolean mostrarInactivos;
    public List<String> valoresFiltroG;
    public List<String> valoresFiltroH;
    public LinearLayout cargandoMas2;
    public ArrayList listaBase;
    public ClienteModel clienteSeleccionado;
    public FloatingActionMenu menuFlotante;
    public String[] camposBusqueda;
    public FloatingActionButton botonOrdenAlfa;
    public ArrayList listaAuxiliar;
    public FloatingActionButton fabOrdenNumerico;
    public FloatingActionButton fabFiltroA;
    public ArrayList listaExtra;
    public List<String> listaTextos;
    public ContactoModel contactoSeleccionado;
    public FloatingActionButton fabFiltroB;
    public int posicionContacto;
    public FloatingActionButton fabFiltroC;
    public FloatingActionButton fabFiltroD;
    public boolean sincronizando;
    public boolean clientesCompartir;
    public FloatingActionButton botonFiltroStock;
    public boolean filtroAActivo;
    public FloatingActionButton fabFiltroE;
    public boolean filtroBActivo;
    public FloatingActionButton fabFiltroDeuda;
    public boolean filtroDActivo;
    public FloatingActionButton botonOrdenTexto;
    public boolean filtroCActivo;
    public FloatingActionButton fabFiltroF;
    public boolean filtroEActivo;
    public FloatingActionButton botonDeudaVencida;
    /**
     * True only for the onFilterCleared call made inside recargarDatos. That call then resets
     * every filter instead of only the one at filtroIndice.
     */
    public boolean reiniciarFiltros;
    public FloatingActionButton fabFiltroG;
    public FloatingActionButton fabFiltroH;
    public boolean filtroFActivo;
    public Menu menuOpciones;
    public SearchView buscadorPrincipal;
    public boolean filtroFAplicado;
    public String textoSeleccion;
    public SearchView searchViewCodigo;
    public boolean filtroHActivo;
    public boolean filtroGAplicado;
    public RecyclerView recyclerSecundario;
    public ClienteModel clienteSeleccionado2;
    public boolean filtroGActivo;
    /**
     * codigosListaPrecio, controlesListaPrecio, estadosListaPrecio and codigosClientes are
     * parallel lists. onSelectionChanged reads all four at the same position, so each must have an
     * entry for any position it is given.
     */
    public ArrayList<String> codigosListaPrecio;
    public boolean filtroHAplicado;
    public ArrayList<String> controlesListaPrecio;
    public ArrayList<String> estadosListaPrecio;
    public LocationClient locationClient;
    public ArrayList<String> codigosClientes;
    public LocationRequest locationRequest;
    public String codigoDocumento;
    /**
     * Both flags start true and are set to false by onFilterCleared.
     */
    public boolean cargaInicial = true;
    public boolean listaInicial = true;
    public boolean filtroAAplicado = false;
    public boolean filtroBAplicado = false;
    public boolean filtroCAplicado = false;
    public boolean filtroDAplicado = false;
    public boolean filtroEAplicado = false;
    public int paginaActual = 0;
    /**
     * A value of -1 stops onLoadMore from starting any further page load.
     */
    public int loadState = 1;
    public int cantidadCargada = 0;
    public boolean cargandoMas = false;
    /**
     * Stays "-" until loadCompanyConfig runs. After that it is empty for administrators and type
     * "6" users, and otherwise derived from the user's code.
     */
    public String prefijoCodigo = "-";
    public int debtFilter = 0;
    public boolean conDeuda = false;
    public boolean condeudaVencida = false;
    public int posicionCliente = 0;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * activity. onQueryTextChange uses it to delay searches.
     */
    public final Handler handlerBusqueda = new Handler();

    /**
     * Needs a network connection, otherwise only a toast is shown. An empty identificador means
     * the client is found by idweb; otherwise it is read from the database with the user's company
     * code. If isChecked is true but the stored preference is false, nothing else happens. If
     * isChecked is false, the map opens instead.
     */
    public final void checkClientLocation(String identificador, String idweb, boolean isChecked) {
        if (HelperApp.isOnline(this, true)) {
            if (identificador.equals("")) {
                clienteSeleccionado = buscarClientePorCodigo(idweb);
            } else {
                clienteSeleccionado = ClienteModel.fromRecord(AppDatabase.getInstance(this).queryClient(identificador, usuario.getEmpresa().codigoempresa));
            }
            // The same key identifies the client in the "geo_1" preferences and in the address
            // query. For example, identificador "" and idweb "W9" give the key "W9". The
            // preference defaults to true, so a client with no stored entry is still asked about.
            String _idweb = identificador.equals("") ? idweb : identificador;
            SharedPreferences prefs = getSharedPreferences("geo_1", MODE_PRIVATE);
            boolean checkUbicacion = prefs.getBoolean(_idweb, true);
            if (isChecked && checkUbicacion) {
                ArrayList<HashMap<String, String>> addressList = new ArrayList<>();
                // A client with an empty identifier takes its addresses from its own model. Each
                // address becomes a map of id, "domicilio | localidad" as nombre, and latitude and
                // longitude. Otherwise addresses come from the database for codigoEmpresa, which
                // loadCompanyConfig must already have set.
                if (clienteSeleccionado.getIdentificador().equals("")) {
                    List<DomicilioEntregaModel> list = clienteSeleccionado.getDomicilioEntregaModel();
                    for (DomicilioEntregaModel obj : list) {
                        HashMap<String, String> data = new HashMap<>();
                        data.put("id", obj.getCodigo());
                        data.put("nombre", obj.getDomicilio() + " | " + obj.getLocalidad());
                        data.put("rws_lat", obj.getRwsLat());
                        data.put("rws_lng", obj.getRwsLng());
                        addressList.add(data);
                    }
                } else
                    addressList = AppDatabase.getInstance(this).getDomicilios(_idweb, codigoEmpresa);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                // With no addresses, the user is asked to confirm they are at the client's real
                // address. The neutral button leads to ConfirmActionListener with the same key.
                // With one or more addresses, the address screen opens directly.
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
                if (!isChecked) {
                    Intent intent = new Intent(this, MapActivity.class);
                    String lat = "";
                    String lon;
                    // If reading the latitude throws, both coordinates are sent as "". If only the
                    // longitude read throws, the latitude keeps the value it already read.
                    try {
                        lat = clienteSeleccionado.getRws_lat();
                        lon = clienteSeleccionado.getRws_lng();
                    } catch (Exception ex) {
                        lon = "";
                    }
                    intent.putExtra("lat", lat);
                    intent.putExtra("lon", lon);
                    intent.putExtra("latcliente", "0");
                    intent.putExtra("loncliente", "0");

                    String location = clienteSeleccionado.getLocation();
                    String address = clienteSeleccionado.getAddress();
                    String province = clienteSeleccionado.getProvince();
                    // The " | " separator is used only when both location and address are non-null
                    // and non-empty, so one missing part leaves no dangling separator. The
                    // province is added only when it is present.
                    String separador = location != null && address != null && !location.isEmpty() && !address.isEmpty() ? " | " : "";
                    StringBuilder titleText = StringViewUtils.newBuilder(identificador, " | ");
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
     * Turns the toolbar search, filter, QR, map and sort actions on or off together, and sets the
     * back arrow to match. The sync action shows only when visible is true and hybrid search is
     * off. Any exception, for example from a menu that has not been assigned yet, is logged; in
     * that case the navigation icon is not updated.
     */
    public final void setMenuItemsVisible(boolean visible) {
        try {
            menuOpciones.findItem(R.id.action_search).setVisible(visible);
            menuOpciones.findItem(R.id.action_search_code).setVisible(visible);
            menuOpciones.findItem(R.id.action_filtro).setVisible(visible);
            menuOpciones.findItem(R.id.action_qr).setVisible(visible);
            menuOpciones.findItem(R.id.action_map).setVisible(visible);
            menuOpciones.findItem(R.id.action_sort).setVisible(visible);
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
     * Must run before code that reads codigoEmpresa or prefijoCodigo. recargarDatos calls it first
     * for this reason.
     */
    public final void loadCompanyConfig() {

        codigoEmpresa = usuario.getEmpresa().codigoempresa;
        clientesCompartir = AppDatabase.getInstance(this).isConfigEnabled("CLIENTESCOMPARTIR", codigoEmpresa);

        try {
            if (usuario.esAdministrador() || usuario.getTipo().equals("6")) {
                prefijoCodigo = "";
            } else {
                prefijoCodigo = usuario.getCodigo();
                try {
                    // Codes of four or more characters drop their first character and are parsed
                    // as an integer, which strips leading zeros. For example, "V012" becomes "012"
                    // and then "12". A three-character code is kept as is. If parsing fails, as
                    // with "VXYZ", the trace is printed and the full code is kept.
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
        HelperApp.openClientDetail(this, item, 6);
    }


    @Override
    public final void onSelectionChanged(int posicion) {
        if (codigosListaPrecio.size() != 0 && posicion != -1) {

            clienteSeleccionado2.setListapre(codigosListaPrecio.get(posicion));
            clienteSeleccionado2.setVersion(estadosListaPrecio.get(posicion));
            clienteSeleccionado2.setListapreempresa(controlesListaPrecio.get(posicion));
            clienteSeleccionado2.setMoneda(codigosClientes.get(posicion));
            // modoLista must be non-null here. "productos" opens the products screen in mode 1 and
            // closes this screen for type "2" users. "pedido" and "presupuesto" open their screen
            // directly. Every other mode goes through the recovery dialog.
            if (modoLista.equals("productos")) {
                Intent i_productos = new Intent(this, Productos.class);
                i_productos.putExtra("cliente", clienteSeleccionado2);
                i_productos.putExtra("usuario", usuario);
                i_productos.putExtra("mode", 1);
                startActivity(i_productos);
                if (usuario.getTipo().equals("2")) {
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
        // Company settings load first because the CLIENTESHIBRIDO lookup below uses codigoEmpresa.
        loadCompanyConfig();
        busquedaActiva = AppDatabase.getInstance(this).isConfigEnabled("CLIENTESHIBRIDO", codigoEmpresa);
        if (busquedaActiva) {
            cargarListas();
        }
        // Reinicia todos los filtros, no solo el seleccionado
        reiniciarFiltros = true;
        onFilterCleared();
        // Restored to false so that later onFilterCleared calls from the filter buttons clear only
        // the filter at filtroIndice.
        reiniciarFiltros = false;
    }


    @Override
    public final synchronized boolean isCargandoMas() {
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
        // Each keystroke cancels everything pending on this handler and schedules a new run 4000
        // ms later. The search runs only after four seconds without typing; typing "abc" quickly
        // causes a single run four seconds after the "c".
        handlerBusqueda.removeCallbacksAndMessages(null);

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
        // Any touch-down anywhere on the screen closes the floating menu. The event is still
        // passed on, so the touched view gets it as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            menuFlotante.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onLoadMore() {
        // cargandoMas is set before the task starts so that isCargandoMas reports the load at
        // once. Both tasks run on the thread pool, so they can overlap with other AsyncTasks
        // instead of waiting in the serial queue.
        if (cantidadClientes > 20 && loadState != -1) {
            cargandoMas = true;
            if (busquedaActiva) {
                new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{-1});
            } else {
                new ClienteListaLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{-1});
            }

        }
    }

    @Override
    public final void onGeolocalizarCliente(int posicion, View view, boolean isChecked) {
        posicionCliente = posicion;
        // Reads the identifier and web id from TextViews in the row, so the row layout must
        // contain both ids.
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
                // esLlamada is set for every call request, whether or not the contact has a phone.
                // A call needs contact type 1. Without the CALL_PHONE permission, it is requested
                // with request code 2 instead of calling.
                esLlamada = true;
                if (contacto.tipo == 1) {
                    if (PermissionChecker.checkPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequester.requestPermissions(2, this, new String[]{Manifest.permission.CALL_PHONE});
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
        camposBusqueda = new String[]{contador ? "Desanclar Cliente" : "Anclar Cliente", "Domicilios de Entrega", "Geolocalización", "Cuenta Corriente", "Más información", "Llamar", "Administrar contactos", "Compartir"};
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
        if (buscadorPrincipal != null && !buscadorPrincipal.isIconified()) {
            sincronizando = true;
            // Called twice because on a SearchView that still holds text, the first call only
            // clears the query and the second collapses it. sincronizando is set whenever a search
            // view is collapsed here.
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
                case 0:
                    filtroAActivo = false;
                    fabFiltroA.setColorNormalResId(R.color.colorAccent);
                    valoresFiltroA = StringViewUtils.setButtonTag(0, fabFiltroA);
                    filtroAAplicado = false;
                    // When no other filter from A to H is still active, the "1" marker is removed
                    // and filtroDesactivado is set. For example, clearing C while B is still on
                    // keeps "1" and the filter icon; clearing C when it was the only filter
                    // removes both.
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
                    valoresFiltroB = StringViewUtils.setButtonTag(0, fabFiltroB);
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
                    valoresFiltroC = StringViewUtils.setButtonTag(0, fabFiltroC);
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
                    valoresFiltroD = StringViewUtils.setButtonTag(0, fabFiltroD);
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
                    valoresFiltroE = StringViewUtils.setButtonTag(0, fabFiltroE);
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
                    fabFiltroF.setColorNormalResId(R.color.colorAccent);
                    valoresFiltroF = StringViewUtils.setButtonTag(0, fabFiltroF);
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
                    valoresFiltroG = StringViewUtils.setButtonTag(0, fabFiltroG);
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
                    valoresFiltroH = StringViewUtils.setButtonTag(0, fabFiltroH);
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
            // The full reset also clears the debt filters, resets the overdue-debt tag to 0 and
            // restores the debt button's icon and label. Those are left untouched when only one
            // filter is cleared.
            filtrosActivos.clear();
            clientes = null;
            clientListFull = null;
            filtroAActivo = false;
            fabFiltroA.setColorNormalResId(R.color.colorAccent);
            valoresFiltroA = StringViewUtils.setButtonTag(0, fabFiltroA);
            filtroAAplicado = false;
            filtroHActivo = false;
            fabFiltroH.setColorNormalResId(R.color.colorAccent);
            valoresFiltroH = StringViewUtils.setButtonTag(0, fabFiltroH);
            filtroHAplicado = false;
            filtroBActivo = false;
            fabFiltroB.setColorNormalResId(R.color.colorAccent);
            valoresFiltroB = StringViewUtils.setButtonTag(0, fabFiltroB);
            filtroBAplicado = false;
            filtroCActivo = false;
            fabFiltroC.setColorNormalResId(R.color.colorAccent);
            valoresFiltroC = StringViewUtils.setButtonTag(0, fabFiltroC);
            filtroCAplicado = false;
            filtroDActivo = false;
            fabFiltroD.setColorNormalResId(R.color.colorAccent);
            valoresFiltroD = StringViewUtils.setButtonTag(0, fabFiltroD);
            filtroDAplicado = false;
            filtroEActivo = false;
            fabFiltroE.setColorNormalResId(R.color.colorAccent);
            valoresFiltroE = StringViewUtils.setButtonTag(0, fabFiltroE);
            filtroEAplicado = false;
            filtroFActivo = false;
            fabFiltroF.setColorNormalResId(R.color.colorAccent);
            valoresFiltroF = StringViewUtils.setButtonTag(0, fabFiltroF);
            filtroFAplicado = false;

            conDeuda = false;
            fabFiltroDeuda.setColorNormalResId(R.color.colorAccent);
            fabFiltroDeuda.setImageResource(R.mipmap.con_stock);
            fabFiltroDeuda.setLabelText("Filtrar por deuda");
            debtFilter = 0;
            condeudaVencida = false;
            botonDeudaVencida.setColorNormalResId(R.color.colorAccent);
            botonDeudaVencida.setTag(Integer.valueOf(0));

            filtroGActivo = false;
            fabFiltroG.setColorNormalResId(R.color.colorAccent);
            valoresFiltroG = StringViewUtils.setButtonTag(0, fabFiltroG);
            filtroGAplicado = false;
            if (botonFiltroStock != null) {
                botonFiltroStock.setColorNormalResId(R.color.colorAccent);
            }
            actionType = 0;
            filtroDesactivado = true;
        }
        // Paging starts again from page 0 with zero counts, so onLoadMore will not page until a
        // new load raises cantidadClientes above 20. Inactive clients are shown again and the sort
        // mode returns to 0.
        paginaActual = 0;
        cantidadClientes = 0;
        cantidadCargada = 0;
        mostrarInactivos = true;
        cargaInicial = false;
        modoOrden = 0;
        listaInicial = false;
        // Started with no parameters after the state above is reset, so the sync reads the cleared
        // filters and counters. The sort buttons below then show the alphabetical button in the
        // primary color and the others in the accent color.
        new ClientesSyncTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
        botonOrdenAlfa.setColorNormalResId(R.color.colorPrimary);
        fabOrdenNumerico.setColorNormalResId(R.color.colorAccent);
        botonOrdenTexto.setColorNormalResId(R.color.colorAccent);
        botonOrdenAlfa.setImageResource(R.mipmap.sort_alphabetic);
        fabOrdenNumerico.setImageResource(R.mipmap.sort_numeric);
        botonOrdenTexto.setImageResource(R.mipmap.sort_alphabetic);
        // The filter icon, empty text and counter change only when no filter remains: after a full
        // reset, or when the last active filter has been cleared.
        if (filtroDesactivado) {
            if (filtroMenuItem != null)
                filtroMenuItem.setIcon(PermissionChecker.DrawableLoader.load(this, R.mipmap.ic_action_filter));
            emptyText.setVisibility(View.GONE);
            contadorText.setVisibility(View.GONE);
        }
    }

}
