/*
 * Shows a company's client list for the current user and fills the filter lists from the local
 * database. ClientesSyncTask reads pinned clients from SQLite and then starts one of two load
 * tasks: CargarClientesTask when busquedaActiva is set, otherwise ClienteListaLoadTask plus the
 * distinct-value filter queries. onResult turns remote survey or receipt results into models,
 * merges receipts with local ones and opens the matching consult screen. Paging counters and the
 * filtrosActivos codes are shared state that the two load methods reset before starting a task.
 * latitud and longitud feed the 150 m proximity filter and the delivery-address screen.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.location.LocationRequest;

import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import dialogs.AppDialogs;
import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.ProgressWaitDialog;
import dialogs.SimpleListDialogFragment;
import dialogs.StringListDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import loadmore.LoadMoreAdapterFactory;

import modelos.ClienteModel;
import modelos.ContactoModel;
import modelos.EncuestaModel;
import modelos.GenericModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteLista extends BaseActivity implements SearchView.OnQueryTextListener, ServiceDispatcher.SearchCallback,
        View.OnClickListener, ClienteDialog.ClienteDialogListener, o6.c_2, com.google.android.gms.common.api.e.b_2,
        com.google.android.gms.common.api.e.c_2, ActionHandler.ActionCallbacks, ClienteListAdapter.ClienteListener,
        ClientAdapter.ClientListener, SimpleListDialogFragment.SimpleListCallback,
        ContactSheetDialog.ContactSheetListener, StringListDialog.StringSelectionListener {

    /**
     * Searched by buscarClientePorCodigo when actionType is 1; clientListFull is searched
     * otherwise.
     */
    public static ArrayList clientBuffer;
    public static List<ClienteModel> clientListFull;
    /**
     * Pinned clients read by ClientesSyncTask, ordered as modoOrden and the flags chosen in
     * doInBackground decide.
     */
    public static ArrayList clientesAnclados;
    public static LinkedHashMap<String, ArrayList<ClienteModel>> clientesPorGrupo;
    /**
     * Working copy of provincias made in onPostExecute, so that narrowing the filter leaves the
     * full list intact; the other *Filtro and listaZona copies follow the same pattern.
     */
    public ArrayList provinciasFiltro;
    public Double latitud;
    public ArrayList listaZonaB;
    public Double longitud;
    public ArrayList provincias;
    /**
     * Distinct listapre values of the user's clients; listaZonaB is its working copy.
     */
    public ArrayList listaZonaD;
    public TextView contadorText;
    public ArrayList diasVisitaFiltro;
    public ArrayList diasVisita;
    public boolean busquedaActiva;
    /**
     * Distinct categoria values. categoriasFiltro is not copied from this list but from
     * listaZonaH, the representatives list.
     */
    public ArrayList categorias;
    public ArrayList listaZonaH;
    public ArrayList categoriasFiltro;
    public ArrayList localidadesFiltro;
    /**
     * Filter codes: cargarClientesPorVisita adds "2" and removes "3"; cargarClientesPorDefecto
     * adds "0" and removes "2" and "3".
     */
    public ArrayList<String> filtrosActivos;
    public ArrayList listaZonaK;
    public ArrayList localidades;
    /**
     * Despite the name, onPostExecute fills this with distinct version values, and listaZonaK is
     * copied from it.
     */
    public ArrayList clientesSeleccionados;
    public LinkedHashMap<String, ArrayList<String>> provinciaLocalidades;
    /**
     * 0 sorts pinned clients by nombrecliente, using mostrarInactivos as the ascending flag; 1
     * sorts by Id, using cargaInicial as the ascending flag; any other value sorts by Id
     * descending.
     */
    public int modoOrden;
    public LinkedHashMap<String, ArrayList<String>> listaPreVersiones;
    public RecyclerView recyclerView;
    public ClienteListAdapter adaptador;
    public List<String> codigosFiltro;
    public String codigoEmpresa;
    public String textoBusqueda;
    /**
     * Compared with the adapter's item count in isSelectionActive and zeroed by both load methods.
     */
    public int cantidadClientes;
    /**
     * 1 makes buscarClientePorCodigo search clientBuffer instead of clientListFull.
     */
    public int actionType;
    public boolean mostrarTodos;
    public boolean mostrarInactivos;
    public LinearLayout cargandoMas2;
    public List<String> valoresFiltro;
    public ClienteModel clienteSeleccionado;
    public ArrayList listaZonaC;
    public ArrayList<ContactoModel> contactos;
    public FloatingActionButton fabFiltroC;
    public ArrayList listaZonaI;
    public List<String> valoresSeleccionados;
    public FloatingActionButton fabFiltroDeuda;
    public FloatingActionButton fabCobros;
    public FloatingActionButton addButton;
    public boolean sincronizando;
    public boolean clientesCompartir;
    public boolean clientesCargados;
    public FloatingActionButton fabFiltroA;
    public boolean cargaPendiente;
    public FloatingActionButton botonDeudaVencida;
    public FloatingActionButton botonFiltrar;
    public FloatingActionButton fabFiltroI;
    public boolean buscando;
    public String ultimaBusqueda;
    public RecyclerView listaClientes;
    public ClienteModel clienteSeleccionado2;
    public ArrayList<String> codigosListaPrecio;
    public ArrayList<String> estadosListaPrecio;
    public ArrayList<String> codigosClientes;
    public p5.g0_2 clienteApi;
    public ArrayList<String> controlesListaPrecio;
    public LocationRequest locationRequest;
    public boolean cargaInicial = true;
    public ArrayList<ReciboModel> recibosCliente = new ArrayList<>();
    public final ArrayList<ReciboModel> recibosFiltrados = new ArrayList<>();
    public ArrayList<EncuestaModel> encuestasCliente = new ArrayList<>();
    public boolean indicadorPendienteFlag = false;
    public boolean esPrimeraCarga = false;
    public String filtrarRepresentantes = "";
    public int paginaActual = 0;
    /**
     * Set to -1 in ClientesSyncTask.onPostExecute once pinned clients are shown.
     */
    public int loadState = 1;
    public int cantidadCargada = 0;
    public String prefijoCodigo = "-";
    /**
     * Snapshots taken by cargarClientesPorVisita before it zeroes the counters: paginaRutaGuardada
     * keeps paginaActual, paginaPrecioGuardada keeps cantidadClientes and paginaDefaultGuardada
     * keeps cantidadCargada.
     */
    public int paginaRutaGuardada = 0;
    public int paginaPrecioGuardada = 0;
    public int paginaDefaultGuardada = 0;

    /**
     * Holder with no extra fields, used only to wrap the loading row.
     */
    public static final class ClienteViewHolder extends RecyclerView.ViewHolder {
        public ClienteViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Supplies the loading row for the list; each created row also replaces cargandoMas2 with its
     * progress layout.
     */
    public final class LoadingMoreFactory implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup viewGroup) {
            View view = UiHelpers.inflateLayoutAttach(viewGroup, com.gartevik.glisergo.R.layout.loading_more_recyclerview, viewGroup, false);
            cargandoMas2 = (LinearLayout) view.findViewById(com.gartevik.glisergo.R.id.circularprogressli);
            return new ClienteLista.ClienteViewHolder(view);

        }

        @Override
        public final void onLoadMore() {
        }
    }

    /**
     * Runs the pinned-client query off the UI thread, then starts the main load with the same
     * mode, passed as a one-element Integer array.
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
            // The dialog is created in any case but shown only while the activity is alive, so
            // onPostExecute checks isShowing before dismissing it.
            if (!ClienteLista.this.isDestroyed())
                this.progressDialog.show();

        }

        @Override
        public final Object doInBackground(Object[] params) {
            boolean asc;
            // Picks the sort direction. Example: modoOrden 0 with mostrarInactivos true gives "
            // ORDER BY nombrecliente ASC "; modoOrden 1 with cargaInicial false gives " ORDER BY
            // Id DESC ".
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
            // The two placeholders are bound to codigoEmpresa and the user's id, in that order.
            sql = "SELECT Id as _id, Data as data from clientesanclados where empresa=? AND usuarioid=? ";
            clientesAnclados = ClienteModel.listFromCursor(db.rawQuery(StringViewUtils.concat(sql, UiHelpers.
                            newBuilderConcat(" ORDER BY ",(modoOrden != 0)?"Id":"nombrecliente")
                            .append(asc ? " ASC " : " DESC ").toString()),
                    new String[]{codigoEmpresa, usuario.getUsuarioId()}), "", codigoEmpresa, true);
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            // Skips all UI work when the activity was destroyed while the query ran.
            if (!ClienteLista.this.isDestroyed()) {
                loadState = -1;
                // The pinned list stays hidden when there are no pinned clients; otherwise a new
                // ClientAdapter is built over the fresh list.
                listaClientes.setVisibility(View.GONE);
                if (clientesAnclados.size() != 0) {
                    ClientAdapter adaptador = new ClientAdapter(codigoEmpresa, clientesAnclados);
                    listaClientes.setAdapter(adaptador);
                    listaClientes.setVisibility(View.VISIBLE);
                }

                if (!ClienteLista.this.isDestroyed()) {
                    if (this.progressDialog != null && this.progressDialog.isShowing())
                        this.progressDialog.dismiss();
                    // In search mode the add button is hidden and only CargarClientesTask runs;
                    // the filter lists below are not refreshed in this branch.
                    if (busquedaActiva) {
                        addButton.setVisibility(View.GONE);
                        cargarListas();
                        new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{this.mode});
                    } else {
                        loadCompanyConfig();
                        new ClienteListaLoadTask(ClienteLista.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{this.mode});
                        AppDatabase appDB = AppDatabase.getInstance(ClienteLista.this);
                        // These distinct and grouped queries run on the UI thread, after the load
                        // task has been started on the thread pool.
                        provincias = appDB.queryClientesDistinct("provincia", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        localidades = appDB.queryClientesDistinct("localidad", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        listaZonaD = appDB.queryClientesDistinct("listapre", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        clientesSeleccionados = appDB.queryClientesDistinct("version", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        diasVisita = appDB.queryClientesDistinct("diasvisita", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        categorias = appDB.queryClientesDistinct("categoria", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        provinciaLocalidades = appDB.queryClientesAgrupados("provincia", "localidad", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        listaPreVersiones = appDB.queryClientesAgrupados("listapre", "version", usuario, codigoEmpresa, clientesCompartir, prefijoCodigo);
                        // Representatives are loaded only when filtrarRepresentantes is "1";
                        // otherwise listaZonaH and categoriasFiltro keep their earlier values.
                        if (filtrarRepresentantes.equals("1")) {
                            listaZonaH = appDB.getRepresentantes();
                            categoriasFiltro = new ArrayList(listaZonaH);
                        }
                        // Each filter list is a new ArrayList copy, so changing a filter does not
                        // change the source lists above.
                        provinciasFiltro = new ArrayList(provincias);
                        localidadesFiltro = new ArrayList(localidades);
                        listaZonaB = new ArrayList(listaZonaD);
                        listaZonaK = new ArrayList(clientesSeleccionados);
                        diasVisitaFiltro = new ArrayList(diasVisita);
                    }
                }
            }
        }
    }

    @Override
    public final void onResult(String accion, JSONArray resultados) {
        // Only "buscar_encuestas" and "buscar_recibos" are handled; any other action does nothing.
        switch (accion) {
            case "buscar_encuestas":
                encuestasCliente.clear();
                // Prefers clienteSeleccionado2 and falls back to clienteSeleccionado; this client
                // is sent to the next screen and named in the empty-result dialog.
                GenericModel cli = (clienteSeleccionado2 == null) ? clienteSeleccionado : clienteSeleccionado2;
                ArrayList<EncuestaModel> encuestas = new ArrayList<>();
                for (int i = 0; i < resultados.length(); i++) {
                    String id = "",estado = "",nombre = "",desc = "",numero = "";
                    EncuestaModel encuesta = null;

                    try {
                        // Each array element is a JSON string. Its "json" field holds the
                        // serialized survey, and the other keys carry the id, state, name,
                        // description and number.
                        JSONObject jsonResult = new JSONObject(resultados.getString(i));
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
                        // enviada is "1" when the deserialized survey had a non-empty id and ""
                        // otherwise; it is computed before id is overwritten with the wrapper's
                        // id.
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
                    // Modo de consulta "2" also closes this list after opening the survey screen.
                    if (usuario.getModoConsulta().equals("2")) ClienteLista.this.finish();
                } else {
                    (new AppDialogs(ClienteLista.this)).showNoItemsAndFinish(cli.getName(),"encuesta",usuario.getModoConsulta());
                }
                break;
            case "buscar_recibos":
                // Reuses the final recibosFiltrados list, so results from any earlier search are
                // cleared first; a null result array leaves it empty and only local receipts are
                // considered.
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
                AppDatabase appDB = AppDatabase.getInstance(ClienteLista.this);
                // Local receipts are looked up for clienteSeleccionado2 only, with no fallback to
                // clienteSeleccionado.
                recibosCliente = appDB.getRecibos(usuario.getPermisos().codigoempresa,clienteSeleccionado2);
                // Fixes the remote count, so the subList below compares only remote receipts and
                // not the local ones appended during this loop.
                int remotos = recibos.size();
                for (int i = 0; recibosCliente != null && i < recibosCliente.size(); ++i) {
                    String fechaRecibo = recibosCliente.get(i).fechaRecibo;
                    boolean coincide = false;
                    // Receipts match by fechaRecibo; an exception during a comparison is swallowed
                    // and that remote receipt counts as not matching.
                    for (ReciboModel recibo : recibos.subList(0, remotos))
                        try {
                            if (recibo.fechaRecibo.equals(fechaRecibo)) {
                                coincide = true;
                                break;
                            }
                        } catch (Exception ignored) {
                        }
                    // Example: remote dates {A, B} and local dates {B, C}. Local B matches, so
                    // deletePending is called for it, and it is added with state "3" only if that
                    // call returns 0. Local C has no match and is added with state "3".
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
                // Opens the receipts screen when there is at least one remote or local receipt;
                // otherwise a dialog reports that there are none.
                if (recibos.size() > 0) {
                    Intent intent2 = new Intent(ClienteLista.this, ClienteConsultarRecibosActivity.class);
                    intent2.putExtra("usuario", usuario);
                    intent2.putExtra("cliente", clienteSeleccionado2);
                    intent2.putExtra("recibos", recibos);
                    startActivity(intent2);
                    if (usuario.getModoConsulta().equals("2")) finish();
                } else
                    (new AppDialogs(ClienteLista.this)).showNoItemsAndFinish(clienteSeleccionado2.getName(),"recibos",usuario.getModoConsulta());
        }
    }

    public final void iniciarUbicacion() {
        // Fixed starting coordinates; filtrarClientesCercanos and onClienteNote use these values
        // until latitud and longitud are reassigned.
        latitud = -31.62046;
        longitud = -60.6947698;

        /*AGREGAMOS LAS APIS */
        com.google.android.gms.common.api.e.a_2 builder = new com.google.android.gms.common.api.e.a_2(this);
        ClienteLista clienteLista = this;
        builder.b(clienteLista);
        builder.c(clienteLista);
        builder.a(o6.d_2.a);
        // The built client is kept in clienteApi and connected immediately.
        clienteApi = builder.d();
        clienteApi.a();
        locationRequest = LocationRequest.o();
        locationRequest.y(102);
        locationRequest.v(3000L);
        locationRequest.q(1000L);
    }

    /**
     * Switches to the visit-day filter in mode 2. It saves the three paging counters before
     * zeroing them so that a reload can start from the first page.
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
            // actionType is set to 1 only when not in search mode.
            actionType = 1;
            new ClienteListaLoadTask(this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
        }
    }

    public final void cargarClientesPorDefecto() {
        // Does nothing when textoBusqueda is empty; a null textoBusqueda throws here.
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
                new ClienteListaLoadTask(this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            }
            // Cleared right after the task starts, not when it finishes, since the load is
            // asynchronous.
            sincronizando = false;
        }
    }

    /* Busca por codigo; si el cliente no tiene codigo, por su id local */
    public final ClienteModel buscarClientePorCodigo(String codigo) {
        List lista = actionType == 1 ? clientBuffer : clientListFull;
        for (Object item : lista) {
            ClienteModel cliente = (ClienteModel) item;
            if (!cliente.getCodigo().equals("") && cliente.getCodigo().equals(codigo)
                    || cliente.getCodigo().equals("") && cliente.getIdLocal().equals(codigo)) {
                return cliente;
            }
        }
        return null;
    }

    /**
     * Returns the clients strictly closer than 150 m to latitud and longitud, in the order of the
     * input list.
     */
    public final ArrayList filtrarClientesCercanos(List listaClientes) {
        ClienteModel cliente;
        double lat1, lon1;
        ArrayList resultado = new ArrayList();
        for (Object aListaCliente : listaClientes) {
            try {
                cliente = (ClienteModel) aListaCliente;
                // Clients whose coordinate is the text "null" or empty are skipped without an
                // error.
                if (!cliente.getLatitud().equals("null") &&
                        !cliente.getLongitud().equals("null") &&
                        !cliente.getLatitud().equals("") &&
                        !cliente.getLongitud().equals("")) {
                    // Accepts a comma decimal separator: "-31,62" is parsed as -31.62.
                    lat1 = Double.parseDouble(cliente.
                            getLatitud().replace(",", "."));
                    lon1 = Double.parseDouble(cliente.
                            getLongitud().replace(",", "."));
                    float[] result = new float[1];
                    // distanceBetween writes the distance in metres into result[0].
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
        // Passes the current coordinates, which may still be the fixed defaults set in
        // iniciarUbicacion.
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
        // Stored first so that the chosen client is known after the permission request returns.
        clienteSeleccionado = cliente;
        if (androidx.core.content.ContextCompat.checkSelfPermission(ClienteLista.this,
                "android.permission.CALL_PHONE")
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 identifies this CALL_PHONE request in the permission result.
            androidx.core.app.ActivityCompat.requestPermissions(ClienteLista.this, new String[]{"android.permission.CALL_PHONE"}, 2);
        } else {
            showContactsDialog(true);
        }
    }

    /**
     * With verificarPermisos false, every button is hidden except fabFiltroI. fabFiltroI depends
     * only on filtrarRepresentantes being "1" and ignores both the flag and the user's
     * permissions.
     */
    public final void actualizarBotonesFlotantes(boolean verificarPermisos) {
        if (verificarPermisos && usuario.getPermisos().permiteFiltroA()) {
            fabFiltroA.setVisibility(View.VISIBLE);
            fabFiltroA.setLabelVisibility(View.VISIBLE);
        } else {
            fabFiltroA.setVisibility(View.GONE);
            fabFiltroA.setLabelVisibility(View.GONE);
        }
        if (verificarPermisos && usuario.getPermisos().permiteFiltroC()) {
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
        if (verificarPermisos && usuario.getPermisos().permiteFiltroDeuda()) {
            fabFiltroDeuda.setVisibility(View.VISIBLE);
            fabFiltroDeuda.setLabelVisibility(View.VISIBLE);
        } else {
            fabFiltroDeuda.setVisibility(View.GONE);
            fabFiltroDeuda.setLabelVisibility(View.GONE);
        }
        if (verificarPermisos && usuario.getPermisos().permiteCobros()) {
            fabCobros.setVisibility(View.VISIBLE);
            fabCobros.setLabelVisibility(View.VISIBLE);
        } else {
            fabCobros.setVisibility(View.GONE);
            fabCobros.setLabelVisibility(View.GONE);
        }
        if (verificarPermisos && usuario.getPermisos().permiteAgregar()) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setLabelVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
            addButton.setLabelVisibility(View.GONE);
        }
        if (verificarPermisos && usuario.getPermisos().permiteDeudaVencida()) {
            botonDeudaVencida.setVisibility(View.VISIBLE);
            botonDeudaVencida.setLabelVisibility(View.VISIBLE);
        } else {
            botonDeudaVencida.setVisibility(View.GONE);
            botonDeudaVencida.setLabelVisibility(View.GONE);
        }
        if (verificarPermisos && usuario.getPermisos().permiteFiltrar()) {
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
        // lista holds the company default list: index 0 is the list code, 1 its version and 2 its
        // company, as the setters below use them.
        boolean listaVacia = cliente.getListapre().equals("");
        String[] lista = AppDatabase.getInstance(context).getListaDefault(codigoEmpresa);
        // With controllissta "1", this method only prepares the options and shows the selector,
        // and does not open the next screen.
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
                // When the client's own list is missing from the optional ones, it is inserted at
                // index 0 of all four parallel lists, so the same index still refers to the same
                // entry in each list.
                if (!codigosListaPrecio.contains(currentListid)) {
                    codigosListaPrecio.add(0, currentListid);
                    codigosClientes.add(0, lista[1]);
                    estadosListaPrecio.add(0, lista[2]);
                    controlesListaPrecio.add(0, "1");
                }
            }
            showListSelector(currentListid);
        } else {
            // Without control, the screen opens in every case, even after the toast saying that no
            // default list exists.
            if (listaVacia) {
                if (lista[0].equals("")) {
                    android.widget.Toast.makeText(context,
                            context.getString(com.gartevik.glisergo.R.string.msj_lista_vacia),
                            android.widget.Toast.LENGTH_LONG).show();
                } else {
                    // Copies the default code, version and company onto the client before opening
                    // the screen.
                    cliente.setListapre(lista[0]);
                    cliente.setVersion(lista[1]);
                    cliente.setListapreempresa(lista[2]);
                    android.widget.Toast.makeText(context,
                            context.getString(com.gartevik.glisergo.R.string.msj_lista_default)
                                    + " " + lista[0],android.widget.Toast.LENGTH_LONG).show();
                }
            } else {
                // A client with its own list only gets the current company set as the list's
                // company.
                cliente.setListapreempresa(codigoEmpresa);
            }
            BaseActivity.abrirPantallaSegunOpcion(pdf, tipoPedido, carpeta, true,
                    cliente, enviar, position, context, usuario2, customExtra);
        }
    }

    @Override
    public final boolean isSelectionActive() {
        // Example: 40 clients and 40 adapter items gives true; 41 clients and 40 items gives
        // false.
        return cantidadClientes <= adaptador.getItemCount();
    }

    @Override
    public final ArrayList<ContactoModel> getContacts() {
        // Returns the field itself, not a copy.
        return contactos;
    }

    @Override
    public final ArrayList<String> getItems2() {
        // Returns the codes filled by seleccionarListaPrecio, whose index order matches
        // codigosClientes, estadosListaPrecio and controlesListaPrecio.
        return codigosListaPrecio;
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }
}
