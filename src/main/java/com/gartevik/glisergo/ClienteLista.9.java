/*
 * Loads the client list screen's data from the local SQLite database, one page of 20 rows at a
 * time, filtered and sorted according to the activity's current state. The inner task reads the
 * activity's search text, active filter codes, attribute selections, sort mode and location. It
 * builds one SQL query from them, counts the matching rows, then opens a cursor for the next page
 * at the offset held in cantidadCargada. The rows become ClienteModel objects and are returned
 * with a mode value. On the UI thread, that mode decides whether the page is appended to the
 * adapter or replaces the static clientes and clientListFull lists.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import adaptadores.AdapterUtils;
import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;
import adaptadores.StringUtils;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.location.LocationRequest;
import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.LoadingDialog;
import dialogs.SimpleListDialogFragment;
import dialogs.StringListDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.UsuarioModel;
import ubicacion.UbicacionListener;

/**
 * Implements many listener interfaces so the activity itself is passed as the callback target for
 * the search view, dialogs, adapters, location updates and action handling.
 */
public class ClienteLista extends BaseActivity
        implements SearchView.OnQueryTextListener, ServiceDispatcher.SearchCallback, View.OnClickListener, ClienteDialog.ClienteDialogListener, UbicacionListener, com.google.android.gms.common.api.e.b_2, com.google.android.gms.common.api.e.c_2, ActionHandler.ActionCallbacks, ClienteListAdapter.ClienteListener, ClientAdapter.ClientListener, SimpleListDialogFragment.SimpleListCallback, ContactSheetDialog.ContactSheetListener, StringListDialog.StringSelectionListener {

    /**
     * Static, so the selection and the loaded lists are shared by every instance of the activity
     * rather than held per screen.
     */
    public static ClienteModel selectedCliente;
    /**
     * Replaced by the load task's result in modes 0 through 3; in mode 0 it is the same list
     * object as clientListFull.
     */
    public static List<ClienteModel> clientes;
    public static ArrayList clientBuffer;
    public static List<ClienteModel> clientListFull;
    /**
     * Unboxed into primitives when the load task starts, so both must be non-null before the task
     * is executed or a NullPointerException is thrown.
     */
    public Double latitud;
    public Double longitud;
    public TextView contadorText;
    /**
     * Raw CUIT text for filter "3"; hyphens are stripped only in the task's local copy, and this
     * value is later formatted for the not-found message.
     */
    public String ultimoFiltro;
    /**
     * Filter codes "0" to "6" that the load task turns into SQL conditions; any other code is
     * skipped.
     */
    public ArrayList<String> filtrosActivos;
    /**
     * Sort selector used only when no UNION search is built: 0 sorts by name, 1 by client code, 2
     * by visit day, and any other value leaves the ORDER BY empty.
     */
    public int modoOrden;
    public List<String> provincias;
    public List<String> localidades;
    public RecyclerView recyclerView;
    public List<String> listasPrecio;
    public ClienteListAdapter adaptador;
    public List<String> versiones;
    public String codigoEmpresa;
    public int layoutActual;
    public String textoBusqueda;
    public int posicionSeleccionada;
    public int cantidadClientes;
    public boolean ordenNombreAsc;
    public List<String> categorias;
    public List<String> representantesSeleccionados;
    public List<String> opcionesFiltro;
    public ArrayList clientesBase;
    public List<String> valoresFiltro;
    public ContactSheetDialog adaptadorContactos;
    public FloatingActionButton addButton;
    public boolean sincronizando;
    public boolean todasEmpresas;
    public boolean filtrarProvincia;
    public List<Object> itemsLista;
    public boolean filtrarLocalidad;
    public boolean filtrarVersion;
    public boolean filtrarListaPrecio;
    public ArrayList vendorSelection;
    public boolean filtrarVendedor;
    public List<String> diasVisita;
    public FloatingActionButton botonFiltrar;
    public boolean filtrarDiasVisita;
    public String ultimaBusqueda;
    public boolean filtrarRepresentantes;
    public boolean buscandoCodigo;
    public boolean filtrarCategoria;
    public LocationRequest locationRequest;
    public String codigoDocumento;
    public boolean ordenCodigoAsc = true;
    public boolean primeraCarga = true;
    public boolean ordenVisitaAsc = false;
    public boolean clientesCargados = false;
    public boolean indicadorPendiente = false;
    public int paginaActual = 0;
    /**
     * Compared with -1 in mode 0 of the result handling to decide whether locally stored clients
     * are merged into the first page.
     */
    public int loadState = 1;
    /**
     * Offset of the next page; the task reads it for OFFSET and then adds 20, so a fresh first
     * page needs it at 0 before the task runs.
     */
    public int cantidadCargada = 0;
    public boolean cargandoMas = false;
    /**
     * Placed directly after "c.vendedor like" for non-admin users who are not of type "6".
     */
    public String prefijoCodigo = "-";
    public boolean conDeuda = false, condeudaVencida = false;
    /**
     * Saved paging counters copied back into paginaActual, cantidadClientes and cantidadCargada
     * when the nearby-client filter finds nothing.
     */
    public int paginaRutaGuardada = 0, paginaPrecioGuardada = 0, paginaDefaultGuardada = 0;

    /**
     * Runs one page load: onPreExecute shows a loading dialog, doInBackground queries and converts
     * rows, and onPostExecute applies the rows to the activity by mode and closes the dialog.
     */
    public final class ClienteListaLoadState extends AsyncTask {
        public LoadingDialog progressDialog;
        public final AppDatabase databaseHelper;

        public ClienteListaLoadState(final Context context) {
            this.databaseHelper = AppDatabase.getInstance(context);
        }

        @Override
        public final Object doInBackground(final Object[] objects) {
            // The execution parameters must be an Integer array; its first element is not used for
            // the query and is passed back as the result mode.
            Integer[] params = (Integer[]) objects;
            ClienteModel clienteActual = ClienteLista.selectedCliente;
            // Activity fields are read into locals once, so the scalar settings stay fixed for the
            // whole query build even if the fields change while it runs.
            ClienteLista activity = ClienteLista.this;
            UsuarioModel usuarioActual = activity.usuario;
            int offset = activity.cantidadCargada;
            String empresa = activity.codigoEmpresa;
            String vendedor = activity.prefijoCodigo;
            ArrayList<String> filtros = activity.filtrosActivos;
            String texto = activity.textoBusqueda;
            List<String> listaProvincias = activity.provincias;
            List<String> listaLocalidades = activity.localidades;
            List<String> listaPrecios = activity.listasPrecio;
            List<String> listaVersiones = activity.versiones;
            ArrayList listaVendedores = activity.vendorSelection;
            List<String> listaDiasVisita = activity.diasVisita;
            List<String> listaCategorias = activity.categorias;
            boolean porProvincia = activity.filtrarProvincia;
            boolean porLocalidad = activity.filtrarLocalidad;
            boolean porListaPrecio = activity.filtrarListaPrecio;
            boolean porVersion = activity.filtrarVersion;
            boolean porVendedor = activity.filtrarVendedor;
            boolean porDiasVisita = activity.filtrarDiasVisita;
            boolean porCategoria = activity.filtrarCategoria;
            int modo = activity.modoOrden;
            boolean nombreAsc = activity.ordenNombreAsc;
            boolean codigoAsc = activity.ordenCodigoAsc;
            boolean visitaAsc = activity.ordenVisitaAsc;
            double lat = activity.latitud;
            double lon = activity.longitud;
            String cuit = activity.ultimoFiltro;
            boolean todas = activity.todasEmpresas;
            boolean buscarCodigo = activity.buscandoCodigo;
            boolean deuda = activity.conDeuda;
            boolean deudaVencida = activity.condeudaVencida;
            List<String> listaRepresentantes = activity.representantesSeleccionados;
            boolean porRepresentantes = activity.filtrarRepresentantes;
            AppDatabase dbHelper = databaseHelper;
            ArrayList<Object> resultado = new ArrayList<>();
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            // Base select: each client row with 0/1 flags telling whether it has at least one
            // comprobante, address or tipo=1 contact. Left joins keep clients that have none.
            StringBuilder builder = new StringBuilder("SELECT clientID as _id, clientData as data,\nCASE WHEN cantcompro >= 1\n       THEN 1\n       ELSE 0\n       END AS cantcompro1,\n\t   \n\t   CASE WHEN cantdomi >= 1\n       THEN 1\n       ELSE 0\n       END AS cantdomi\n, v.id AS visitasid, v.nombre AS detallevisita,\t   CASE WHEN canttelefono >= 1\n       THEN 1\n       ELSE 0\n       END AS canttelefono\n\t   from client c  \nleft join (select count(*) as cantcompro , cliente, empresa from comprobantes group by cliente, empresa ) as tablacomprob on c.clientID = tablacomprob.cliente ");
            String filtroEmpresaComprobantes;
            // An admin viewing all companies counts comprobantes from every company; in every
            // other case the join is limited to the current empresa.
            if (todas && usuarioActual.isAdmin()) {
                filtroEmpresaComprobantes = "";
            } else {
                filtroEmpresaComprobantes = AdapterUtils.joinPair(" and tablacomprob.empresa=", empresa);
            }
            StringBuilder builderDomicilios = builder.append(filtroEmpresaComprobantes)
                    .append(" \nleft join (select count(*) as cantdomi , cliente, empresa from address group by cliente, empresa ) as tablaadress on c.clientID = tablaadress.cliente ");
            String filtroEmpresaDomicilios;
            if (todas && usuarioActual.isAdmin()) {
                filtroEmpresaDomicilios = "";
            } else {
                filtroEmpresaDomicilios = AdapterUtils.joinPair(" and tablaadress.empresa=", empresa);
            }
            // The contacto join is always tied to the current empresa, even when all companies are
            // shown.
            String query = QueryText.appendAndBuild(builderDomicilios, filtroEmpresaDomicilios,
                    " \nleft join diasvisi v ON c.diasvisita=v.id left join (select count(*) as canttelefono , cliente, empresa from contacto WHERE tipo=1 group by cliente, empresa) as tablacontacto ON c.clientID=tablacontacto.cliente and tablacontacto.empresa=",
                    empresa, " ");
            // Whether the query already contains a WHERE clause
            boolean hasWhere;
            // Admins see every client or one company's clients. Type "6" users are joined to their
            // giras, with ?1 bound to their user id at query time. Other users are limited by
            // c.vendedor.
            if (usuarioActual.isAdmin()) {
                if (todas) {
                    hasWhere = false;
                } else {
                    query = StringUtils.concatTriple(query, " WHERE c.empresa=", empresa);
                    hasWhere = true;
                }
            } else {
                if (usuarioActual.getTipo().equals("6")) {
                    query = AdapterUtils.toBuilderWith(query,
                            ",giras,girasclientes WHERE giras.userid =?1 AND giras.girasid = girasclientes.girasid AND c.clientID = girasclientes.clienteid")
                            .append(todas ? "" : AdapterUtils.joinTriple(" AND c.empresa=", empresa, " "))
                            .append(todas ? "" : AdapterUtils.joinTriple(" AND giras.empresa=", empresa, " "))
                            .append(todas ? "" : AdapterUtils.joinTriple(" AND girasclientes.empresa=", empresa, " ")).toString();
                } else {
                    query = new StringBuilder().append(query).append(" WHERE c.vendedor like ").append(vendedor)
                            .append(todas ? "" : AdapterUtils.joinPair(" AND c.empresa=", empresa)).toString();
                }
                hasWhere = true;
            }
            // With the "switch" preference of the "Busqueda" preferences on, name and address
            // searches get no trailing wildcard, and the UNION expansion further down is skipped.
            boolean busquedaExacta = dbHelper.context.getSharedPreferences("Busqueda", 0).getBoolean("switch", false);
            String comodin = "%";
            StringBuilder builderBusqueda;
            // Three variants of the text condition are built. With texto "ana" and a name search,
            // the base is LIKE 'ana%', the prefix form LIKE 'ana_%' needs at least one more
            // character, and the contains form LIKE '_%ana%' needs at least one character before.
            // A code search uses LIKE 'ana' with no wildcard as the base.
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
            String condicionBusqueda = builderBusqueda.append("') ").toString();
            StringBuilder builderPrefijo;
            if (buscarCodigo) {
                builderPrefijo = new StringBuilder(" (c.clientID LIKE '");
            } else {
                builderPrefijo = new StringBuilder(" (c.nombre LIKE '");
                builderPrefijo.append(texto);
                builderPrefijo.append("_%' OR c.domicilio LIKE '");
            }
            String condicionPrefijo = AdapterUtils.appendAndBuild(builderPrefijo, texto, "_%') ");
            StringBuilder builderContiene;
            if (buscarCodigo) {
                builderContiene = new StringBuilder(" (c.clientID LIKE '_%");
            } else {
                builderContiene = new StringBuilder(" (c.nombre LIKE '_%");
                builderContiene.append(texto);
                builderContiene.append("%' OR c.domicilio LIKE '_%");
            }
            String condicionContiene = AdapterUtils.appendAndBuild(builderContiene, texto, "%') ");
            // When the text has both quote kinds, double quotes become single quotes, so the
            // double-quoted literals below can wrap it.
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
                condicionPrefijo = buscarCodigo ? AdapterUtils.joinTriple(" (c.clientID LIKE \"", texto, "_%\") ")
                        : StringUtils.concatFive(" (c.nombre LIKE \"", texto, "_%\" OR c.domicilio LIKE \"", texto, "_%\") ");
                StringBuilder builderContieneComillas;
                if (buscarCodigo) {
                    builderContieneComillas = new StringBuilder(" (c.clientID LIKE \"_%");
                } else {
                    builderContieneComillas = new StringBuilder(" (c.nombre LIKE \"_%");
                    builderContieneComillas.append(texto);
                    builderContieneComillas.append("%\" OR c.domicilio LIKE \"_%");
                }
                condicionContiene = AdapterUtils.appendAndBuild(builderContieneComillas, texto, "%\") ");
            }
            // Each filter code appends one condition. A break marks the WHERE as present, while
            // continue skips that step. Case "1" sets the flag itself for each attribute it adds.
            for (String filtro : filtros) {
                String conector = " WHERE";
                switch (filtro) {
                    case "0":
                        // Inserts the base text condition; the prefix and contains variants are
                        // swapped in for it only when the UNION query is built.
                        query = StringUtils.concatTriple(query, hasWhere ? " AND " : " WHERE ", condicionBusqueda);
                        break;
                    case "1": {
                        // Each selected value is wrapped in double quotes and followed by a comma.
                        // For provinces CORDOBA and SALTA this accumulates ( "CORDOBA","SALTA",
                        // before the list is passed through TextHelper.dropLast and closed with ")
                        // ".
                        String inProvincias = "( ";
                        for (String valor : listaProvincias) {
                            inProvincias = TextHelper.appendAndBuild(valor, AdapterUtils.toBuilderWith(inProvincias, "\""), "\",");
                        }
                        inProvincias = StringUtils.concatPair(TextHelper.dropLast(inProvincias, 1, 0), ") ");
                        String inLocalidades = "( ";
                        for (String valor : listaLocalidades) {
                            inLocalidades = TextHelper.appendAndBuild(valor, AdapterUtils.toBuilderWith(inLocalidades, "\""), "\",");
                        }
                        inLocalidades = StringUtils.concatPair(TextHelper.dropLast(inLocalidades, 1, 0), ") ");
                        String inPrecios = "( ";
                        for (String valor : listaPrecios) {
                            inPrecios = TextHelper.appendAndBuild(valor, AdapterUtils.toBuilderWith(inPrecios, "\""), "\",");
                        }
                        inPrecios = StringUtils.concatPair(TextHelper.dropLast(inPrecios, 1, 0), ") ");
                        String inVersiones = "( ";
                        for (String valor : listaVersiones) {
                            inVersiones = TextHelper.appendAndBuild(valor, AdapterUtils.toBuilderWith(inVersiones, "\""), "\",");
                        }
                        inVersiones = StringUtils.concatPair(TextHelper.dropLast(inVersiones, 1, 0), ") ");
                        String inVendedores = "( ";
                        // The vendor selection may be null, and then the list stays without
                        // values.
                        if (listaVendedores != null) {
                            for (String valor : (ArrayList<String>) listaVendedores) {
                                inVendedores = StringUtils.concatFour(inVendedores, "\"", valor, "\",");
                            }
                        }
                        inVendedores = StringUtils.concatPair(TextHelper.dropLast(inVendedores, 1, 0), ") ");
                        String inDiasVisita = "( ";
                        for (String valor : listaDiasVisita) {
                            inDiasVisita = TextHelper.appendAndBuild(valor, AdapterUtils.toBuilderWith(inDiasVisita, "\""), "\",");
                        }
                        inDiasVisita = StringUtils.concatPair(QueryText.trimEnd(inDiasVisita, -1, 0), ") ");
                        String inCategorias = "( ";
                        for (String valor : listaCategorias) {
                            inCategorias = TextHelper.appendAndBuild(valor, AdapterUtils.toBuilderWith(inCategorias, "\""), "\",");
                        }
                        inCategorias = StringUtils.concatPair(TextHelper.dropLast(inCategorias, 1, 0), ") ");
                        // The columns are upper-cased but the selected values are not, so a
                        // province, locality, price list, version or category matches only if the
                        // selected value is already upper-case.
                        String condProvincia = AdapterUtils.joinPair(" UPPER(c.provincia) in ", inProvincias);
                        String condLocalidad = AdapterUtils.joinPair(" UPPER(c.localidad) in ", inLocalidades);
                        String condListaPrecio = AdapterUtils.joinPair(" UPPER(c.listapre) in ", inPrecios);
                        String condVersion = AdapterUtils.joinPair(" UPPER(c.version) in ", inVersiones);
                        String condVendedor = AdapterUtils.joinPair(" c.vendedor in ", inVendedores);
                        String condDiasVisita = AdapterUtils.joinPair(" v.id in ", inDiasVisita);
                        String condCategoria = AdapterUtils.joinPair(" UPPER(c.categoria) in ", inCategorias);
                        if (porProvincia) {
                            query = AdapterUtils.appendAndBuild(AdapterUtils.toBuilder(query), hasWhere ? " AND " : " WHERE ", condProvincia);
                            hasWhere = true;
                        }
                        if (porLocalidad) {
                            query = AdapterUtils.appendAndBuild(AdapterUtils.toBuilder(query), hasWhere ? " AND " : " WHERE ", condLocalidad);
                            hasWhere = true;
                        }
                        if (porListaPrecio) {
                            query = AdapterUtils.appendAndBuild(AdapterUtils.toBuilder(query), hasWhere ? " AND " : " WHERE ", condListaPrecio);
                            hasWhere = true;
                        }
                        if (porVersion) {
                            query = AdapterUtils.appendAndBuild(AdapterUtils.toBuilder(query), hasWhere ? " AND " : " WHERE ", condVersion);
                            hasWhere = true;
                        }
                        if (porVendedor) {
                            query = AdapterUtils.appendAndBuild(AdapterUtils.toBuilder(query), hasWhere ? " AND " : " WHERE ", condVendedor);
                            hasWhere = true;
                        }
                        if (porDiasVisita) {
                            query = AdapterUtils.appendAndBuild(AdapterUtils.toBuilder(query), hasWhere ? " AND " : " WHERE ", condDiasVisita);
                            hasWhere = true;
                        }
                        if (porCategoria) {
                            query = AdapterUtils.appendAndBuild(AdapterUtils.toBuilder(query), hasWhere ? " AND " : " WHERE ", condCategoria);
                            hasWhere = true;
                        }
                        // Representatives are ORed inside one parenthesis. For A and B this
                        // appends ( c.representantes like '%A%'OR  c.representantes like '%B%').
                        if (porRepresentantes) {
                            boolean primero = true;
                            for (String representante : listaRepresentantes) {
                                String condRepresentante = AdapterUtils.joinTriple(" c.representantes like '%", representante, "%'");
                                if (primero) {
                                    query = AdapterUtils.appendAndBuild(AdapterUtils.toBuilder(query), hasWhere ? " AND (" : " WHERE (",
                                            condRepresentante);
                                    primero = false;
                                    continue;
                                }
                                query = StringUtils.concatTriple(query, "OR ", condRepresentante);
                            }
                            query = StringUtils.concatPair(query, ")");
                            break;
                        }
                        // Without the representative filter, case "1" skips the shared hasWhere
                        // update, because each attribute condition above already set it.
                        continue;
                    }
                    case "2": {
                        // A box of 0.0005 degrees on each side of the current position; at lat
                        // -34.6 this is between -34.6005 and -34.5995.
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
                        // Hyphens are removed and single quotes doubled, so 20-12345678-9 is
                        // compared as '20123456789' with LIKE and no wildcard.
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
                        query = StringUtils.concatTriple(query, conector, " c.destacado=1");
                        break;
                    case "5":
                        if (hasWhere) {
                            conector = " AND ";
                        }
                        // conDeuda picks between deuda>=1 and deuda=0.
                        query = AdapterUtils.toBuilderWith(query, conector).append(deuda ? " c.deuda>=1 " : " c.deuda=0").toString();
                        break;
                    case "6":
                        if (hasWhere) {
                            conector = " AND ";
                        }
                        // condeudaVencida picks between deuda==3 and deuda==0.
                        query = AdapterUtils.toBuilderWith(query, conector).append(deudaVencida ? " c.deuda==3 " : " c.deuda==0 ").toString();
                        break;
                    default:
                        continue;
                }
                hasWhere = true;
            }
            String consulta;
            // An inexact text search becomes three grouped queries joined by UNION: the base,
            // prefix and contains conditions. UNION drops duplicate rows, and this path applies no
            // ORDER BY, so modoOrden has no effect here.
            if (filtros.contains("0") && !busquedaExacta) {
                // Exact, prefix and contained matches joined by UNION
                String agrupada = StringUtils.concatPair(query, " GROUP BY c.clientID");
                consulta = AdapterUtils.toBuilderWith(AdapterUtils.toBuilderWith(agrupada, " UNION ").append(agrupada.replace(condicionBusqueda, condicionPrefijo)).toString(),
                        " UNION ").append(agrupada.replace(condicionBusqueda, condicionContiene)).toString();
            } else {
                String orden;
                if (modo == 0) {
                    orden = nombreAsc ? " c.nombre ASC" : " c.nombre DESC";
                } else if (modo == 1) {
                    orden = codigoAsc ? " c.clientID ASC" : " c.clientID DESC";
                } else if (modo == 2) {
                    // The diasvisita=0 term goes first, so clients with visit day 0 sort after all
                    // others in either direction.
                    orden = visitaAsc ? " c.diasvisita=0, c.diasvisita ASC" : " c.diasvisita=0, c.diasvisita DESC";
                } else {
                    orden = "";
                }
                consulta = StringUtils.concatTriple(StringUtils.concatPair(query, " GROUP BY c.clientID"), " ORDER BY ", orden);
            }
            // Counts all matching rows by wrapping the full query as a subquery; the page limit is
            // applied only afterward.
            String consultaTotal = AdapterUtils.joinTriple("select count(*) from (", consulta, ")");
            int total;
            // Only the type "6" query contains the ?1 placeholder, so only that branch binds the
            // user id; other queries get no arguments.
            if (usuarioActual.getTipo().equals("6")) {
                Cursor cursor = readableDatabase.rawQuery(consultaTotal, new String[]{usuarioActual.getUserId()});
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getInt(0);
                } else {
                    total = 0;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                Cursor cursor = readableDatabase.rawQuery(consultaTotal, new String[0]);
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getInt(0);
                } else {
                    total = 0;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Pages are 20 rows long, and the offset comes from the cantidadCargada snapshot taken
            // at the start of this run.
            String consultaPagina = consulta + " LIMIT 20 OFFSET " + offset;
            Cursor cursor = usuarioActual.getTipo().equals("6") ? readableDatabase.rawQuery(consultaPagina, new String[]{usuarioActual.getUserId()})
                    : readableDatabase.rawQuery(consultaPagina, new String[0]);
            resultado.add(Integer.valueOf(total));
            resultado.add(cursor);
            // Written from the background thread before onPostExecute runs: itemsLista holds the
            // total and the page cursor, and the offset moves on by 20 for the next page.
            activity.itemsLista = resultado;
            activity.cantidadClientes = (Integer) resultado.get(0);
            activity.cantidadCargada += 20;
            // Converts the page cursor into client models, using the vendor prefix, company and
            // all-companies flag.
            ArrayList<ClienteModel> cargados = ClienteModel.fromCursor((Cursor) activity.itemsLista.get(1), activity.prefijoCodigo, activity.codigoEmpresa, activity.todasEmpresas);
            // The result is [mode, loaded clients], which onPostExecute splits again.
            ArrayList params2 = new ArrayList<>();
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
                    // Appends a further page. With 20 items shown and 20 loaded, it notifies an
                    // insert of 20 items starting at position 20, then clears cargandoMas so
                    // another page can be requested.
                    case -1: {
                        List nuevos = (List) resultList.get(1);
                        ClienteListAdapter adapter = adaptador;
                        int size = adapter.items.size();
                        adapter.items.addAll(nuevos);
                        adapter.notifyItemRangeInserted(size, nuevos.size());
                        actualizarFiltros();
                        clientListFull.addAll(nuevos);
                        cargandoMas = false;
                        break;
                    }
                    case 0:
                        // Both fields point to the same list object, so the local clients inserted
                        // below appear in both.
                        clientes = (List<ClienteModel>) resultList.get(1);
                        clientListFull = (List<ClienteModel>) resultList.get(1);
                        // Local clients are merged only when loadState is -1 and either the
                        // current layout is 60 or the user has the p_main_clienteeventual
                        // permission.
                        if (loadState == -1 && (layoutActual == 60 || usuario.getPermisos().p_main_clienteeventual)) {
                            ArrayList<ClienteModel> locales = databaseHelper.getClientesLocales(prefijoCodigo);
                            for (int i = 0; i < locales.size(); i++) {
                                boolean sinCodigo = locales.get(i).getCodigoSync().equals("");
                                String clienteId = locales.get(i).getClienteId();
                                boolean existe = false;
                                for (ClienteModel cliente : clientes) {
                                    if (cliente.getClienteId().equals(clienteId)) {
                                        existe = true;
                                        break;
                                    }
                                }
                                // A local client is put at the front if it is not already in the
                                // loaded page, or if countMovimientos returns 0 for it. Its estado
                                // is "3" when its sync code is empty and "2" otherwise.
                                if (!existe || databaseHelper.countMovimientos(locales.get(i).getClienteId(), locales.get(i).getEmpresa(), "CLI", locales.get(i).getVendedor(), false) == 0) {
                                    locales.get(i).setEstado(sinCodigo ? "3" : "2");
                                    clientes.add(0, locales.get(i));
                                }
                            }
                        }
                        refreshClientList();

                        // Filters are reapplied to the view only when at least one is active.
                        if (filtrosActivos.size() > 0) {
                            actualizarFiltros();
                        }

                        break;
                    case 1:
                        clientes = (List<ClienteModel>) resultList.get(1);
                        clientListFull = (List<ClienteModel>) resultList.get(1);
                        refreshClientList();
                        actualizarFiltros();
                        break;
                    case 2: {
                        // Nearby clients are chosen by filtrarClientesCercanos. If none are found,
                        // filter "2" is removed and the saved paging counters are restored, so the
                        // earlier list state comes back.
                        ArrayList cercanos = filtrarClientesCercanos((List) resultList.get(1));
                        if (cercanos.size() == 0) {

                            filtrosActivos.remove("2");
                            paginaActual = paginaRutaGuardada;
                            cantidadClientes = paginaPrecioGuardada;
                            cantidadCargada = paginaDefaultGuardada;

                            Toast.makeText(ClienteLista.this, "No existen clientes cerca de su ubicación", Toast.LENGTH_LONG).show();
                        } else {
                            clientes = cercanos;
                            clientListFull = cercanos;
                            // The count becomes the number of nearby clients, replacing the
                            // database total set in doInBackground.
                            cantidadClientes = clientes.size();

                            refreshClientList();

                            actualizarFiltros();
                        }

                        break;
                    }
                    case 3:
                        // Both lists are replaced before the emptiness check, which decides only
                        // whether the view is refreshed or filter "3" is dropped with a message.
                        clientes = (List<ClienteModel>) resultList.get(1);
                        clientListFull = (List<ClienteModel>) resultList.get(1);
                        if (clientes.size() == 0) {

                            filtrosActivos.remove("3");
                            Toast.makeText(ClienteLista.this, "El CUIT " + ClienteLista.formatearCuit(ultimoFiltro) + " no fue encontrado entre los clientes.", Toast.LENGTH_LONG).show();

                        } else {

                            refreshClientList();

                            actualizarFiltros();
                        }
                        break;
                }
                // Checked again before touching the dialog and bottom navigation; with the ficha
                // layout, the second navigation item is marked as selected.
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
            progressDialog = new LoadingDialog(ClienteLista.this, getString(R.string.cargando_informacion), false);
            if (!isDestroyed()) {
                progressDialog.show();
            }
        }
    }

}
