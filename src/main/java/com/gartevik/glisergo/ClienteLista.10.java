/*
 * Loads and synchronises the clients shown by a client-list screen through two background tasks
 * that share the activity's fields. CargarClientesTask takes a mode number and builds a paged,
 * ordered and filtered query against the server address stored in the local app master table. It
 * stores the returned filter options and clients and hands back the mode with the client list, so
 * onPostExecute can replace the list, append a page, or apply a location or tax-code search.
 * SincronizarClientesTask pulls deletions and then changed client rows since the last sync,
 * applies each table's response in one transaction, and on success resets paging and starts a
 * fresh load. The static lists change only in onPostExecute, on the main thread, while
 * doInBackground updates paginaActual, cantidadClientes and the filter option lists.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;

import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.ProgressWaitDialog;
import dialogs.SimpleListDialogFragment;
import dialogs.StringListDialog;
import helper.ActionHelper;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;
import listeners.ClienteListaCallback;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteLista extends BaseActivity implements
        SearchView.OnQueryTextListener,
        ServiceDispatcher.SearchCallback,
        View.OnClickListener,
        ClienteDialog.ClienteDialogListener,
        ClienteListaCallback,
        com.google.android.gms.common.api.e.b_2,
        com.google.android.gms.common.api.e.c_2,
        ActionHelper.ActionCallbacks,
        ClienteListAdapter.ClienteListener,
        ClientAdapter.ClientListener,
        SimpleListDialogFragment.SimpleListCallback,
        ContactSheetDialog.ContactSheetListener,
        StringListDialog.StringSelectionListener {
    public static ClienteModel selectedCliente;
    /**
     * Clients currently backing the list; replaced by modes 1, 0, 2 and 3 of CargarClientesTask
     * and extended by mode -1.
     */
    public static List<ClienteModel> clientes;
    /**
     * Unfiltered copy of the loaded clients; mode 0 does not replace it, and after modes 1, 2 and
     * 3 it is the same list object as clientes.
     */
    public static List<ClienteModel> clientListFull;
    /**
     * Province options offered for filtering, rebuilt on each load from the response, or copied
     * from provincias when the response sends none.
     */
    public ArrayList provinciasFiltro;
    /**
     * Sent, with longitud, as the ubicacion parameter while filter code 2 is active.
     */
    public Double latitud;
    public ArrayList listasFiltro;
    public Double longitud;
    public ArrayList provincias;
    public ArrayList listas;
    public TextView textoCantidad;
    public ArrayList diasVisitaFiltro;
    public View itemView;
    public ArrayList diasVisita;
    public boolean sincronizando;
    public ArrayList categories;
    public ArrayList representantes;
    /**
     * Filled from the response's representantes array, or copied from representantes when that
     * array is empty.
     */
    public ArrayList categoriasFiltro;
    /**
     * Tax code sent as fiscal for filter code 3 and shown, formatted, when no client matches it.
     */
    public String ultimoFiltro;
    public ArrayList localidadesFiltro;
    /**
     * Codes of active filters, "0" to "6", each adding its own query parameters; an empty list
     * makes the request send inicio=1.
     */
    public ArrayList<String> filtrosActivos;
    public ArrayList localidades;
    /**
     * Ordering mode: 0 by name, 1 by code, 2 by visits; any other value sends an empty orden.
     */
    public int modoOrden;
    public RecyclerView recyclerView;
    public ClienteListAdapter adaptador;
    public String codigoEmpresa;
    public List<String> textosFiltro;
    public String textoBusqueda;
    /**
     * Total taken from the server's cantidad field, or the local count kept after the location
     * filter.
     */
    public int cantidadClientes;
    /**
     * Also chooses the name ordering direction: true sends nombreasc, false nombredesc.
     */
    public boolean mostrarInactivos;
    public List<String> valoresFiltro;
    public List<String> localidadesSeleccionadas;
    public List<String> provinciasSeleccionadas;
    public List<String> versionesSeleccionadas;
    public List<String> listasSeleccionadas;
    public ArrayList vendedoresSeleccionados;
    public ArrayList listaAuxiliar;
    public List<String> visitasSeleccionadas;
    public ArrayList listaAuxiliarFiltro;
    public List<String> tiposSeleccionados;
    public List<String> representantesSeleccionados;
    public HelperApp helperApp;
    public boolean buscandoHabilitado;
    public boolean cargandoDatos;
    public boolean buscando;
    public boolean filtroVersion;
    public boolean filtroListas;
    public boolean cargaPendiente;
    public FloatingActionButton botonFiltrar;
    public boolean filtroVisitas;
    public String ultimaBusqueda;
    public boolean filtroRepresentantes;
    public boolean buscandoCodigo;
    public RecyclerView listaClientes;
    public boolean filtroTipos;
    /**
     * Also chooses the code ordering direction: true sends codigoasc, false codigodesc.
     */
    public boolean cargaInicial = true;
    public boolean clientesCargados = false;
    /**
     * Direction for visit ordering: true sends visitasasc, false visitasdesc.
     */
    public boolean ordenImporteInverso = false;
    public boolean indicadorPendiente = false;
    public boolean hasActions = false;
    /**
     * Offset of the next page, sent as desde; grows by limitePagina after each load that returns
     * clients, so with the default size pages start at 0, 20, 40 and so on.
     */
    public int paginaActual = 0;
    /**
     * Page size, sent as hasta rather than as an end index.
     */
    public int limitePagina = 20;
    public int cantidadCargada = 0;
    /**
     * Cleared by CargarClientesTask after appending a page in mode -1 or after a failed load.
     */
    public boolean cargandoMas = false;
    /**
     * Sent as condeuda, 1 or 0, while filter code 5 is active; condeudaVencida does the same for
     * code 6.
     */
    public boolean conDeuda = false;
    public boolean condeudaVencida = false;

    /**
     * Fetches one page of clients plus the filter option lists; the Integer parameter is a mode,
     * returned unchanged as element 0 of the result and switched on in onPostExecute.
     */
    public final class CargarClientesTask extends AsyncTask<Integer, Void, List> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, and shown only while the
         * activity is alive.
         */
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(ClienteLista.this, getString(R.string.obteniendo_informacion), true);
            if (!isDestroyed()) {
                progressDialog.show();
            }
        }

        /**
         * Returns a two-element list: the mode, then the parsed clients. The client list is empty
         * when the response body is empty or carries no clients, and null when the JSON cannot be
         * parsed, which onPostExecute reports as a failure.
         */
        @Override
        public final List doInBackground(Integer... params) {
            List resultado = new ArrayList<>();
            resultado.add(params[0]);

            List<ClienteModel> clientesBuscados = new ArrayList<>();
            String server;
            try {
                // The server base address is column 3 of the SERVER row in the app master table;
                // with no row the base is empty and the URL starts with the path alone, and a
                // failed read falls back to a fixed value.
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
            // inicio is 1 only when no filter is active. Example: with no filters, offset 20 and
            // size 20 the query carries inicio=1&desde=20&hasta=20 followed by the company code.
            StringBuilder urlBuilder = new StringBuilder().append(server).append("/apph/buscar/clientes?authorization=").append(codActivacion)
                    .append("&id=").append(usuario.getId())
                    .append("&inicio=").append(filtrosActivos.size() == 0 ? 1 : 0)
                    .append("&desde=").append(paginaActual)
                    .append("&hasta=").append(limitePagina)
                    .append("&empresa=").append(codigoEmpresa);
            // Each ordering mode reads a different boolean for its direction, so changing a
            // direction means changing the matching field: ordenImporteInverso for mode 2,
            // cargaInicial for mode 1, mostrarInactivos for mode 0.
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
            // Filters are appended in the order they sit in filtrosActivos; a code not listed
            // below adds nothing.
            for (String filtro : filtrosActivos) {
                switch (filtro) {
                    case "0":
                        // The free text is URI-encoded; exacta follows the switch flag in the
                        // Busqueda preferences, and codigo tells whether the text is searched as a
                        // code.
                        urlBuilder.append("&buscar=").append(Uri.encode(textoBusqueda))
                                .append(getSharedPreferences("Busqueda", MODE_PRIVATE).getBoolean("switch", false) ? "&exacta=1"
                                        : "&exacta=0").append("&codigo=").append(buscandoCodigo ? 1 : 0);
                        break;
                    case "1":
                        // Each selected value goes quoted and comma separated, without the trailing comma
                        if (cargandoDatos && provinciasSeleccionadas.size() > 0) {
                            StringBuilder builder0 = new StringBuilder();
                            for (Object item : provinciasSeleccionadas) {
                                builder0.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&provincia=").append(builder0.substring(0, builder0.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroRepresentantes && representantesSeleccionados.size() > 0) {
                            StringBuilder builder6 = new StringBuilder();
                            for (Object item : representantesSeleccionados) {
                                builder6.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&representantes=").append(builder6.substring(0, builder6.length() - 1).replaceAll("&", "%26"));
                        }
                        if (buscando && localidadesSeleccionadas.size() > 0) {
                            StringBuilder builder6 = new StringBuilder();
                            for (Object item : localidadesSeleccionadas) {
                                builder6.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&localidad=").append(builder6.substring(0, builder6.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroListas && listasSeleccionadas.size() > 0) {
                            StringBuilder builder7 = new StringBuilder();
                            for (Object item : listasSeleccionadas) {
                                builder7.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&listapre=").append(builder7.substring(0, builder7.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroVersion && versionesSeleccionadas.size() > 0) {
                            StringBuilder builder1 = new StringBuilder();
                            for (Object item : versionesSeleccionadas) {
                                builder1.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&version=").append(builder1.substring(0, builder1.length() - 1).replaceAll("&", "%26"));
                        }
                        if (cargaPendiente && vendedoresSeleccionados.size() > 0) {
                            StringBuilder builder2 = new StringBuilder();
                            for (Object item : vendedoresSeleccionados) {
                                builder2.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&vendedor=").append(builder2.substring(0, builder2.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroVisitas && visitasSeleccionadas.size() > 0) {
                            StringBuilder builder3 = new StringBuilder();
                            for (Object item : visitasSeleccionadas) {
                                builder3.append("'").append(item).append("',");
                            }
                            urlBuilder.append("&visitas=").append(builder3.substring(0, builder3.length() - 1).replaceAll("&", "%26"));
                        }
                        if (filtroTipos && tiposSeleccionados.size() > 0) {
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
            // The request is a POST with all parameters in the URL; an empty response leaves the
            // client list empty and every filter field unchanged.
            String jSON = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), urlBuilder.toString())), "POST"));
            if (!jSON.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(jSON);
                    // All six arrays must be present: a missing key throws JSONException, which
                    // nulls the result before any filter list has been replaced.
                    JSONArray arrayProvincias = jsonObject.getJSONArray("provincias");
                    JSONArray arrayLocalidades = jsonObject.getJSONArray("localidades");
                    JSONArray array3 = jsonObject.getJSONArray("listas");
                    JSONArray arrayVisitas = jsonObject.getJSONArray("visitas");
                    JSONArray tipos = jsonObject.getJSONArray("tipos");
                    JSONArray enlaceA = jsonObject.getJSONArray("representantes");
                    Object[] sentencia = HelperApp.prepareInsertStatement(AppDatabase.getInstance(ClienteLista.this), "provincias2");
                    // An empty option array reuses the full list the activity already holds;
                    // otherwise parseItems builds the options and also receives an insert
                    // statement for the matching table.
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
                        // Types get no insert statement and are kept as plain strings; an empty
                        // array gives an empty list.
                        categories = new ArrayList<>();
                    } else {
                        categories = new ArrayList<>();
                        for (int i = 0; i < tipos.length(); i++) {
                            categories.add(tipos.getString(i));
                        }
                    }
                    JSONArray arrayClientes = jsonObject.getJSONArray("clientes");
                    Object[] sentenciaEmpresa = HelperApp.prepareInsertStatement(AppDatabase.getInstance(ClienteLista.this), "clientes");
                    // Only a non-empty client array advances paging and updates cantidadClientes,
                    // so an empty page leaves desde where it was (for example desde 20 with size
                    // 20 moves to 40 only if clients arrive). The rows are written by a separate
                    // InsertClientesTask on the thread pool, and this load does not wait for it.
                    if (arrayClientes.length() > 0) {
                        new InsertClientesTask(arrayClientes, (SQLiteStatement) sentenciaEmpresa[0]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        clientesBuscados = ClienteModel.listFromJsonArray(arrayClientes);
                        cantidadClientes = jsonObject.getInt("cantidad");
                        paginaActual += limitePagina;
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    clientesBuscados = null;
                }
            }
            resultado.add(clientesBuscados);
            return resultado;
        }

        /**
         * Does nothing once the activity is destroyed. A null client list shows a retry message;
         * otherwise the mode decides what happens: 1 replaces both lists, -1 appends a page, 0
         * replaces only clientes and warns when it is empty, 2 keeps only nearby clients, and 3
         * shows a tax-code match.
         */
        @Override
        public final void onPostExecute(List pedidos) {
            if (!isDestroyed()) {
                if (pedidos.get(1) == null) {
                    cargandoMas = false;
                    Toast.makeText(ClienteLista.this, "Ocurri\u00f3 un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                } else switch ((int) pedidos.get(0)) {
                    case 1:
                        clientes = (List) pedidos.get(1);
                        clientListFull = (List) pedidos.get(1);

                        refreshClientList();
                        actualizarFiltros();
                        break;
                    case -1:
                        // Appends to the adapter's own items and notifies only the inserted range;
                        // with 20 shown and 20 received the range covers positions 20 to 39.
                        List nuevos = (List) pedidos.get(1);
                        ClienteListAdapter adapter = adaptador;
                        int size = adapter.items.size();
                        adapter.items.addAll(nuevos);
                        adapter.notifyItemRangeInserted(size, nuevos.size());
                        actualizarFiltros();
                        clientes.addAll(nuevos);

                        // After mode 1, 2 or 3 both statics point to the same list, so appending
                        // again would add every new client twice; the identity check prevents
                        // that.
                        if (clientListFull != null && clientListFull != clientes) {
                            clientListFull.addAll(nuevos);
                        }
                        cargandoMas = false;
                        break;
                    case 0:
                        // clientListFull is left as it was, so the unfiltered list survives this
                        // load.
                        clientes = (List) pedidos.get(1);
                        refreshClientList();
                        actualizarFiltros();
                        // An empty result stops the user with a dialog that cannot be cancelled;
                        // its text depends on whether the user's profile is 6.
                        if (clientes.size() <= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ClienteLista.this,
                                    android.R.style.Theme_Material_Light_Dialog_Alert);
                            View vi = HelperApp.createDialogTitle(ClienteLista.this, getString(R.string.dialog_pago_tit), false, false);
                            builder.setCustomTitle(vi);
                            builder.setIcon(R.mipmap.ic_warning_black_24dp);
                            if (usuario.getPerfil().equals("6")) {
                                builder.setMessage("No puede seleccionar clientes, debido a que no tiene giras definidas o vigentes.");
                            } else {
                                builder.setMessage("Los clientes no se han sincronizado. Por favor sincronice los clientes: [menu --> Sincronizar]");
                            }

                            builder.setCancelable(false);
                            builder.setPositiveButton("De acuerdo", new CancelClickListener4(ClienteLista.this, 1));
                            Dialog alertDialog = builder.create();
                            alertDialog.show();
                            TextView dialogText = (TextView) alertDialog.findViewById(android.R.id.message);
                            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                            Typeface face = Typeface.DEFAULT;
                            dialogText.setTypeface(face);
                        }

                        break;
                    case 2:
                        // filtrarClientesCercanos narrows the page to nearby clients; when none
                        // remain, code 2 is dropped from the active filters and the shown list
                        // stays unchanged.
                        List<ClienteModel> clientesApt = filtrarClientesCercanos((List<ClienteModel>) pedidos.get(1));
                        if (clientesApt.size() == 0) {
                            filtrosActivos.remove("2");
                            Toast.makeText(ClienteLista.this, "No existen clientes que cumplan con la posici\u00f3n geogr\u00e1fica en la que usted se encuentra", Toast.LENGTH_LONG).show();
                        } else {
                            clientes = clientesApt;
                            clientListFull = clientesApt;
                            // Here cantidadClientes takes the local count instead of the server
                            // total, since the list was narrowed on the device.
                            cantidadClientes = clientes.size();
                            refreshClientList();
                            actualizarFiltros();
                        }
                        break;
                    case 3:
                        // With no match, code 3 is removed so later loads stop sending the tax
                        // code, and the shown list is left as it was.
                        if (((List) pedidos.get(1)).size() == 0) {
                            filtrosActivos.remove("3");
                            Toast.makeText(ClienteLista.this, "El CUIT " + formatearCodigo(ultimoFiltro) + " no fue encontrado entre los clientes.", Toast.LENGTH_LONG).show();
                        } else {
                            clientes = (List) pedidos.get(1);
                            clientListFull = (List) pedidos.get(1);
                            refreshClientList();
                            actualizarFiltros();
                        }
                        break;
                }
                // Dismissed after every mode, failures included, but only while the activity is
                // alive.
                if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Brings local deletions and client rows up to date with the server, one table at a time, then
     * reloads the list from the first page.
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

        /**
         * Tables are handled in order, appregbor first, so deletions are applied before new client
         * rows are inserted. Each table asks the server only for changes since its own last sync
         * date.
         */
        @Override
        public final Integer doInBackground(Void... params) {
            AppDatabase dbHelper = AppDatabase.getInstance(ClienteLista.this.getBaseContext());
            List<String> tablas = new ArrayList<>();
            tablas.add("appregbor");
            tablas.add("clientes");
            String codActivacion = HelperApp.getAuthorization(getApplicationContext());

            String server;
            try {
                // Same server lookup as in the load task: column 3 of the SERVER row, empty when
                // there is no row.
                Cursor datos = AppDatabase.getInstance(getApplicationContext()).getAppMaster("SERVER");
                if (datos != null && datos.getCount() > 0) {
                    datos.moveToFirst();
                    server = datos.getString(3);
                } else {
                    server = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                server = "ocupado";
            }
            int total = 0;
            for (int x = 0; x < tablas.size(); x++) {
                String tabla = tablas.get(x);
                // appregbor takes its date from the APPREGBOR app master entry; other tables take
                // it from their last modified row.
                boolean isRegBoradY = tabla.equals("appregbor");
                String fecha = isRegBoradY ? HelperApp.getLastSyncDate(dbHelper.getAppMaster("APPREGBOR"), isRegBoradY) : HelperApp.getLastSyncDate(dbHelper.getLastModified(tabla), isRegBoradY);
                // Spaces in the date become + so the query value carries no raw space; tipo is
                // always 0.
                String url = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s&empresa=%s",
                        server, "/apph/get/sinc",
                        codActivacion,
                        usuario.getMac(),
                        0,
                        fecha.replace(" ", "+"),
                        tabla,
                        usuario.getId(),
                        usuario.getEmpresa().codigoempresa);
                String codigoRespuesta = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url)), "POST"));
                // An empty response skips the table without opening a transaction.
                if (!codigoRespuesta.isEmpty()) {
                    Object[] sentenciaTabla = HelperApp.prepareInsertStatement(dbHelper, tabla);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // All rows of one table go in a single transaction; if any row fails to parse,
                    // setTransactionSuccessful is never reached and endTransaction rolls the whole
                    // table back.
                    db.beginTransaction();
                    try {

                        JSONArray jArray = new JSONObject(codigoRespuesta).getJSONArray(tabla);
                        String currentDateTime = AppDatabase.currentDateTime();
                        for (int i = 0; i < jArray.length(); i++) {
                            String jsonstring = jArray.getString(i);
                            JSONObject j = new JSONObject(jsonstring);
                            // Each appregbor row describes a deletion by table, statement and
                            // company; after the last row the APPREGBOR entry is set to 0.
                            if (isRegBoradY) {
                                dbHelper.deleteRegistros(j.getString("tabla"), j.getString("sentencia"), j.getString("empresa"));
                                if (i + 1 == jArray.length()) {
                                    AppDatabase.updateAppData("0", "APPREGBOR");
                                }
                            } else {
                                // For data tables the row key is read from the field named in
                                // element 1 of the prepared statement array, and every row gets
                                // the same timestamp, taken before the loop.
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
                    db.endTransaction();
                }
            }
            // Returns 1 when at least one table committed, even if another failed, and 0 only when
            // none did.
            return total;
        }

        /**
         * A result of 0 shows a retry message and keeps the current list. Otherwise paging is
         * reset to offset 0, size 20 and nothing loaded, the company settings are reloaded, the
         * list load is started from the first page, and the sync dialog is closed.
         */
        @Override
        public final void onPostExecute(Integer insertados) {
            if (insertados == 0) {
                Toast.makeText(ClienteLista.this, "Ocurri\u00f3 un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
            } else {
                paginaActual = 0;
                limitePagina = 20;
                cantidadCargada = 0;
                loadCompanyConfig();
                new ClienteListaLoadTask(ClienteLista.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            }
            if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
