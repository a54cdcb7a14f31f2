/*
 * Shows a paged, filterable list of orders with their traceability state, fetched from the server
 * path /apph/consultar/trazabilidad, and offers per-order actions: preview, dispatch, map, a
 * WhatsApp notice and detail PDFs. Every list reload goes through PedidosLoaderTask. It snapshots
 * offset, builds queryParams from the shared filter, sort and search fields, and posts the request
 * in the background. Back on the UI thread it replaces the list (codes 0 and 1) or appends a page
 * (code -1). activeFilterKeys says which filter groups take part ("0" text search, "1" list
 * filters, "2" date range), while per-type flags, codes and backup lists hold the values and a
 * one-step undo. onCreate must run first: it sets up the list fields, a default date range and the
 * first load.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Base64;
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

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import helper.AppController;
import helper.HelperApp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.PedidoModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trazabilidad extends BaseActivity implements
        SearchView.OnQueryTextListener,
        View.OnClickListener,
        dialogs.FilterDialog2.FilterListener,
        helper.ActionHandler.ActionCallbacks,
        adaptadores.OrderListAdapter.OnContentClickListener,
        dialogs.OrderOptionsDialog.OrderSelectionListener,
        dialogs.FilterListDialogFragment.Listener {

    /**
     * Value written to loadState each time the list is rebuilt; onSelectionChanged only refuses to
     * page while loadState is -1, so 0 and the start value 1 both allow paging.
     */
    public static final int INITIAL_STATE = 0;

    public RecyclerView recyclerView;
    /**
     * First record sent as desdereg. PedidosLoaderTask copies it in onPreExecute and writes back
     * requestOffset + pageSize in onPostExecute, but only when rows came back. Every action that
     * starts a fresh list sets it to 0 before running the task, because the task reads it when it
     * starts.
     */
    public int offset = 0;
    /**
     * Page size sent as hastareg; it is also the step by which offset advances. It is set to 20 in
     * onCreate and again by most actions that restart the list.
     */
    public int pageSize;

    public FloatingActionMenu floatMenu;
    public SearchView searchViewText;
    public SearchView searchViewCode;
    /**
     * Set by onQueryTextSubmit so the delayed runnable posted by the last text change does not run
     * a second search after the submit already ran one. The runnable resets it to false.
     */
    public boolean suppressNextSearch;

    /**
     * While true, collapsing either search view leaves the search filter in place instead of
     * calling clearSearch. runSearch and onCreate set it back to false.
     */
    public boolean suppressSearchClose;

    /**
     * Paging helper built at the end of onCreate around recyclerView, this activity and
     * LoadingFooterFactory.
     */
    public helper.InfiniteScrollController infiniteScrollController;
    public adaptadores.OrderListAdapter pedidoAdapter;
    /**
     * Paging gate read by onSelectionChanged: -1 blocks further page loads. updatePedidosList sets
     * it to INITIAL_STATE whenever the list is replaced.
     */
    public int loadState = 1;
    /**
     * True while a next-page load (code -1) is in flight. isMultiSelect returns it; it is cleared
     * when that page is appended or when the progress dialog cancels the task.
     */
    public boolean loadingMore = false;

    /**
     * Orders currently shown. Loads with code 0 or 1 replace it, code -1 appends the new page to
     * it; updatePedidosList hands it to a new adapter.
     */
    public List<PedidoModel> pedidos;
    /**
     * Copy of pedidos made on each full load and extended on each appended page.
     */
    public List<PedidoModel> allPedidos;

    /**
     * One-shot flag: removeLastFilter sets it, and the next updateFilterHeader hides the "remove
     * last" link and resets it.
     */
    public boolean removingLastFilter = false;

    /**
     * Client identifier taken from the "cliente" extra when the screen was opened from
     * layout_ficha. The task then always adds &cliente= with it; otherwise it stays empty and is
     * not sent.
     */
    public String clienteCodigo;

    /**
     * Company code from the user's permissions. It is sent as empresasel on each load and
     * Base64-encoded into the WhatsApp link.
     */
    public String codigoEmpresa;

    /**
     * Each sort type has a button, an Active flag and a Descending flag. applySortOrder keeps one
     * Active flag true. onClick chooses the icon from Descending and then flips it. The task maps
     * Descending true to the "...asc" value. Example for importe: first tap sees false, shows
     * sort_numeric, flips to true and sends importeasc; the second tap shows sort_numeric_reverse,
     * flips to false and sends importedesc.
     */
    public FloatingActionButton sortImporteButton;
    public boolean importeSortDescending;
    public boolean importeSortActive;
    public FloatingActionButton sortAlphabeticButton;
    public boolean clienteSortDescending;
    public boolean clienteSortActive;
    public FloatingActionButton sortNumericButton;
    public boolean numeroSortDescending;
    public boolean numeroSortActive;
    public FloatingActionButton sortComprobanteButton;
    public boolean fechaSortDescending;
    public boolean fechaSortActive;
    public FloatingActionButton filterClienteButton;
    public FloatingActionButton filterEmpresaButton;
    public FloatingActionButton filterEstadoButton;
    public FloatingActionButton filterVendedorButton;
    public FloatingActionButton clearFiltersButton;
    public FloatingActionButton removeLastFilterButton;
    public FloatingActionButton filterFechaButton;

    public TextView quitarFiltrosView;
    public TextView quitarUltimoView;
    public TextView estadoText;

    /**
     * Filter groups in the order they were first added: "0" text search, "1" any list filter, "2"
     * date range, each held at most once. removeLastFilter reads the key returned by
     * UiHelpers.getFromEnd. An empty list makes the task send inicio=1 instead of 0 and makes
     * updateFilterHeader drop the "Filtros Activos" suffix.
     */
    public ArrayList<String> activeFilterKeys;
    /**
     * Text of the current search. runSearch ignores it when empty. The task sends it quoted only
     * while key "0" is active.
     */
    public String searchQuery;

    /**
     * Date range bounds. onFilterApplied stores them as yyyy-MM-dd; onCreate stores values built
     * from a yyyy-MM-dd HH:mm:ss timestamp. The task sends only the part before a space, and only
     * when both are non-empty, so emptying either one drops the range from the query.
     */
    public String fechaDesde;
    public String fechaHasta;

    /**
     * Today as ddMMyyyy, appended to the PDF file names passed to HtmlDetalle.
     */
    public String fileDateStamp;

    /**
     * Vendor labels offered in the vendor dialog, rebuilt from the server's "vendedores" array on
     * full loads and extended on appended pages. The vendor filter button is offered in the filter
     * menu only when this is non-empty and the user is a superuser.
     */
    public List<String> vendedorOptions;
    /**
     * Vendor labels currently chosen, shown in the filter popup. BackupItems and OriginalItems
     * keep the previous labels and codes that applyFilter saves for one undo step in
     * removeLastFilter.
     */
    public ArrayList vendedorSelectedItems;
    public ArrayList vendedorBackupItems;
    public ArrayList vendedorOriginalItems;
    /**
     * Used with HelperApp.getKeysForValues to turn selected labels into the codes sent to the server.
     * Its size also decides whether the vendor button is shown.
     */
    public HashMap<String, String> vendedorCodeMap;
    /**
     * Label-to-code map for clients, filled from the server's "cliente" array and used by
     * applyFilter to turn chosen labels into the codes sent as &cliente=.
     */
    public HashMap<String, String> clienteCodeMap;

    /**
     * A list filter adds its parameter to the query only when its Active flag is true and its
     * selected code list is non-empty.
     */
    public boolean clienteFilterActive;
    public boolean empresaFilterActive;
    public boolean estadoFilterActive;
    public boolean vendedorFilterActive;

    /**
     * Values sent to the server per filter type. Client and vendor values are codes mapped through
     * the code maps; company values are keys looked up in nombreByCodigoEmpresa; state values are
     * the chosen labels themselves.
     */
    public ArrayList clienteSelectedCodes;
    public ArrayList empresaSelectedNames;
    public List<String> estadoSelectedCodes;
    public ArrayList vendedorSelectedCodes;

    /**
     * The isAscending value each filter dialog last returned. It is handed back to the dialog when
     * it is reopened and reset to false when that filter is cleared.
     */
    public boolean clienteFilterInverted;
    public boolean empresaFilterInverted;
    public boolean estadoFilterInverted;
    public boolean vendedorFilterInverted;

    /**
     * Options shown in each filter dialog, refreshed by every load. defaultClienteOptions replaces
     * the client list when the first page returns no clients; defaultEstadoOptions replaces the
     * state list when the server returns no states.
     */
    public List<String> clienteOptions;
    public List<String> empresaOptions;
    public ArrayList estadoOptions;
    public ArrayList defaultClienteOptions;
    public ArrayList defaultEstadoOptions;

    /**
     * Labels currently chosen per filter type. They come from UiHelpers.tagButton on apply and
     * from StringViewUtils.setButtonTag on clear, and the header popup lists them.
     */
    public ArrayList clienteSelectedItems;
    public ArrayList empresaSelectedItems;
    public ArrayList estadoSelectedItems;

    /**
     * Single-step undo copies that applyFilter takes before replacing a selection. Each apply
     * clears all of them, so only the type applied last can be restored by removeLastFilter.
     */
    public ArrayList clienteBackupItems;
    public ArrayList empresaBackupItems;
    public ArrayList estadoBackupItems;

    public ArrayList empresaOriginalItems;
    public ArrayList clienteOriginalItems;

    /**
     * Toolbar filter item; it is null until onCreateOptionsMenu runs, so updateFilterHeader checks
     * it before changing the icon.
     */
    public MenuItem filterMenuItem;
    /**
     * Progress layout inside the paging footer row, set when LoadingFooterFactory creates that
     * row. isMultiSelect checks it for null because the footer may not exist yet.
     */
    public LinearLayout loadingFooter;
    /**
     * Menu stored by onCreateOptionsMenu; setMenuItemsVisible reaches its items through it.
     */
    public Menu optionsMenu;
    /**
     * Query string of the most recent load, written on the task's background thread. The summary
     * action passes it as "params" so the summary PDF uses the same filters and order.
     */
    public String queryParams;
    /**
     * 0 when the text search view was opened last, 1 for the numeric code search view. It is sent
     * as &codigo= when exact search is off.
     */
    public int searchMode;

    /**
     * True only during clearAllFilters calls made from the clear-all controls, where it selects a
     * full reset instead of clearing only the filter type in filterTypeIndex.
     */
    public boolean clearingFilters;
    /**
     * Filter type of the dialog opened last: 0 client, 1 company, 2 state, 3 vendor. applyFilter,
     * clearAllFilters and removeLastFilter act on this type.
     */
    public int filterTypeIndex;

    public Toolbar screenToolbar;

    public com.android.volley.toolbox.StringRequest volleyRequest;

    /**
     * The "from" extra; when it equals R.layout.layout_ficha the list is tied to one client, and
     * the client filter and client sort are not offered.
     */
    public int originScreen;
    /**
     * Server's "cantidad" for the current query. It drives the header count and paging: the footer
     * shows and next pages are requested only when it is above 20, and isSelectionActive reports
     * whether the adapter has reached it.
     */
    public int totalCount;

    /**
     * Listens for "Pedidos pendientes" local broadcasts while the screen is resumed. A non-empty
     * "msj" extra is shown in a confirm dialog.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("msj")) {
                String message = intent.getStringExtra("msj");
                if (!message.equals("")) {
                    HelperApp.createMessageDialog(Trazabilidad.this, message, "Confirmar", "").show();
                }
            }
        }
    };
    /**
     * Handler for the activity's thread that debounces search typing; onQueryTextChange clears its
     * queue before posting each delayed search.
     */
    public final android.os.Handler uiHandler = new android.os.Handler();

    /**
     * Runs the search at once; returning true marks the submit as handled by this listener.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        suppressNextSearch = true;
        runSearch();
        return true;
    }

    /**
     * Empties both dates and reloads from the first page with code 1; because the task needs both
     * dates non-empty, the range is no longer sent.
     */
    @Override
    public final void onFilterCancelled(boolean isTrazabilidad) {
        offset = 0;
        fechaDesde = "";
        fechaHasta = "";
        new PedidosLoaderTask().execute(1);
    }

    /**
     * Dispatches on the exact action label chosen for an order, so each case string must match the
     * label the options dialog passes. Unknown labels do nothing.
     */
    @Override
    public final void onOrderSelected(GenericModel generic, String action, boolean fromDetail) {
        PedidoModel pedido = (PedidoModel) generic;
        switch (action) {
            case "Ver detalle del pedido":
                // An order whose enable value is "3" is opened with sharing turned off.
                boolean share = !pedido.getEnable().equals("3");
                Intent intent = new Intent(getApplicationContext(), PedidoPreview.class);
                // Orders without a number open in "Enviar" mode, numbered ones in "Editar". The
                // order is saved to the local database as a pending "PED" record under its
                // idinterno before the preview starts.
                String mode = pedido.nroPedido == null || pedido.nroPedido.equals("") ?
                        "Enviar" : "Editar";
                helper.AppDatabase.getInstance(this)
                        .insertPending(
                                pedido.idinterno,
                                new com.google.gson.Gson().toJson(pedido),
                                "PED", pedido.date, mode);
                intent.putExtra("mode", mode);
                intent.putExtra("idInterno", pedido.idinterno);
                intent.putExtra("cliente", pedido.cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("from", false);
                intent.putExtra("isacopio", false);
                intent.putExtra("share", share);
                intent.putExtra("home", 2);
                intent.putExtra("showdialog", "");
                startActivity(intent);
                break;
            case "Remitir":
                String idPedido = pedido.id;
                String empresa = pedido.getEmpresa();
                String empresaInterna = pedido.getEmpresainterna();
                // The wait dialog stays up until one of the Volley listeners, which receive it,
                // handles the reply; its cancel callback goes to TrazabilidadCancelCallback.
                dialogs.ProgressWaitDialog progressDialog = new dialogs.ProgressWaitDialog(this,
                        getString(R.string.obteniendo_informacion), true);
                progressDialog.cancelCallback = new TrazabilidadCancelCallback(this);
                progressDialog.show();

                String authorization = HelperApp.getAuthorization(this);

                // Base URL comes from the SERVER row of the app master table (column 3). It stays
                // empty when there is no row and becomes "ocupado" if the lookup throws.
                String serverPHP = "";
                try {
                    Cursor cursor = helper.AppDatabase.getInstance(this).getAppMaster("SERVER");
                    if ((cursor != null) && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        serverPHP = cursor.getString(3);
                    }
                    if (cursor != null) cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    serverPHP = "ocupado";
                }

                // Builds base + /apph/remitos/remision/comprobantedetalle with authorization,
                // device MAC, user id, the order's company, its web id, operacion=3 and the
                // internal company code as GET parameters.
                String urlRemision = String.format("%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idweb=%s&operacion=%s&empresainterna=%s",
                        serverPHP,
                        "/apph/remitos/remision/comprobantedetalle",
                        authorization,
                        HelperApp.getMacAddress(),
                        usuario.getIdUsuario(),
                        empresa,
                        idPedido,
                        3,
                        empresaInterna);

                volleyRequest = new com.android.volley.toolbox.StringRequest(urlRemision,
                        new TrazabilidadResponseListener(this, progressDialog),
                        new TrazabilidadErrorListener(this, progressDialog));
                AppController.getInstance().addToRequestQueue(volleyRequest);
                break;
            // Opens the map only when online. Seller and client coordinates default to empty
            // strings if any of the getters on the way throws, so the map still opens without
            // them.
            case "Geolocalizar Pedido":
                if (HelperApp.isOnline(Trazabilidad.this, true)) {
                    intent = new Intent(this, MapActivity.class);

                    String lat = "", lon = "", latCliente = "", lonCliente = "";
                    try {
                        lat = pedido.usuario.getUbicacion().lat;
                        lon = pedido.usuario.getUbicacion().lng;
                        latCliente = pedido.cliente.getRws_lat();
                        lonCliente = pedido.cliente.getRws_lng();
                    } catch (Exception ignored) {
                        // sin coordenadas se abre el mapa igualmente
                    }

                    intent.putExtra("lat", lat);
                    intent.putExtra("lon", lon);
                    intent.putExtra("latcliente", latCliente);
                    intent.putExtra("loncliente", lonCliente);

                    // pedido.date must look like yyyy-MM-dd HH:mm...; the date is reordered to
                    // dd/MM/yyyy and only hours and minutes of the time are kept for the marker
                    // text.
                    String[] dateTime = pedido.date.split(" ");
                    String[] date = dateTime[0].split("-");

                    String fecha = date[2] + "/" + date[1] + "/" + date[0];
                    String[] time = dateTime[1].split(":");
                    String hora = time[0] + ":" + time[1];

                    String markettitle = "Pedido: " + pedido.nroPedido;
                    StringBuilder builder = adaptadores.StringViewUtils.newBuilderPair(
                            AppUtils.appendAll(new StringBuilder("Fecha: "), fecha, " | Hora: ", hora, "\n"),
                            "Cliente: ");
                    adaptadores.UiHelpers.appendClient(pedido.cliente, builder, " | ");
                    String marketname = adaptadores.StringViewUtils.appendClientName(pedido.cliente, builder);
                    String vendedor = "";
                    // Superusers also get a seller line. The seller's mail is looked up with
                    // queryVendorOrTranspor, and the "nombre" field of the JSON in column 0
                    // replaces the mail when the row exists and parses.
                    if (usuario.isSuperUser()) {
                        UsuarioModel vendedorUsuario = pedido.usuario;
                        String nombre = vendedorUsuario.getMail();
                        helper.AppDatabase database = helper.AppDatabase.getInstance(Trazabilidad.this);
                        Cursor cursor = database.queryVendorOrTranspor(nombre, 4, vendedorUsuario.getPermisos().codigoempresa);
                        if (cursor != null && cursor.moveToFirst()) {
                            try {
                                nombre = new org.json.JSONObject(cursor.getString(0)).getString("nombre");
                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (cursor != null) cursor.close();
                        vendedor = "\nVENDEDOR " + vendedorUsuario.getIdentificador() + " | " + nombre;
                    }

                    intent.putExtra("markettitle", markettitle);
                    intent.putExtra("marketname", marketname);
                    intent.putExtra("vendedor", vendedor);

                    startActivity(intent);

                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            // Works only when WhatsApp is installed. Any failure while building or launching the
            // message ends in a retry toast instead of a crash.
            case "Notificar al Cliente":
                if (HelperApp.isWhatsappInstalled(Trazabilidad.this)) {
                    try {
                        String server = "";
                        try {
                            helper.AppDatabase localDatabase = helper.AppDatabase.getInstance(getApplicationContext());
                            Cursor cursor = localDatabase.getAppMaster("SERVER");
                            if ((cursor != null) && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                server = cursor.getString(3);
                            }
                            if (cursor != null) cursor.close();
                        } catch (Exception e) {
                            server = "ocupado";
                            e.printStackTrace();
                        }
                        // The order number, client identifier and company code are each encoded
                        // separately. For example "12" becomes "MTI", with no "=" padding and safe
                        // for a URL path.
                        byte[] data = pedido.nroPedido.getBytes("UTF-8");
                        byte[] data1 = pedido.cliente.getIdentificador().getBytes("UTF-8");
                        byte[] data2 = codigoEmpresa.getBytes("UTF-8");
                        // Base64 apto para URL, sin relleno ni saltos de línea
                        int flags = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;
                        String base641 = Base64.encodeToString(data, flags);
                        String base642 = Base64.encodeToString(data1, flags);
                        String base643 = Base64.encodeToString(data2, flags);

                        // Path order is server/trazabilidad/pdf/client/order/company, so the
                        // client segment comes before the order segment.
                        String link = server + "/" + "trazabilidad" + "/" + "pdf" + "/" + base642 + "/" + base641 + "/" + base643;

                        String mensaje = URLEncoder.encode(
                                String.format("%s\nEstimado Cliente. Le informamos que su pedido numero %s, se encuentra %s.\n\n%s",
                                        pedido.cliente.getName(),
                                        pedido.nroPedido,
                                        pedido.getTrazabilidad(),
                                        link),
                                "UTF-8");

                        String telefono = pedido.cliente.getTelephone();
                        String url = "whatsapp://send?text=" + mensaje;
                        // The phone is added only when non-empty and accepted by isValidPhone;
                        // otherwise WhatsApp opens without a recipient and the user picks one.
                        if (!telefono.equals("") && HelperApp.isValidPhone(telefono)) {
                            url = "whatsapp://send?phone=" + telefono + "&text=" + mensaje;
                        }
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        sendIntent.setPackage(HelperApp.getWhatsappPackage(Trazabilidad.this));
                        startActivity(sendIntent);

                    } catch (Exception e) {
                        Toast.makeText(this, "Ocurrió un inconveniente. Vuelva a intentar.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Debe tener instalado la aplicación Whatsapp",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case "Detalle Remisiones":
                HelperApp.detalleComprobanteRemi(pedido.id, 3, "", this, usuario);
                break;
            // Needs a connection. The PDF name is the order number plus fileDateStamp, and
            // "filtros" is true when the header currently carries the "Filtros Activos" suffix.
            case "Detalle de Trazabilidad":
                if (HelperApp.isOnline(this, true)) {
                    intent = new Intent(this, HtmlDetalle.class);
                    intent.putExtra("id", pedido.id);
                    intent.putExtra("filename", pedido.nroPedido + "_" + fileDateStamp + ".pdf");
                    intent.putExtra("endpoint", "consultar/trazabilidad/detalle");
                    intent.putExtra("titulo", "Trazabilidad");
                    intent.putExtra("filtros", estadoText.getText().toString().contains("Filtros"));
                    intent.putExtra("usuario", usuario);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Shows the paging footer spinner only when more than 20 orders match, and hides it otherwise.
     * Returns whether a next-page load is still running. Synchronized on the activity.
     */
    @Override
    public final synchronized boolean isMultiSelect() {
        if (totalCount > 20 && loadingFooter != null) {
            loadingFooter.setVisibility(View.VISIBLE);
        } else if (loadingFooter != null) {
            loadingFooter.setVisibility(View.GONE);
        }

        return loadingMore;
    }

    @Override
    public final boolean onQueryTextChange(final String newText) {
        searchQuery = newText;
        // la búsqueda se lanza 4 segundos después de la última pulsación
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!suppressNextSearch) {
                    runSearch();
                }
                suppressNextSearch = false;
            }
        }, 4000);
        return true;
    }

    /**
     * A touch-down anywhere on the screen closes the floating menu first and is then dispatched as
     * usual.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            floatMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void goHome() {
        UsuarioModel currentUser = usuario;
        HelperApp.openHome(this, HelperApp.getClientesActivity(this, currentUser), "", currentUser);
    }

    @Override
    public void onClickContent(View view) {
    }

    /**
     * Requests the next page with code -1 when more than 20 orders match and paging is not
     * blocked. loadingMore is set before the task starts so isMultiSelect already reports a load
     * in flight.
     */
    @Override
    public final void onSelectionChanged() {
        if (totalCount > 20 && loadState != -1) {
            loadingMore = true;
            new PedidosLoaderTask().execute(-1);
        }
    }

    /**
     * The date dialog delivers start and end as dd/MM/yyyy at indexes 0 and 1; they are stored as
     * yyyy-MM-dd. Key "2" is added once, and the list restarts from the first page.
     */
    @Override
    public final void onFilterApplied(ArrayList<Object> filterValues, boolean fromSort) {
        offset = 0;
        pageSize = 20;
        String startDate = filterValues.get(0).toString();
        String endDate = filterValues.get(1).toString();
        String formatInput = "dd/MM/yyyy";
        String formatOutput = "yyyy-MM-dd";
        fechaDesde = HelperApp.convertDate(startDate, formatInput, formatOutput);
        fechaHasta = HelperApp.convertDate(endDate, formatInput, formatOutput);

        if (!activeFilterKeys.contains("2")) {
            activeFilterKeys.add("2");
        }
        new PedidosLoaderTask().execute(1);
    }

    /**
     * Collapses both search views, resets list filters fully or only the type in filterTypeIndex,
     * drops every sort choice back to the default date order, and reloads with code 0. An empty
     * result therefore shows the "no orders" dialog.
     */
    public final void clearAllFilters() {
        floatMenu.close(true);

        if (!searchViewText.isIconified()) {
            // The double call follows SearchView behaviour, where a first collapse request with
            // text present only clears the text and a second one collapses the view.
            searchViewText.setIconified(true);
            searchViewText.setIconified(true);
        }
        if (!searchViewCode.isIconified()) {
            searchViewCode.setIconified(true);
            searchViewCode.setIconified(true);
        }

        // Full reset: all keys are removed and all four list filters cleared. Only fechaHasta is
        // emptied, which is enough for the task to stop sending the date range, since it needs
        // both dates.
        if (clearingFilters) {
            activeFilterKeys.clear();

            clienteFilterActive = false;
            filterClienteButton.setColorNormalResId(R.color.colorAccent);
            clienteSelectedItems = adaptadores.StringViewUtils.setButtonTag(0, filterClienteButton);
            clienteFilterInverted = false;

            empresaFilterActive = false;
            filterEmpresaButton.setColorNormalResId(R.color.colorAccent);
            empresaSelectedItems = adaptadores.StringViewUtils.setButtonTag(0, filterEmpresaButton);
            empresaFilterInverted = false;

            estadoFilterActive = false;
            filterEstadoButton.setColorNormalResId(R.color.colorAccent);
            estadoSelectedItems = adaptadores.StringViewUtils.setButtonTag(0, filterEstadoButton);
            estadoFilterInverted = false;

            vendedorFilterActive = false;
            filterVendedorButton.setColorNormalResId(R.color.colorAccent);
            vendedorSelectedItems = adaptadores.StringViewUtils.setButtonTag(0, filterVendedorButton);
            vendedorFilterInverted = false;

            fechaHasta = "";
            quitarUltimoView.setVisibility(View.GONE);
        } else {
            // Partial reset of the filter type in filterTypeIndex. Key "1" is removed only when
            // none of the other three list filters is still active, so it stays while any of them
            // remains.
            switch (filterTypeIndex) {
                case 0:
                    clienteFilterActive = false;
                    filterClienteButton.setColorNormalResId(R.color.colorAccent);
                    clienteSelectedItems = adaptadores.StringViewUtils.setButtonTag(0, filterClienteButton);
                    clienteFilterInverted = false;

                    if (!empresaFilterActive && !estadoFilterActive && !vendedorFilterActive) {
                        activeFilterKeys.remove("1");
                    }
                    break;
                case 1:
                    empresaFilterActive = false;
                    filterEmpresaButton.setColorNormalResId(R.color.colorAccent);
                    empresaSelectedItems = adaptadores.StringViewUtils.setButtonTag(0, filterEmpresaButton);
                    empresaFilterInverted = false;

                    if (!clienteFilterActive && !estadoFilterActive && !vendedorFilterActive) {
                        activeFilterKeys.remove("1");
                    }
                    break;
                case 2:
                    estadoFilterActive = false;
                    filterEstadoButton.setColorNormalResId(R.color.colorAccent);
                    estadoSelectedItems = adaptadores.StringViewUtils.setButtonTag(0, filterEstadoButton);
                    estadoFilterInverted = false;

                    if (!clienteFilterActive && !empresaFilterActive && !vendedorFilterActive) {
                        activeFilterKeys.remove("1");
                    }
                    break;
                case 3:
                    vendedorFilterActive = false;
                    filterVendedorButton.setColorNormalResId(R.color.colorAccent);
                    vendedorSelectedItems = adaptadores.StringViewUtils.setButtonTag(0, filterVendedorButton);
                    vendedorFilterInverted = false;

                    if (!clienteFilterActive && !empresaFilterActive && !estadoFilterActive) {
                        activeFilterKeys.remove("1");
                    }
                    break;
            }
        }

        // Paging and every sort flag are reset, so the task falls back to "fechadesc"; the four
        // sort buttons get back their plain color and ascending icons.
        offset = 0;
        totalCount = 0;
        numeroSortActive = false;
        fechaSortActive = false;
        clienteSortActive = false;
        importeSortActive = false;
        numeroSortDescending = false;
        clienteSortDescending = false;
        fechaSortDescending = false;
        importeSortDescending = false;

        sortImporteButton.setColorNormalResId(R.color.colorAccent);
        sortAlphabeticButton.setColorNormalResId(R.color.colorAccent);
        sortNumericButton.setColorNormalResId(R.color.colorAccent);
        sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
        sortImporteButton.setImageResource(R.mipmap.sort_numeric);
        sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
        sortNumericButton.setImageResource(R.mipmap.sort_numeric);
        sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);

        new PedidosLoaderTask().execute(0);
    }

    /**
     * Replaces the adapter with one over pedidos, using the user's dispatch, dispatch-detail,
     * company and superuser settings. Also writes the plain count and hides the clear link;
     * updateFilterHeader, called right after by the task, can show it again. loadState is reset so
     * paging is allowed again.
     */
    public final void updatePedidosList() {
        pedidoAdapter = new adaptadores.OrderListAdapter(pedidos, this,
                usuario.getPermisos().isRemitir(),
                usuario.getPermisos().isDetalleremision(),
                usuario.getPermisos().codigoempresa, usuario.isSuperUser());
        recyclerView.setAdapter(pedidoAdapter);

        adaptadores.UiHelpers.appendToView(new StringBuilder().append(totalCount),
                totalCount == 1 ? " Pedido" : " Pedidos", estadoText);

        quitarFiltrosView.setVisibility(View.GONE);
        loadState = INITIAL_STATE;
    }

    /**
     * Each array element is a JSON object string whose "json" field holds a serialized
     * PedidoModel. The server fields estado, trazabilidad, color, remitir and data_remi are copied
     * onto it, with id taken from "idweb" when present, else "id". Elements whose "json" is not
     * valid are skipped. If a later field is missing after the model was built, the exception is
     * logged and the order is still added with "" for the remaining text fields and "0" for
     * remitir and data_remi.
     */
    public final ArrayList parsePedidos(JSONArray array) {
        ArrayList pedidos = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            String enable = "";
            String trazabilidad = "";
            String color = "";
            String remitir = "0";
            String dataRemi = "0";

            String id = "";
            PedidoModel pedido = null;
            try {
                JSONObject jsonObject = new JSONObject(array.getString(i));
                if (HelperApp.isValidJson(jsonObject.getString("json"))) {
                    pedido = new com.google.gson.Gson().fromJson(jsonObject.getString("json"), PedidoModel.class);

                    if (jsonObject.has("idweb")) {
                        id = jsonObject.getString("idweb");
                    } else {
                        id = jsonObject.getString("id");
                    }

                    enable = jsonObject.getString("estado");
                    trazabilidad = jsonObject.getString("trazabilidad");
                    color = jsonObject.getString("color");
                    remitir = jsonObject.has("remitir") ? jsonObject.getString("remitir") : "0";
                    dataRemi = jsonObject.has("data_remi") ? jsonObject.getString("data_remi") : "0";
                }
            } catch (JSONException e) {
                Log.i("SetPedidosOnDemand", "Error parseando JSON " + e.getMessage());
            }
            if (pedido != null) {
                pedido.setEnable(enable);
                pedido.id = id;
                pedido.setTrazabilidad(trazabilidad);
                pedido.setColor(color);
                pedido.setRemitir(remitir);
                pedido.setDataRemi(dataRemi);
                pedidos.add(pedido);
            }
        }
        return pedidos;
    }

    /**
     * Phones are held in portrait. The "usuario" extra must be present, since its permissions are
     * read right away. The list fields are set up before any view listener can fire, and a default
     * date filter of 30 days back to one day ahead is set up before the first load with code 0.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trazabilidad);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        originScreen = intent.getIntExtra("from", 0);
        usuario = (UsuarioModel) intent.getParcelableExtra("usuario");

        screenToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(screenToolbar);
        screenToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        screenToolbar.setNavigationOnClickListener(new TrazabilidadBackClickListener(this));

        clienteCodigo = "";
        fechaDesde = "";
        fechaHasta = "";
        vendedorFilterInverted = false;
        vendedorOptions = new ArrayList<>();
        vendedorSelectedItems = new ArrayList();
        vendedorBackupItems = new ArrayList();
        vendedorOriginalItems = new ArrayList();
        vendedorCodeMap = new HashMap<>();
        clienteCodeMap = new HashMap<>();
        suppressSearchClose = false;

        totalCount = 0;
        searchQuery = "";

        activeFilterKeys = new ArrayList<>();
        pedidos = new ArrayList<>();

        codigoEmpresa = usuario.getPermisos().codigoempresa;

        numeroSortDescending = false;
        fechaSortDescending = false;
        clienteSortDescending = false;
        importeSortDescending = false;
        fechaSortActive = false;
        numeroSortActive = false;
        importeSortActive = false;
        clienteSortActive = false;

        clienteFilterActive = false;
        empresaFilterActive = false;
        estadoFilterActive = false;
        clienteFilterInverted = false;
        empresaFilterInverted = false;
        estadoFilterInverted = false;
        vendedorFilterInverted = false;

        clienteSelectedCodes = new ArrayList();
        empresaSelectedNames = new ArrayList();
        estadoSelectedCodes = new ArrayList();
        vendedorSelectedCodes = new ArrayList();
        clienteOptions = new ArrayList<>();
        empresaOptions = new ArrayList<>();
        estadoOptions = new ArrayList();
        defaultClienteOptions = new ArrayList();
        defaultEstadoOptions = UiHelpers.newList();
        clienteSelectedItems = new ArrayList();
        empresaSelectedItems = new ArrayList();
        estadoSelectedItems = new ArrayList();
        clienteBackupItems = new ArrayList();
        empresaBackupItems = new ArrayList();
        estadoBackupItems = new ArrayList();
        empresaOriginalItems = new ArrayList();
        clienteOriginalItems = new ArrayList();
        filterTypeIndex = 0;
        searchMode = 0;
        bottomNavigation.setVisibility(View.GONE);

        // The descending sort buttons are hidden: each sort button toggles direction on repeated
        // taps instead.
        empresaTextView.setVisibility(View.GONE);
        floatMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        estadoText = (TextView) findViewById(R.id.estado);
        sortImporteButton = (FloatingActionButton) findViewById(R.id.sort_importe);
        sortAlphabeticButton = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        sortNumericButton = (FloatingActionButton) findViewById(R.id.sort_numeric);
        sortComprobanteButton = (FloatingActionButton) findViewById(R.id.sort_comprobante);
        clearFiltersButton = (FloatingActionButton) findViewById(R.id.filter4);
        filterFechaButton = (FloatingActionButton) findViewById(R.id.filter);
        filterClienteButton = (FloatingActionButton) findViewById(R.id.filter2);
        filterEmpresaButton = (FloatingActionButton) findViewById(R.id.filter3);
        filterEstadoButton = (FloatingActionButton) findViewById(R.id.filter5);
        filterVendedorButton = (FloatingActionButton) findViewById(R.id.filter8);
        removeLastFilterButton = (FloatingActionButton) findViewById(R.id.filter6);
        FloatingActionButton filterStockButton = (FloatingActionButton) findViewById(R.id.filter_stock);

        filterFechaButton.setLabelText("Filtrar por fecha");
        filterEmpresaButton.setLabelText("Filtrar por empresa");
        filterEstadoButton.setLabelText("Filtrar por estado");
        sortImporteButton.setLabelText("Ordenar por importe");
        sortNumericButton.setLabelText("Ordenar por número");
        sortComprobanteButton.setLabelText("Ordenar por fecha");
        filterStockButton.setVisibility(View.GONE);

        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        FloatingActionButton descButton1 = (FloatingActionButton) findViewById(R.id.sort_alphabeticDesc);
        descButton1.setLabelVisibility(View.GONE);
        FloatingActionButton descButton2 = (FloatingActionButton) findViewById(R.id.sort_numericDesc);
        descButton2.setLabelVisibility(View.GONE);

        sortImporteButton.setVisibility(View.VISIBLE);
        sortNumericButton.setVisibility(View.VISIBLE);
        sortComprobanteButton.setVisibility(View.VISIBLE);
        filterEmpresaButton.setVisibility(View.VISIBLE);
        filterEstadoButton.setVisibility(View.VISIBLE);
        removeLastFilterButton.setVisibility(View.GONE);

        // Tapping the status line opens a popup listing the active filter groups in key order: the
        // search text, each non-empty list selection, and the date range converted back to
        // dd/MM/yyyy. The input format for both dates is chosen from whether fechaDesde contains
        // ":".
        estadoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeFilterKeys.size() > 0) {
                    ArrayList filterGroups = new ArrayList();

                    for (String filterKey : activeFilterKeys) {
                        switch (filterKey) {
                            case "0":
                                ArrayList searchItems = new ArrayList();
                                adaptadores.UiHelpers.addGroup(searchItems, searchQuery, "Búsqueda", searchItems, filterGroups);
                                break;
                            case "1":
                                if (clienteSelectedItems.size() > 0) {
                                    filterGroups.add(new filters.FilterGroup("Clientes", clienteSelectedItems));
                                }
                                if (empresaSelectedItems.size() > 0) {
                                    filterGroups.add(new filters.FilterGroup("Empresas", empresaSelectedItems));
                                }
                                if (estadoSelectedItems.size() > 0) {
                                    filterGroups.add(new filters.FilterGroup("Estados", estadoSelectedItems));
                                }
                                if (vendedorSelectedItems.size() > 0) {
                                    filterGroups.add(new filters.FilterGroup("Vendedores", vendedorSelectedItems));
                                }
                                break;
                            case "2":
                                String format1 = "yyyy-MM-dd HH:mm:ss";
                                String format2 = "yyyy-MM-dd";
                                String inputFormat = fechaDesde.contains(":") ?
                                        format1 : format2;
                                String outputFormat = "dd/MM/yyyy";
                                String startDate = HelperApp.convertDate(fechaDesde, inputFormat, outputFormat);
                                String endDate = HelperApp.convertDate(fechaHasta, inputFormat, outputFormat);
                                ArrayList dateList = new ArrayList();
                                dateList.add(startDate + " - " + endDate);
                                AppUtils.addPairToList("Fecha", dateList, filterGroups);
                                break;
                        }
                    }

                    HelperApp.buildFilterPopup(Trazabilidad.this, estadoText, filterGroups).show();
                }
            }
        });
        sortImporteButton.setOnClickListener(Trazabilidad.this);
        sortNumericButton.setOnClickListener(Trazabilidad.this);
        sortComprobanteButton.setOnClickListener(Trazabilidad.this);
        filterFechaButton.setOnClickListener(Trazabilidad.this);
        filterEmpresaButton.setOnClickListener(Trazabilidad.this);
        filterEstadoButton.setOnClickListener(Trazabilidad.this);
        clearFiltersButton.setOnClickListener(Trazabilidad.this);
        removeLastFilterButton.setOnClickListener(Trazabilidad.this);

        // The click listener for the vendor filter is attached only here and only for superusers;
        // onPostExecute later shows or hides the button based on vendedorCodeMap.
        if (usuario.isSuperUser()) {
            filterVendedorButton.setVisibility(View.VISIBLE);
            filterVendedorButton.setOnClickListener(Trazabilidad.this);
        } else {
            filterVendedorButton.setVisibility(View.GONE);
            filterVendedorButton.setLabelVisibility(View.GONE);
        }

        // When tied to one client, the client identifier is read from the "cliente" extra and the
        // client filter is hidden. The client sort button gets no label or listener here.
        if (originScreen == R.layout.layout_ficha) {
            clienteCodigo = ((ClienteModel) intent.getParcelableExtra("cliente")).getIdentificador();
            filterClienteButton.setVisibility(View.GONE);
            filterClienteButton.setLabelVisibility(View.GONE);
        } else {
            filterClienteButton.setVisibility(View.VISIBLE);
            filterClienteButton.setLabelText("Filtrar por cliente");
            filterClienteButton.setOnClickListener(Trazabilidad.this);
            sortAlphabeticButton.setLabelText("Ordenar por cliente");
            sortAlphabeticButton.setVisibility(View.VISIBLE);
            sortAlphabeticButton.setOnClickListener(Trazabilidad.this);
        }

        // On open, the remove-last button mirrors the visibility of the quitarUltimo link. On
        // close, the toolbar items and back arrow return and the floating menu is hidden again, so
        // the menu is only reachable through the filter and sort toolbar actions.
        floatMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    if (quitarUltimoView.getVisibility() == View.GONE) {
                        removeLastFilterButton.setVisibility(View.GONE);
                    } else {
                        removeLastFilterButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    setMenuItemsVisible(true);
                    floatMenu.setVisibility(View.GONE);
                }

            }
        });

        quitarFiltrosView = (TextView) findViewById(R.id.quitarfiltros);
        quitarFiltrosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearingFilters is true only for the duration of this call, so clearAllFilters
                // does a full reset instead of clearing one filter type.
                clearingFilters = true;
                clearAllFilters();
                clearingFilters = false;
            }
        });
        quitarUltimoView = (TextView) findViewById(R.id.quitaultimo);
        quitarUltimoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLastFilter();
            }
        });

        // Layout manager and adapter must both be set before the paging controller is built, which
        // the checks below enforce.
        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        LinearLayoutManager layoutManager = UiHelpers.createLayoutManager(recyclerView, true, 1);
        recyclerView.setLayoutManager(layoutManager);

        if (infiniteScrollController != null) {
            infiniteScrollController.execute();
        }
        loadingMore = false;

        // Starts with an empty adapter; the first load replaces it through updatePedidosList.
        pedidoAdapter = new adaptadores.OrderListAdapter(new ArrayList(), this,
                usuario.getPermisos().isRemitir(),
                usuario.getPermisos().isDetalleremision(),
                usuario.getPermisos().codigoempresa, usuario.isSuperUser());
        recyclerView.setAdapter(pedidoAdapter);

        LoadingFooterFactory footerFactory = new LoadingFooterFactory();
        if (recyclerView.getAdapter() == null) {
            throw new IllegalStateException("Adapter needs to be set!");
        }
        if (recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
        }
        // The span count provider reads the layout manager that was just attached, so the
        // controller pages against the current layout.
        helper.SpanCountProvider spanCountProvider = new helper.SpanCountProvider(recyclerView.getLayoutManager());
        infiniteScrollController = new helper.InfiniteScrollController(recyclerView, this,
                true, footerFactory,
                spanCountProvider);

        offset = 0;
        pageSize = 20;
        fileDateStamp = HelperApp.getCurrentDate("ddMMyyyy");

        // Default range: 30 days before now to one day after now, both built from a yyyy-MM-dd
        // HH:mm:ss timestamp. Key "2" makes it count as an active filter from the first load on.
        String now = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        fechaDesde = HelperApp.addDays(-30, now);
        fechaHasta = HelperApp.addDays(1, now);
        activeFilterKeys.add("2");
        Toast.makeText(this, "Filtros Activos. Se muestran por defecto los pedidos de la última semana. Podrá quitar ese filtro y aplicar otros.", Toast.LENGTH_LONG).show();
        new PedidosLoaderTask().execute(0);
    }

    /**
     * Every button first closes the floating menu. Sort buttons restart the list from page one
     * with code 1. Filter buttons open their dialogs, and the clear buttons reset filters.
     */
    @Override
    public void onClick(View v) {
        floatMenu.close(true);
        String[] filterOptions;
        switch (v.getId()) {

            case R.id.sort_importe:
                applySortOrder(0);

                // The icon is chosen from the flag before it is flipped, and the flag is flipped
                // before the task, which reads it, is started.
                if (importeSortDescending) {
                    sortImporteButton.setImageResource(R.mipmap.sort_numeric_reverse);
                } else {
                    sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                }

                offset = 0;
                pageSize = 20;
                importeSortDescending = !importeSortDescending;
                new PedidosLoaderTask().execute(1);
                break;
            // Same pattern as importe: client order, sent as clienteasc when the flag is true and
            // clientedesc when it is false.
            case R.id.sort_alphabetic:
                applySortOrder(2);

                if (clienteSortDescending) {
                    sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                } else {
                    sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                }

                offset = 0;
                pageSize = 20;
                clienteSortDescending = !clienteSortDescending;
                new PedidosLoaderTask().execute(1);
                break;
            // Number order, sent as numeroasc or numerodesc with the same flag handling.
            case R.id.sort_numeric:
                applySortOrder(1);

                if (numeroSortDescending) {
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric_reverse);
                } else {
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                }

                offset = 0;
                pageSize = 20;
                numeroSortDescending = !numeroSortDescending;
                new PedidosLoaderTask().execute(1);
                break;
            // Date order, sent as fechaasc or fechadesc; the date sort uses the alphabetic icons.
            case R.id.sort_comprobante:
                applySortOrder(3);

                if (fechaSortDescending) {
                    sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                } else {
                    sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                }

                offset = 0;
                pageSize = 20;
                fechaSortDescending = !fechaSortDescending;
                new PedidosLoaderTask().execute(1);
                break;
            // Date presets and the custom choice are handled by TrazabilidadDateFilterListener.
            // "QUITAR FILTRO" goes to TrazabilidadResetListener. The dialog cannot be dismissed by
            // tapping outside it, only by a choice or "SALIR".
            case R.id.filter:
                filterOptions = new String[]{getString(R.string.dialog_opcion_fecha_hoy),
                        getString(R.string.dialog_opcion_fecha_semana),
                        getString(R.string.dialog_opcion_fecha_mes),
                        getString(R.string.dialog_opcion_fecha_dias),
                        getString(R.string.dialog_opcion_fecha_personalizado)};
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                        new ContextThemeWrapper(this, R.style.AppTheme));
                builder.setTitle("FILTRO DE FECHAS");
                builder.setItems(filterOptions,
                        new TrazabilidadDateFilterListener(this));
                builder.setCancelable(false);
                builder.setPositiveButton("SALIR",
                        new EmptyDialogListener());
                builder.setNeutralButton("QUITAR FILTRO", new TrazabilidadResetListener(this));

                androidx.appcompat.app.AlertDialog dialog_1 = builder.create();
                dialog_1.setOnShowListener(new NegativeButtonColorizer(dialog_1));
                dialog_1.show();
                break;
            // Each list filter first records its type in filterTypeIndex so applyFilter knows
            // which selection to update. The dialog gets a copy of the current selection, so its
            // edits do not touch the stored list until applyFilter runs.
            case R.id.filter3:
                filterTypeIndex = 1;
                dialogs.FilterListDialogFragment fragment_1 = new dialogs.FilterListDialogFragment();
                fragment_1.setup(13, "Filtros por " + "Empresas", this, empresaOptions, new ArrayList(empresaSelectedItems), empresaFilterInverted);
                fragment_1.setCancelable(false);
                fragment_1.show(getFragmentManager(), "Filtros por " + "Empresas");
                break;
            case R.id.filter2:
                filterTypeIndex = 0;
                dialogs.FilterListDialogFragment fragment_2 = new dialogs.FilterListDialogFragment();
                fragment_2.setup(13, "Filtros por " + "Clientes", this, clienteOptions, new ArrayList(clienteSelectedItems), clienteFilterInverted);
                fragment_2.setCancelable(false);
                fragment_2.show(getFragmentManager(), "Filtros por " + "Clientes");
                break;
            case R.id.filter5:
                filterTypeIndex = 2;
                dialogs.FilterListDialogFragment fragment_3 = new dialogs.FilterListDialogFragment();
                fragment_3.setup(13, "Filtros por " + "Estados", this, estadoOptions, new ArrayList(estadoSelectedItems), estadoFilterInverted);
                fragment_3.setCancelable(false);
                fragment_3.show(getFragmentManager(), "Filtros por " + "Estados");
                break;
            case R.id.filter8:
                filterTypeIndex = 3;
                dialogs.FilterListDialogFragment fragment_4 = new dialogs.FilterListDialogFragment();
                fragment_4.setup(13, "Filtros por " + "Vendedores", this, vendedorOptions, new ArrayList(vendedorSelectedItems), vendedorFilterInverted);
                fragment_4.setCancelable(false);
                fragment_4.show(getFragmentManager(), "Filtros por " + "Vendedores");
                break;
            // Full reset through clearAllFilters with clearingFilters raised only for the call.
            case R.id.filter4:
                clearingFilters = true;
                clearAllFilters();
                clearingFilters = false;
                break;
            case R.id.filter6:
                removeLastFilter();
                break;
        }
    }

    /**
     * The filter icon starts active when filters already exist. Both search views share this
     * activity as their query listener, and opening one sets searchMode so the task knows whether
     * a text or code search is running. Returning false from the close listeners lets the view
     * collapse as usual.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_trazabilidad, menu);
        filterMenuItem = menu.findItem(R.id.action_filtro);
        if (activeFilterKeys.size() > 0) filterMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        MenuItem searchItemText = menu.findItem(R.id.action_search);
        searchViewText = (SearchView) searchItemText.getActionView();
        if (searchViewText != null) {
            ImageView searchIcon = (ImageView) searchViewText.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchViewText.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 0;
                }
            });
            searchViewText.setOnQueryTextListener(Trazabilidad.this);
            searchViewText.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    if (!suppressSearchClose) {
                        clearSearch();
                    }
                    return false;
                }
            });
        }
        MenuItem searchItem = menu.findItem(R.id.action_search_code);
        searchViewCode = (SearchView) searchItem.getActionView();
        if (searchViewCode != null) {
            // The code search view takes only digits, and opening it sends codigo=1 with non-exact
            // searches.
            searchViewCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageView searchIcon = (ImageView) searchViewCode.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchViewCode.setOnSearchClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchMode = 1;
                }
            });
            searchViewCode.setOnQueryTextListener(Trazabilidad.this);
            searchViewCode.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    if (!suppressSearchClose) {
                        clearSearch();
                    }
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Filter and sort each open the floating menu with only their own buttons visible, hiding the
     * toolbar actions until the menu closes. Sync reloads page one with code 0. The summary opens
     * HtmlDetalle with the query of the last load.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_filtro:
                setMenuItemsVisible(false);
                floatMenu.setVisibility(View.VISIBLE);
                floatMenu.open(true);

                sortAlphabeticButton.setVisibility(View.GONE);
                sortAlphabeticButton.setLabelVisibility(View.GONE);
                sortComprobanteButton.setVisibility(View.GONE);
                sortComprobanteButton.setLabelVisibility(View.GONE);
                sortImporteButton.setVisibility(View.GONE);
                sortImporteButton.setLabelVisibility(View.GONE);
                sortNumericButton.setVisibility(View.GONE);
                sortNumericButton.setLabelVisibility(View.GONE);

                if (originScreen != R.layout.layout_ficha) {
                    filterClienteButton.setVisibility(View.VISIBLE);
                    filterClienteButton.setLabelVisibility(View.VISIBLE);
                }
                filterEmpresaButton.setVisibility(View.VISIBLE);
                filterEmpresaButton.setLabelVisibility(View.VISIBLE);

                filterEstadoButton.setVisibility(View.VISIBLE);
                filterEstadoButton.setLabelVisibility(View.VISIBLE);

                filterFechaButton.setVisibility(View.VISIBLE);
                filterFechaButton.setLabelVisibility(View.VISIBLE);

                clearFiltersButton.setVisibility(View.VISIBLE);
                clearFiltersButton.setLabelVisibility(View.VISIBLE);

                removeLastFilterButton.setVisibility(View.VISIBLE);
                removeLastFilterButton.setLabelVisibility(View.VISIBLE);

                // The vendor filter shows only for superusers once the server has returned vendor
                // options.
                if (vendedorOptions.size() > 0 && usuario.isSuperUser()) {
                    filterVendedorButton.setVisibility(View.VISIBLE);
                    filterVendedorButton.setLabelVisibility(View.VISIBLE);
                } else {
                    filterVendedorButton.setVisibility(View.GONE);
                    filterVendedorButton.setLabelVisibility(View.GONE);
                }
                break;
            case R.id.action_sort:
                setMenuItemsVisible(false);
                floatMenu.setVisibility(View.VISIBLE);
                floatMenu.open(true);

                sortAlphabeticButton.setVisibility(View.VISIBLE);
                sortAlphabeticButton.setLabelVisibility(View.VISIBLE);
                sortComprobanteButton.setVisibility(View.VISIBLE);
                sortComprobanteButton.setLabelVisibility(View.VISIBLE);
                sortImporteButton.setVisibility(View.VISIBLE);
                sortImporteButton.setLabelVisibility(View.VISIBLE);
                sortNumericButton.setVisibility(View.VISIBLE);
                sortNumericButton.setLabelVisibility(View.VISIBLE);

                filterClienteButton.setVisibility(View.GONE);
                filterClienteButton.setLabelVisibility(View.GONE);
                filterEmpresaButton.setVisibility(View.GONE);
                filterEmpresaButton.setLabelVisibility(View.GONE);
                filterEstadoButton.setVisibility(View.GONE);
                filterEstadoButton.setLabelVisibility(View.GONE);
                filterFechaButton.setVisibility(View.GONE);
                filterFechaButton.setLabelVisibility(View.GONE);
                filterVendedorButton.setVisibility(View.GONE);
                filterVendedorButton.setLabelVisibility(View.GONE);
                clearFiltersButton.setVisibility(View.GONE);
                clearFiltersButton.setLabelVisibility(View.GONE);
                removeLastFilterButton.setVisibility(View.GONE);
                removeLastFilterButton.setLabelVisibility(View.GONE);
                break;
            // Manual refresh needs a connection; it keeps filters and sort but restarts from the
            // first page.
            case R.id.action_sinc:
                if (HelperApp.isOnline(Trazabilidad.this, true)) {
                    offset = 0;
                    pageSize = 20;
                    new PedidosLoaderTask().execute(0);
                } else {
                    Toast.makeText(this, this.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_trazabilidad_resumen:
                Intent intent = new Intent(this, HtmlDetalle.class);
                intent.putExtra("id", "");
                intent.putExtra("filename", "Resumen_trazabilidad_" + fileDateStamp + ".pdf");
                intent.putExtra("endpoint", "consultar/trazabilidad/resumen");
                intent.putExtra("titulo", "Trazabilidad");
                intent.putExtra("params", queryParams);
                intent.putExtra("filtros", estadoText.getText().toString().contains("Filtros"));
                intent.putExtra("usuario", usuario);
                startActivity(intent);

                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * The receiver is registered in onResume and unregistered here, so broadcast dialogs appear
     * only while the screen is in front.
     */
    @Override
    public final void onPause() {
        super.onPause();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("Pedidos pendientes"));
    }

    /**
     * Does nothing for an empty query. Otherwise it adds key "0" once, restarts paging and
     * totalCount, and reloads with code 1.
     */
    public final void runSearch() {
        if (!searchQuery.equals("")) {
            if (!activeFilterKeys.contains("0")) {
                activeFilterKeys.add("0");
            }
            offset = 0;
            pageSize = 20;
            totalCount = 0;
            new PedidosLoaderTask().execute(1);
            suppressSearchClose = false;
        }
    }

    /**
     * Loads one page of orders. The single parameter is the operation code: 0 replaces the list
     * and reports an empty result in a dialog, 1 replaces it silently, and -1 appends a page.
     * doInBackground returns [code, orders] so onPostExecute can branch on it.
     */
    public final class PedidosLoaderTask extends AsyncTask<Integer, Void, List<?>> {
        public dialogs.ProgressWaitDialog progressDialog;
        private int requestOffset;
        private int nextOffset;

        @Override
        public final void onPreExecute() {
            // The start offset is copied before the background work so later changes to the field
            // do not alter this request. nextOffset starts equal to it, so offset stays put unless
            // a page of rows arrives.
            requestOffset = offset;
            nextOffset = offset;
            progressDialog = new dialogs.ProgressWaitDialog(Trazabilidad.this,
                    Trazabilidad.this.getString(R.string.obteniendo_informacion), true);
            // Cancelling the wait dialog cancels the task, so onPostExecute does not run and
            // offset stays unchanged. loadingMore is cleared so a next-page load can be requested
            // again.
            progressDialog.cancelCallback = new dialogs.DialogCancelListener() {

                @Override
                public void onCancel() {
                    cancel(true);
                    loadingMore = false;
                }
            };
            progressDialog.show();
        }

        @Override
        public final List<?> doInBackground(Integer... params) {
            List results = new ArrayList();

            results.add(params[0]);

            // A -1 load keeps the existing vendor options and adds to them; other loads rebuild
            // them.
            boolean loadMoreOperation = (params[0] == -1);
            ArrayList pedidos = new ArrayList();

            // Same SERVER lookup as the order actions; an empty base is used when the row is
            // missing, "ocupado" if the query throws.
            String server;
            Context context = getApplicationContext();
            try {
                helper.AppDatabase database = helper.AppDatabase.getInstance(context);
                Cursor cursor = database.getAppMaster("SERVER");
                if ((cursor != null) && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    server = cursor.getString(3);
                } else {
                    server = "";
                }
                if (cursor != null) cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                server = "ocupado";
            }
            // Starts the query with authorization, user id, inicio, desdereg=requestOffset,
            // hastareg=pageSize and empresasel=codigoEmpresa, ending in an empty &empresa= that
            // the company filter below fills by text replacement. "&empresasel=" does not contain
            // "&empresa=", so only that last parameter is replaced.
            queryParams = adaptadores.StringViewUtils.appendBoth(adaptadores.StringViewUtils.buildTriple("?authorization=",
                    HelperApp.getAuthorization(getApplicationContext()), "&idusuario=").append(usuario.getIdUsuario())
                    .append("&inicio=").append(activeFilterKeys.size() == 0 ? 1 : 0).append("&desdereg=")
                    .append(requestOffset).append("&hastareg=").append(pageSize).append("&empresasel="),
                    codigoEmpresa, "&empresa=");

            if (originScreen == R.layout.layout_ficha) {
                queryParams = queryParams + "&cliente=" + clienteCodigo;
            }

            // Both dates must be set. Values holding a time have everything from the first space
            // on dropped by appendSubstringBefore, so the server receives the date part only.
            if (!fechaDesde.equals("") && !fechaHasta.equals("")) {
                if (fechaDesde.contains(" ")) {
                    StringBuilder builder = new StringBuilder().append(queryParams).append("&desde=");
                    queryParams = AppUtils.appendSubstringBefore(fechaDesde, " ", 0, builder);
                } else {
                    queryParams = queryParams + "&desde=" + fechaDesde;
                }
                if (fechaHasta.contains(" ")) {
                    StringBuilder builder = new StringBuilder().append(queryParams).append("&hasta=");
                    queryParams = AppUtils.appendSubstringBefore(fechaHasta, " ", 0, builder);
                } else {
                    queryParams = queryParams + "&hasta=" + fechaHasta;
                }
            }

            // Defaults to newest date first. applySortOrder keeps a single Active flag, so at most
            // one branch applies; if several were set, the last checked would win.
            String sortOrder = "fechadesc";
            if (clienteSortActive) {
                sortOrder = clienteSortDescending ? "clienteasc" : "clientedesc";
            }
            if (fechaSortActive) {
                sortOrder = fechaSortDescending ? "fechaasc" : "fechadesc";
            }
            if (numeroSortActive) {
                sortOrder = numeroSortDescending ? "numeroasc" : "numerodesc";
            }
            if (importeSortActive) {
                sortOrder = importeSortDescending ? "importeasc" : "importedesc";
            }
            queryParams = adaptadores.UiHelpers.appendThree(new StringBuilder(), queryParams, "&orden=", sortOrder);

            // "%26" is the percent-encoded "&"; filter values have their "&" replaced by it so an
            // ampersand inside a value cannot split the query string.
            String encodedQuote = "%26";

            for (String filterKey : activeFilterKeys) {
                switch (filterKey) {
                    case "0":

                        // Exact search comes from the "switch" boolean in the "Busqueda"
                        // preferences. Non-exact searches also send the current searchMode.
                        boolean exactSearch = getSharedPreferences("Busqueda", Context.MODE_PRIVATE).getBoolean("switch", false);

                        // el texto se entrecomilla sólo para la petición, sin alterar la búsqueda guardada
                        String quotedQuery = searchQuery;
                        boolean containsMixedQuotes = quotedQuery.contains("'");
                        boolean containsDoubleQuotes = quotedQuery.contains("\"");
                        // Examples: a'b"c has its double quote turned into a single quote and is
                        // sent as "a'b'c"; ab's becomes "ab's"; ab and a"b are wrapped in single
                        // quotes as 'ab' and 'a"b'.
                        if (containsMixedQuotes && containsDoubleQuotes) {
                            quotedQuery = quotedQuery.replaceAll("\"", "'");
                        }
                        if (containsMixedQuotes) {
                            quotedQuery = adaptadores.StringViewUtils.appendBoth(new StringBuilder("\""), quotedQuery, "\"");
                        } else {
                            quotedQuery = adaptadores.StringViewUtils.appendBoth(new StringBuilder("'"), quotedQuery, "'");
                        }

                        queryParams = new StringBuilder().append(queryParams).append("&buscar=").append(quotedQuery.replaceAll("&", encodedQuote)).append(exactSearch ? "&exacta=1" : "&exacta=0&codigo=" + searchMode).toString();
                        break;
                    case "1":
                        // Each selected code is wrapped in single quotes followed by a comma, the
                        // joined text is passed through UiHelpers.trimEnd, and the result goes
                        // into &cliente= with "&" encoded.
                        if (clienteFilterActive && clienteSelectedCodes.size() > 0) {
                            String clientCodes = "";
                            for (String code : (ArrayList<String>) clienteSelectedCodes) {
                                clientCodes = adaptadores.StringViewUtils.appendBoth(adaptadores.StringViewUtils.newBuilderPair(clientCodes, "'"), code, "',");
                            }
                            String formattedClientCodes = UiHelpers.trimEnd(clientCodes, 1, 0);
                            queryParams = UiHelpers.appendReplacing(new StringBuilder().append(queryParams), "&cliente=", formattedClientCodes, "&", encodedQuote);
                        }
                        // Company names replace the empty &empresa= parameter added at the start
                        // of the query instead of adding a new one.
                        if (empresaFilterActive && empresaSelectedNames.size() > 0) {
                            String empresaNames = "";
                            for (String name : (ArrayList<String>) empresaSelectedNames) {
                                empresaNames = adaptadores.StringViewUtils.appendBoth(adaptadores.StringViewUtils.newBuilderPair(empresaNames, "'"), name, "',");
                            }
                            String formattedEmpresaNames = UiHelpers.trimEnd(empresaNames, 1, 0);
                            queryParams = queryParams.replace("&empresa=", "&empresa=" + formattedEmpresaNames.replaceAll("&", encodedQuote));
                        }
                        if (estadoFilterActive && estadoSelectedCodes.size() > 0) {
                            String estadoCodes = "";
                            for (String code : estadoSelectedCodes) {
                                estadoCodes = adaptadores.StringViewUtils.appendBoth(adaptadores.StringViewUtils.newBuilderPair(estadoCodes, "'"), code, "',");
                            }
                            String formattedEstadoCodes = UiHelpers.trimEnd(estadoCodes, 1, 0);
                            queryParams = UiHelpers.appendReplacing(new StringBuilder().append(queryParams), "&trazabilidad=", formattedEstadoCodes, "&", encodedQuote);
                        }
                        if (vendedorFilterActive && vendedorSelectedCodes.size() > 0) {
                            String vendedorCodes = "";
                            for (String code : (ArrayList<String>) vendedorSelectedCodes) {
                                vendedorCodes = adaptadores.StringViewUtils.appendBoth(adaptadores.StringViewUtils.newBuilderPair(vendedorCodes, "'"), code, "',");
                            }
                            String formattedVendedorCodes = UiHelpers.trimEnd(vendedorCodes, 1, 0);
                            queryParams = UiHelpers.appendReplacing(new StringBuilder().append(queryParams), "&vendedor=", formattedVendedorCodes, "&", encodedQuote);
                        }
                        break;
                }
            }

            // The endpoint is server + /apph/consultar/trazabilidad with every parameter in the
            // URL, sent with POST. An empty response leaves the result list empty and totalCount
            // and the options unchanged.
            String url = adaptadores.StringViewUtils.newBuilderPair(server, "/apph/consultar/trazabilidad").append(queryParams).toString();
            String responseCryp = HelperApp.readResponse(HelperApp.setMethod(
                    HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url)), "POST"));
            if (!responseCryp.isEmpty()) {
                try {
                    JSONObject root = new JSONObject(responseCryp);
                    JSONArray pedidosArray = root.getJSONArray("pedidos");
                    JSONArray clientesArray = root.getJSONArray("cliente");
                    JSONArray estadosArray = root.getJSONArray("estados");
                    JSONArray vendedoresArray = root.getJSONArray("vendedores");

                    // On a first-page load with no clients the default client list is used;
                    // otherwise the client map and options are rebuilt from the "cliente" array.
                    if (requestOffset == 0 && clientesArray.length() == 0) {
                        clienteOptions = new ArrayList(defaultClienteOptions);
                    } else {
                        Object[] result = HelperApp.parseCodeMap(clientesArray, "codigo", clienteCodeMap, new ArrayList());
                        clienteCodeMap = (HashMap) result[0];
                        clienteOptions = (List) result[1];
                    }

                    // Company options are reset on each load from nombresEmpresas, replacing the
                    // list applyFilter assigned. States fall back to the default list when the
                    // server sends none.
                    boolean shouldAppend = loadMoreOperation;
                    empresaOptions = nombresEmpresas;
                    estadoOptions = estadosArray.length() == 0 ? new ArrayList(defaultEstadoOptions) : HelperApp.parseEstados(estadosArray);

                    if (vendedoresArray.length() > 0) {
                        Object[] result = HelperApp.parseCodeMap(vendedoresArray, "codigo", vendedorCodeMap, shouldAppend ? vendedorOptions : new ArrayList());
                        vendedorCodeMap = (HashMap) result[0];
                        vendedorOptions = (List) result[1];
                    }

                    // totalCount comes from "cantidad" on every successful parse, including
                    // appended pages.
                    totalCount = root.getInt("cantidad");

                    // Offset advances only when rows arrive: with offset 0 and pageSize 20, a page
                    // of rows moves the next request to 20, while an empty page keeps it at 0.
                    if (pedidosArray.length() > 0) {
                        pedidos = parsePedidos(pedidosArray);
                        nextOffset = requestOffset + pageSize;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            results.add(pedidos);
            return results;
        }

        /**
         * Skips all UI work when the activity has been destroyed. Otherwise it stores the next
         * offset, sets the vendor button's visibility from whether vendor codes are known, and
         * then branches on the operation code.
         */
        @Override
        public final void onPostExecute(List<?> result) {
            if (!isDestroyed()) {
                offset = nextOffset;
                if (vendedorCodeMap.size() == 0) {
                    filterVendedorButton.setVisibility(View.GONE);
                    filterVendedorButton.setLabelVisibility(View.GONE);
                } else {
                    filterVendedorButton.setVisibility(View.VISIBLE);
                    filterVendedorButton.setLabelVisibility(View.VISIBLE);
                }
                int operationType = (int) result.get(0);

                switch (operationType) {
                    // Full load: the list and its copy are replaced and the header rebuilt. With
                    // no orders a non-cancelable warning appears whose button goes to
                    // TraceabilityFinishListener.
                    case 0:
                        pedidos = (List) result.get(1);
                        allPedidos = new ArrayList(pedidos);
                        updatePedidosList();
                        updateFilterHeader();
                        if (pedidos.size() > 0) {
                            break;
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Trazabilidad.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                        dialog.setCustomTitle(HelperApp.createDialogTitle(Trazabilidad.this, getString(R.string.dialog_pago_tit), false, false));
                        dialog.setIcon(R.mipmap.ic_warning_black_24dp);
                        dialog.setMessage("No existen pedidos para mostrar");
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("De acuerdo", new TraceabilityFinishListener(Trazabilidad.this));
                        dialog.create().show();
                        break;
                    // Next page: the new orders are added to the adapter's items and only that
                    // range is announced, so existing rows stay in place. With 20 rows shown and
                    // 20 new ones, rows 20 to 39 are inserted.
                    case -1:
                        List pedidosNuevos = (List) result.get(1);
                        adaptadores.OrderListAdapter adapter = pedidoAdapter;
                        int startIndex = adapter.items.size();
                        adapter.items.addAll(pedidosNuevos);
                        adapter.notifyItemRangeInserted(startIndex, pedidosNuevos.size());

                        updateFilterHeader();
                        pedidos.addAll(pedidosNuevos);
                        allPedidos.addAll(pedidosNuevos);
                        loadingMore = false;
                        break;
                    // Same as code 0 but without the empty-result dialog; filter, sort and search
                    // changes use this code.
                    case 1:
                        pedidos = (List) result.get(1);
                        allPedidos = new ArrayList(pedidos);
                        updatePedidosList();
                        updateFilterHeader();
                        break;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Looks at the key returned by UiHelpers.getFromEnd(activeFilterKeys, 1). For "0" and "2" it
     * drops that key and reloads. For "1" it restores the single-step backup of the filter type in
     * filterTypeIndex. With no keys at all, it does a full clear.
     */
    public final void removeLastFilter() {
        // Paging and count restart before any branch, so each reload below begins at the first
        // page.
        offset = 0;
        totalCount = 0;

        if (activeFilterKeys.size() > 0) {
            removingLastFilter = true;
            String lastFilterKey = (String) UiHelpers.getFromEnd(activeFilterKeys, 1);

            switch (lastFilterKey) {
                case "0":
                    activeFilterKeys.remove("0");
                    updateFilterHeader();
                    searchQuery = "";
                    offset = 0;
                    totalCount = 0;
                    new PedidosLoaderTask().execute(1);
                    break;
                case "1":
                    // The one-step backup taken by applyFilter is restored for the last opened
                    // filter type and the list reloads. Example: applying clients {A} and then {A,
                    // B} leaves {A} in the backup, so removing returns to {A}. With an empty
                    // backup, clearAllFilters clears just that type and reloads by itself.
                    switch (filterTypeIndex) {
                        case 0:
                            clienteSelectedItems = new ArrayList(clienteBackupItems);
                            clienteSelectedCodes = new ArrayList(clienteOriginalItems);
                            if (clienteBackupItems.size() == 0) {
                                clearAllFilters();
                                clienteFilterActive = false;
                                break;
                            }
                            offset = 0;
                            totalCount = 0;
                            new PedidosLoaderTask().execute(1);
                            break;
                        case 1:
                            empresaSelectedItems = new ArrayList(empresaBackupItems);
                            empresaSelectedNames = new ArrayList(empresaOriginalItems);
                            if (empresaBackupItems.size() == 0) {
                                clearAllFilters();
                                empresaFilterActive = false;
                                break;
                            }
                            offset = 0;
                            totalCount = 0;
                            new PedidosLoaderTask().execute(1);
                            break;
                        case 2:
                            // State labels are also the state codes, so the same backup restores
                            // both lists.
                            estadoSelectedItems = new ArrayList(estadoBackupItems);
                            estadoSelectedCodes = new ArrayList(estadoBackupItems);
                            if (estadoBackupItems.size() == 0) {
                                clearAllFilters();
                                estadoFilterActive = false;
                                break;
                            }
                            offset = 0;
                            totalCount = 0;
                            new PedidosLoaderTask().execute(1);
                            break;
                        case 3:
                            vendedorSelectedItems = new ArrayList(vendedorBackupItems);
                            vendedorSelectedCodes = new ArrayList(vendedorOriginalItems);
                            if (vendedorBackupItems.size() == 0) {
                                clearAllFilters();
                                vendedorFilterActive = false;
                                break;
                            }
                            offset = 0;
                            totalCount = 0;
                            new PedidosLoaderTask().execute(1);
                            break;
                    }
                    break;
                // Clears the date range entirely, so the next load carries no desde or hasta.
                case "2":
                    activeFilterKeys.remove("2");
                    fechaHasta = "";
                    fechaDesde = "";
                    offset = 0;
                    totalCount = 0;
                    new PedidosLoaderTask().execute(1);
                    break;
            }
        } else {
            clearingFilters = true;
            clearAllFilters();
            clearingFilters = false;
        }
    }

    /**
     * Called when either search view closes. Drops key "0", empties the query and reloads page one
     * with code 1.
     */
    public final void clearSearch() {
        activeFilterKeys.remove("0");
        offset = 0;
        totalCount = 0;
        searchQuery = "";
        new PedidosLoaderTask().execute(1);
    }

    /**
     * Adds key "1" once, then clears every type's backup so only the type applied now can be
     * undone. The current selection is saved as backup before it is replaced. Chosen labels become
     * query values through the code maps for clients and vendors, through nombreByCodigoEmpresa
     * for companies, and as-is for states. The list then reloads from page one with code 1.
     */
    @Override
    public final void applyFilter(List<String> selectedItems, boolean isAscending) {
        if (!activeFilterKeys.contains("1")) {
            activeFilterKeys.add("1");
        }
        clienteBackupItems.clear();
        empresaBackupItems.clear();
        estadoBackupItems.clear();
        vendedorBackupItems.clear();
        clienteOriginalItems.clear();
        empresaOriginalItems.clear();
        vendedorOriginalItems.clear();

        switch (filterTypeIndex) {
            case 0:
                clienteBackupItems = new ArrayList(clienteSelectedItems);
                clienteOriginalItems = new ArrayList(clienteSelectedCodes);
                clienteFilterActive = true;
                filterClienteButton.setColorNormalResId(R.color.colorPrimary);

                clienteSelectedItems = UiHelpers.tagButton(1, filterClienteButton, selectedItems);
                clienteFilterInverted = isAscending;
                clienteSelectedCodes = HelperApp.getKeysForValues(selectedItems, clienteCodeMap);
                break;
            case 1:
                empresaBackupItems = new ArrayList(empresaSelectedItems);
                empresaOriginalItems = new ArrayList(empresaSelectedNames);
                empresaFilterActive = true;
                filterEmpresaButton.setColorNormalResId(R.color.colorPrimary);

                empresaSelectedItems = UiHelpers.tagButton(1, filterEmpresaButton, selectedItems);
                empresaFilterInverted = isAscending;
                ArrayList translatedNames = new ArrayList();
                for (String item : selectedItems) {
                    translatedNames.add(HelperApp.getKeyForValue(item, nombreByCodigoEmpresa));
                }
                empresaSelectedNames = translatedNames;
                // The company dialog's options are replaced by the current selection until the
                // next load resets them from nombresEmpresas.
                empresaOptions = selectedItems;
                break;
            case 2:
                estadoBackupItems = new ArrayList(estadoSelectedItems);
                estadoFilterActive = true;
                filterEstadoButton.setColorNormalResId(R.color.colorPrimary);

                estadoSelectedItems = UiHelpers.tagButton(1, filterEstadoButton, selectedItems);
                estadoFilterInverted = isAscending;
                estadoSelectedCodes = selectedItems;
                break;
            case 3:
                vendedorBackupItems = new ArrayList(vendedorSelectedItems);
                vendedorOriginalItems = new ArrayList(vendedorSelectedCodes);
                vendedorFilterActive = true;
                filterVendedorButton.setColorNormalResId(R.color.colorPrimary);

                vendedorSelectedItems = UiHelpers.tagButton(1, filterVendedorButton, selectedItems);
                vendedorFilterInverted = isAscending;
                vendedorSelectedCodes = HelperApp.getKeysForValues(selectedItems, vendedorCodeMap);
                break;
        }
        offset = 0;
        totalCount = 0;
        new PedidosLoaderTask().execute(1);
    }

    /**
     * Marks one sort type active (0 importe, 1 number, 2 client, 3 date) and highlights its
     * button. The other buttons get their plain color and ascending icons. The caller then picks
     * the active button's icon and flips its direction flag.
     */
    public final void applySortOrder(int sortType) {
        switch (sortType) {
            case 0:
                importeSortActive = true;
                numeroSortActive = false;
                clienteSortActive = false;
                fechaSortActive = false;
                sortImporteButton.setColorNormalResId(R.color.colorPrimary);
                sortNumericButton.setColorNormalResId(R.color.colorAccent);
                sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                sortAlphabeticButton.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
                sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                break;
            case 1:
                importeSortActive = false;
                numeroSortActive = true;
                clienteSortActive = false;
                fechaSortActive = false;
                sortNumericButton.setColorNormalResId(R.color.colorPrimary);
                sortImporteButton.setColorNormalResId(R.color.colorAccent);
                sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                sortAlphabeticButton.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
                sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                break;
            case 2:
                importeSortActive = false;
                numeroSortActive = false;
                clienteSortActive = true;
                fechaSortActive = false;
                sortAlphabeticButton.setColorNormalResId(R.color.colorPrimary);
                sortNumericButton.setColorNormalResId(R.color.colorAccent);
                sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                sortImporteButton.setColorNormalResId(R.color.colorAccent);
                sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
                sortComprobanteButton.setImageResource(R.mipmap.sort_alphabetic);
                break;
            case 3:
                importeSortActive = false;
                numeroSortActive = false;
                clienteSortActive = false;
                fechaSortActive = true;
                sortComprobanteButton.setColorNormalResId(R.color.colorPrimary);
                sortImporteButton.setColorNormalResId(R.color.colorAccent);
                sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                sortNumericButton.setColorNormalResId(R.color.colorAccent);
                sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                sortAlphabeticButton.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                break;
        }
    }

    /**
     * The filter icon is set only once onCreateOptionsMenu has run (a first page may arrive
     * before the menu; the menu then sets it). The suffix "
     * | Filtros Activos" is what the detail and summary screens look for when they test the text
     * for "Filtros".
     */
    public final void updateFilterHeader() {
        // With any active key the count gets the " | Filtros Activos" suffix and the menu and
        // toolbar icons show the active color; with none, the plain count and icons return.
        if (activeFilterKeys.size() > 0) {
            floatMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            adaptadores.StringViewUtils.appendToView(new StringBuilder().append(totalCount),
                    totalCount != 1 ? " Pedidos" : " Pedido", " | Filtros Activos", estadoText);

            quitarFiltrosView.setVisibility(View.VISIBLE);
            if (filterMenuItem != null) filterMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));

        } else {
            floatMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            adaptadores.StringViewUtils.appendToView(new StringBuilder().append(totalCount),
                    totalCount != 1 ? " Pedidos" : " Pedido", "", estadoText);

            quitarFiltrosView.setVisibility(View.GONE);
            if (filterMenuItem != null) filterMenuItem.setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }
        // The "remove last" link shows only when the clear link is visible and the header is not
        // being refreshed right after a removal.
        if (removingLastFilter || quitarFiltrosView.getVisibility() == View.GONE) {
            quitarUltimoView.setVisibility(View.GONE);
        } else {
            quitarUltimoView.setVisibility(View.VISIBLE);
        }
        removingLastFilter = false;
        HelperApp.styleStatusText(Trazabilidad.this, estadoText);
    }

    /**
     * True once the adapter holds at least totalCount items; with 45 matches and 40 rows loaded it
     * returns false, with 45 loaded it returns true.
     */
    @Override
    public final boolean isSelectionActive() {
        return totalCount <= pedidoAdapter.getItemCount();
    }

    /**
     * Hides or shows all six toolbar actions and the back arrow together while the floating menu
     * is open. Any exception, such as the menu not created yet, is logged and ignored.
     */
    public final void setMenuItemsVisible(boolean visible) {
        try {
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
            optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.action_sort).setVisible(visible);
            optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            optionsMenu.findItem(R.id.action_trazabilidad_resumen).setVisible(visible);

            if (visible) {
                screenToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                screenToolbar.setNavigationIcon(null);
            }
        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Holder for the paging footer row; it needs no binding.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Creates the paging footer from loading_more_recyclerview and keeps its progress layout in
     * loadingFooter so isMultiSelect can show or hide it. Binding does nothing because the footer
     * has no data.
     */
    public final class LoadingFooterFactory implements paging.LoadMoreAdapterFactory {

        @Override
        public final void onBindViewHolder() {

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View footerView = adaptadores.UiHelpers.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            LinearLayout indicator = (LinearLayout) footerView.findViewById(R.id.circularprogressli);
            loadingFooter = indicator;
            return new LoadingViewHolder(footerView);
        }
    }

}
