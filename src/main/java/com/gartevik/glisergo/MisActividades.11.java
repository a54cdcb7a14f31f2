/*
 * Loads the user's activity list one page at a time from a server endpoint and feeds it to a
 * RecyclerView, with the filter and sort options the server returns. A screen action starts
 * LoadActividadesTask. onPreExecute shows a cancelable loading dialog, and doInBackground builds a
 * query string from the activity's shared search, date, sort and filter fields. It POSTs the
 * query, parses the JSON reply into option maps and activity items, and advances the paging
 * offset. onPostExecute then appends the page to the adapter and the two activity lists, and shows
 * or hides each filter FAB from filterAvailability. The task reads and writes many public fields
 * of the enclosing activity, so those fields must be set before the task starts.
 */
package com.gartevik.glisergo;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import adaptadores.ActivityListAdapter;
import adaptadores.AdapterUtils;
import adaptadores.UiUtils;
import com.github.clans.fab.FloatingActionButton;
import dialogs.ActivityApiDialog;
import dialogs.ClienteDialog;
import dialogs.ClienteJsonDialog;
import dialogs.ComodatoOptionsDialog;
import dialogs.DateFilterDialog;
import dialogs.DevolucionesDialogFragment;
import dialogs.ExpenseOptionDialog;
import dialogs.FilterDialog2;
import dialogs.LoadingDialog;
import dialogs.LoadingDialogListener;
import dialogs.MotivoNoCompraDialogFragment;
import dialogs.OptionsDialog;
import dialogs.OptionsDialog2;
import dialogs.OrderOptionsDialog;
import dialogs.PickingOptionsDialog;
import dialogs.RemisionesDialog;
import dialogs.RemitoEntregaDialog;
import dialogs.TareaOptionsDialogFragment;
import dialogs.WanderClienteDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import loadmore.LoadMoreAdapterFactory;
import modelos.ClienteModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisActividades extends BaseActivity
        implements ActionHandler.ActionCallbacks,
        SearchView.OnQueryTextListener,
        FilterDialog2.FilterListener,
        OrderOptionsDialog.OrderSelectionListener,
        OptionsDialog.ReciboListener,
        ExpenseOptionDialog.OnExpenseSelectedListener,
        TareaOptionsDialogFragment.TareaOptionsListener,
        MotivoNoCompraDialogFragment.MotivoNoCompraListener,
        DevolucionesDialogFragment.DevolucionesListener,
        ActivityApiDialog.ActivityApiSelectionListener,
        OptionsDialog2.SurveyListener,
        ComodatoOptionsDialog.ComodatoListener,
        ClienteDialog.ClienteDialogListener,
        ClienteJsonDialog.ClienteJsonDialogListener,
        WanderClienteDialog.WanderClienteDialogListener,
        View.OnClickListener,
        RemitoEntregaDialog.RemitoEntregaDialogListener,
        RemisionesDialog.RemisionesDialogListener,
        ActivityListAdapter.ItemSelectListener,
        PickingOptionsDialog.OnPickingSelectedListener,
        DateFilterDialog.FilterListener {
    public static ArrayList actividadesCache;
    /**
     * Sent as the "&codigo=" parameter with a text search, but only when exact matching is off in
     * the "Busqueda" preferences.
     */
    public int searchCode;
    /**
     * Text sent as "&buscar=" when activeFilters holds "0"; doInBackground picks its quote
     * character from what the text contains.
     */
    public String searchText;
    /**
     * Each filterBy flag only adds its parameter when the matching selected list is also non-empty
     * and activeFilters holds "1".
     */
    public boolean filterByCliente;
    public FloatingActionButton firstActionFab;
    public boolean filterByEmpresa;
    public FloatingActionButton secondActionFab;
    public boolean filterByEstado;
    public boolean filterByIdentificador;
    public FloatingActionButton clienteFilterFab;
    public boolean filterByOperacion;
    public FloatingActionButton extraFab;
    public FloatingActionButton empresaFilterFab;
    public FloatingActionButton estadoFilterFab;
    public FloatingActionButton identificadorFilterFab;
    /**
     * Raw values joined into a quoted, comma-separated query parameter by the "1" filter branch;
     * they are cast to ArrayList<String>, so entries must be strings.
     */
    public ArrayList selectedClientes;
    public FloatingActionButton operacionFilterFab;
    public ArrayList selectedEmpresas;
    public ArrayList selectedEstados;
    public ArrayList selectedIdentificadores;
    public Menu menu;
    public ArrayList selectedOperaciones;
    /**
     * When set, its code is appended as "&cliente=". The ficha layout appends it a second time and
     * then needs it non-null.
     */
    public ClienteModel selectedClient;
    /**
     * Code-to-label maps. The task passes the current map to HelperApp.parseCodeMap and stores the
     * map it returns, keyed by code strings.
     */
    public HashMap<String, String> clienteMap;
    /**
     * Non-zero code whose label is looked up in operacionMap after each load to preselect the
     * operacion filter.
     */
    public int selectedOperacionCode;
    /**
     * Compared with R.layout.layout_ficha; that layout forces a "&cliente=" parameter from
     * selectedClient.
     */
    public int currentLayout;
    public HashMap<String, String> identificadorMap;
    public HashMap<String, String> empresaMap;
    public HashMap<String, String> operacionMap;
    public HashMap<String, String> estadoMap;
    /**
     * When non-null, sent as "&idremito=".
     */
    public String remitoId;
    public ActivityListAdapter adapter;
    /**
     * Direction flags read only when the matching sortBy flag is set.
     */
    public boolean numeroAscending;
    /** One entry per filter FAB (cliente, empresa, estado, identificador, operacion): 1 = available. */
    public Integer[] filterAvailability;
    public ArrayList allActivities;
    public boolean fechaAscending;
    public ArrayList displayedActivities;
    public boolean clienteAscending;
    public boolean importeAscending;
    /**
     * Sort keys in ascending precedence: importe overrides numero, numero overrides fecha, fecha
     * overrides cliente, and with none set the order is "fechadesc".
     */
    public boolean sortByFecha;
    public boolean sortByNumero;
    public boolean sortByImporte;
    public boolean sortByCliente;
    /**
     * Option lists for the filter dialogs; a load with mode -1 appends to them instead of starting
     * fresh lists.
     */
    public List<String> clienteOptions;
    public List<String> empresaOptions;
    public List<String> estadoOptions;
    /**
     * Rebuilt from scratch on every load and kept so the last query sent can be read back.
     */
    public String queryString;
    public List<String> identificadorOptions;
    public List<String> operacionOptions;
    /**
     * Date bounds must be non-null because the task calls equals on them; a range is only sent
     * when both ends are non-empty.
     */
    public String dateFrom;
    public ArrayList clienteSelection;
    public String dateTo;
    public String deliveryDateFrom;
    public String deliveryDateTo;
    public ArrayList empresaSelection;
    public ArrayList operacionSelection;
    public ArrayList estadoSelection;
    public ArrayList identificadorSelection;
    public ArrayList auxSelection;
    /** Active filter kinds: "0" = text search, "1" = server-side list filters. */
    public ArrayList<String> activeFilters;
    public int lastVisiblePosition;
    /**
     * The time range is sent only when both ends are non-empty, so the "" default leaves it out.
     */
    public String timeFrom = "";
    public String timeTo = "";
    /**
     * Paging start sent as "desdereg"; it grows by pageSize after each non-empty page, e.g. 0,
     * then 20, then 40.
     */
    public int recordOffset = 0;
    /**
     * Page length sent as "hastareg".
     */
    public int pageSize = 20;
    /**
     * baseCount plus the server's "cantidad" for the latest page that returned items.
     */
    public int totalCount = 0;
    public int baseCount = 0;
    /**
     * Set back to false once a page has been applied or when the loading dialog is cancelled.
     */
    public boolean isLoading = false;
    /**
     * Read on the UI thread after each successful parse to show or hide extraFab.
     */
    public boolean showExtraFab = false;
    public int pendingCount = 0;

    /**
     * Supplies the "loading more" footer row for the list and keeps its progress layout on the
     * activity so other code can toggle it; onLoadMore does nothing.
     */
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup group) {
            View view = UiUtils.inflate(group, com.gartevik.glisergo.R.layout.loading_more_recyclerview, group,
                    false);
            LinearLayout layout = (LinearLayout) view.findViewById(com.gartevik.glisergo.R.id.circularprogressli);
            // The reference is replaced each time a new footer holder is created.
            MisActividades.this.loadingLayout = layout;
            return new LoadingViewHolder(view);
        }

        @Override
        public final void onLoadMore() {}
    }

    /**
     * Fetches one page of activities plus the filter option lists and applies them to the screen.
     * The raw AsyncTask types mean params must be an Integer[] and the result is a two-element
     * list.
     */
    public final class LoadActividadesTask extends AsyncTask {
        public LoadingDialog loadingDialog;

        @Override
        public final Object doInBackground(Object[] params) {
            // params[0] is the load mode; only -1 changes behaviour here, by keeping the existing
            // option lists.
            Integer[] integers = (Integer[]) params;
            ArrayList list = new ArrayList<>();
            Integer zero = 0;
            list.add(integers[0]);
            int mode = integers[0];
            Integer one = 1;
            // -1 keeps the filter option lists already loaded
            boolean keepOptions = mode == -1;
            MisActividades actividades = MisActividades.this;
            ArrayList result = new ArrayList<>();
            Context applicationContext = actividades.getApplicationContext();
            String serverUrl;
            try {
                // Column 3 of the first "SERVER" row of the app master table holds the base URL;
                // with no row it is empty.
                Cursor cursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    serverUrl = cursor.getString(3);
                } else {
                    serverUrl = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A database failure puts a fixed marker string in place of the URL, so the
                // request still goes out.
                serverUrl = "ocupado";
            }
            // "&empresa=" is deliberately left without a value as a placeholder that the empresa
            // filter later fills with replace. "inicio" is 1 only when activeFilters holds exactly
            // one entry.
            actividades.queryString = AdapterUtils.builderOf("?authorization=", HelperApp.getAuthorization(actividades.getApplicationContext()),
                    "&idusuario=").append(actividades.session.getUserId()).append("&inicio=")
                    .append(actividades.activeFilters.size() == 1 ? 1 : 0).append("&desdereg=").append(actividades.recordOffset)
                    .append("&hastareg=").append(actividades.pageSize).append("&empresasel=")
                    .append(actividades.session.getEmpresa().codigoempresa).append("&empresa=")
                    .append(actividades.selectedClient == null ? "" : "&cliente=" + actividades.selectedClient.getCodigo())
                    .append(actividades.remitoId == null ? "" : "&idremito=" + actividades.remitoId).toString();
            // The ficha layout shows one client, so its code is always sent; here selectedClient
            // must be non-null.
            if (actividades.currentLayout == com.gartevik.glisergo.R.layout.layout_ficha) {
                actividades.queryString = actividades.queryString + "&cliente=" + actividades.selectedClient.getCodigo();
            }
            // Each date bound containing a space is handed to TextHelper.appendBefore with the
            // space as separator and a builder that already ends in the parameter name. Otherwise
            // the bound is appended as is.
            if (!actividades.dateFrom.equals("") && !actividades.dateTo.equals("")) {
                if (actividades.dateFrom.contains(" ")) {
                    StringBuilder builder = new StringBuilder().append(actividades.queryString).append("&desde=");
                    actividades.queryString = TextHelper.appendBefore(actividades.dateFrom, " ", 0, builder);
                } else {
                    actividades.queryString = actividades.queryString + "&desde=" + actividades.dateFrom;
                }
                if (actividades.dateTo.contains(" ")) {
                    StringBuilder builder = new StringBuilder().append(actividades.queryString).append("&hasta=");
                    actividades.queryString = TextHelper.appendBefore(actividades.dateTo, " ", 0, builder);
                } else {
                    actividades.queryString = actividades.queryString + "&hasta=" + actividades.dateTo;
                }
            }
            // Times are only sent as a pair.
            if (!actividades.timeFrom.equals("") && !actividades.timeTo.equals("")) {
                actividades.queryString = actividades.queryString + "&horadesde=" + actividades.timeFrom;
                actividades.queryString = actividades.queryString + "&horahasta=" + actividades.timeTo;
            }
            // Same handling as the activity date range, under the delivery-date parameter names.
            if (!actividades.deliveryDateFrom.equals("") && !actividades.deliveryDateTo.equals("")) {
                if (actividades.deliveryDateFrom.contains(" ")) {
                    StringBuilder builder = new StringBuilder().append(actividades.queryString).append("&desdeentrega=");
                    actividades.queryString = TextHelper.appendBefore(actividades.deliveryDateFrom, " ", 0, builder);
                } else {
                    actividades.queryString = actividades.queryString + "&desdeentrega=" + actividades.deliveryDateFrom;
                }
                if (actividades.deliveryDateTo.contains(" ")) {
                    StringBuilder builder = new StringBuilder().append(actividades.queryString).append("&hastaentrega=");
                    actividades.queryString = TextHelper.appendBefore(actividades.deliveryDateTo, " ", 0, builder);
                } else {
                    actividades.queryString = actividades.queryString + "&hastaentrega=" + actividades.deliveryDateTo;
                }
            }
            // The order is resolved from the lowest to the highest precedence, each step falling
            // back to the previous one. For example, with sortByNumero and sortByImporte both set
            // and importeAscending false, the result is "importedesc".
            boolean byCliente = actividades.sortByCliente;
            String fechaOrder = "fechadesc";
            String clienteOrder = byCliente ? actividades.clienteAscending ? "clienteasc" : "clientedesc" : "fechadesc";
            if (actividades.sortByFecha) {
                if (actividades.fechaAscending) {
                    fechaOrder = "fechaasc";
                }
            } else {
                // With fecha sorting off, the cliente choice is used, and that is itself
                // "fechadesc" when cliente sorting is off too.
                fechaOrder = clienteOrder;
            }
            String numeroOrder = actividades.sortByNumero ? actividades.numeroAscending ? "numeroasc" : "numerodesc" : fechaOrder;
            String order = actividades.sortByImporte ? actividades.importeAscending ? "importeasc" : "importedesc" : numeroOrder;
            actividades.queryString = UiUtils.join(new StringBuilder(), actividades.queryString, "&orden=", order);
            // "0" adds the text search, "1" adds the list filters, and any other entry is ignored.
            // Both can be active at once.
            for (String filter : actividades.activeFilters) {
                if (!filter.equals("0")) {
                    if (filter.equals("1")) {
                        if (actividades.filterByCliente && actividades.selectedClientes.size() > 0) {
                            // Each pass adds a quote, the value and a closing "'," to the running
                            // string. dropLast then trims the final comma, so values A and B are
                            // sent as 'A','B'.
                            String joined = "";
                            for (String value : (ArrayList<String>) actividades.selectedClientes) {
                                joined = QueryText.closeWith(value, AdapterUtils.builderOf(joined, "'"), "',");
                            }
                            String values = QueryText.dropLast(joined, 1, 0);
                            // "&" inside the joined values is rewritten as "%26" so it is not read
                            // as a parameter separator.
                            actividades.queryString = QueryText.appendReplacing(new StringBuilder().append(actividades.queryString), "&cliente=", values, "&",
                                    "%26");
                        }
                        if (actividades.filterByEmpresa && actividades.selectedEmpresas.size() > 0) {
                            String joined = "";
                            for (String value : (ArrayList<String>) actividades.selectedEmpresas) {
                                joined = QueryText.closeWith(value, AdapterUtils.builderOf(joined, "'"), "',");
                            }
                            String values = QueryText.dropLast(joined, 1, 0);
                            // This fills the empty placeholder instead of adding a new parameter.
                            // "&empresasel=" does not contain "&empresa=", so only the placeholder
                            // matches.
                            actividades.queryString = actividades.queryString.replace("&empresa=",
                                    "&empresa=" + values.replaceAll("&", "%26"));
                        }
                        if (actividades.filterByEstado && actividades.selectedEstados.size() > 0) {
                            String joined = "";
                            for (String value : (ArrayList<String>) actividades.selectedEstados) {
                                joined = QueryText.closeWith(value, AdapterUtils.builderOf(joined, "'"), "',");
                            }
                            String values = QueryText.dropLast(joined, 1, 0);
                            actividades.queryString = QueryText.appendReplacing(new StringBuilder().append(actividades.queryString), "&estado=", values, "&",
                                    "%26");
                        }
                        if (actividades.filterByIdentificador && actividades.selectedIdentificadores.size() > 0) {
                            String joined = "";
                            for (String value : (ArrayList<String>) actividades.selectedIdentificadores) {
                                joined = QueryText.closeWith(value, AdapterUtils.builderOf(joined, "'"), "',");
                            }
                            String values = QueryText.dropLast(joined, 1, 0);
                            actividades.queryString = QueryText.appendReplacing(new StringBuilder().append(actividades.queryString), "&identificador=", values,
                                    "&", "%26");
                        }
                        if (actividades.filterByOperacion && actividades.selectedOperaciones.size() > 0) {
                            String joined = "";
                            for (String value : (ArrayList<String>) actividades.selectedOperaciones) {
                                joined = QueryText.closeWith(value, AdapterUtils.builderOf(joined, "'"), "',");
                            }
                            String values = QueryText.dropLast(joined, 1, 0);
                            actividades.queryString = QueryText.appendReplacing(new StringBuilder().append(actividades.queryString), "&operacion=", values, "&",
                                    "%26");
                        }
                    }
                } else {
                    // The "switch" preference chooses exact matching. A non-exact search also
                    // sends searchCode.
                    boolean exactMatch = actividades.getSharedPreferences("Busqueda", 0).getBoolean("switch", false);
                    String text = actividades.searchText;
                    // If the text holds both quote kinds, double quotes become single ones. The
                    // text then holds only single quotes and gets wrapped in double quotes, e.g.
                    // a'b"c is sent as "a'b'c".
                    if (text.contains("'") && text.contains("\"")) {
                        text = text.replaceAll("\"", "'");
                    }
                    // Quote with the character the text does not contain
                    String quoted = text.contains("'") ? AdapterUtils.wrap("\"", text, "\"") : AdapterUtils.wrap("'", text, "'");
                    actividades.queryString = new StringBuilder().append(actividades.queryString).append("&buscar=").append(quoted)
                            .append(exactMatch ? "&exacta=1" : "&exacta=0&codigo=" + actividades.searchCode).toString();
                }
            }
            // The query is sent by POST to the server base URL plus the activities path;
            // readResponse's text is parsed below.
            String url = AdapterUtils.builderOf(serverUrl, "/apph/get/misactividades").append(actividades.queryString).toString();
            String response = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(actividades.getApplicationContext(), url)),
                    "POST"));
            // Every filter starts unavailable, so an empty reply or a JSON error hides all five
            // filter FABs.
            actividades.filterAvailability = new Integer[]{zero, zero, zero, zero, zero};
            if (!response.isEmpty()) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray actividadesArray = object.getJSONArray("actividades");
                    JSONArray clienteArray = object.getJSONArray("cliente");
                    JSONArray empresaArray = object.getJSONArray("empresa");
                    JSONArray estadosArray = object.getJSONArray("estados");
                    JSONArray identificadorArray = object.getJSONArray("identificador");
                    JSONArray operacionArray = object.getJSONArray("operacion");
                    // Slots follow the FAB order cliente, empresa, estado, identificador,
                    // operacion. The array is only published once every key has parsed.
                    Integer[] available = new Integer[5];
                    if (clienteArray.length() > 0) {
                        available[0] = one;
                        HashMap<String, String> map = actividades.clienteMap;
                        List<String> options;
                        if (keepOptions) {
                            options = actividades.clienteOptions;
                        } else {
                            options = new ArrayList<>();
                        }
                        // parseCodeMap returns the updated map in slot 0 and the option list in
                        // slot 1.
                        Object[] built = HelperApp.parseCodeMap(clienteArray, "codigo", map, options);
                        actividades.clienteMap = (HashMap) built[0];
                        actividades.clienteOptions = (List) built[1];
                    } else {
                        available[0] = zero;
                    }
                    // A single client leaves nothing to filter
                    if (clienteArray.length() == 1) {
                        available[0] = zero;
                    }
                    if (empresaArray.length() > 0) {
                        available[1] = one;
                        HashMap<String, String> map = actividades.empresaMap;
                        List<String> options;
                        if (keepOptions) {
                            options = actividades.empresaOptions;
                        } else {
                            options = new ArrayList<>();
                        }
                        Object[] built = HelperApp.parseCodeMap(empresaArray, "codigo", map, options);
                        actividades.empresaMap = (HashMap) built[0];
                        actividades.empresaOptions = (List) built[1];
                    } else {
                        available[1] = zero;
                    }
                    if (estadosArray.length() > 0) {
                        available[2] = one;
                        HashMap<String, String> map = actividades.estadoMap;
                        List<String> options;
                        if (keepOptions) {
                            options = actividades.estadoOptions;
                        } else {
                            options = new ArrayList<>();
                        }
                        Object[] built = HelperApp.parseCodeMap(estadosArray, "codigo", map, options);
                        actividades.estadoMap = (HashMap) built[0];
                        actividades.estadoOptions = (List) built[1];
                    } else {
                        available[2] = zero;
                    }
                    if (identificadorArray.length() > 0) {
                        available[3] = one;
                        HashMap<String, String> map = actividades.identificadorMap;
                        List<String> options;
                        if (keepOptions) {
                            options = actividades.identificadorOptions;
                        } else {
                            options = new ArrayList<>();
                        }
                        Object[] built = HelperApp.parseCodeMap(identificadorArray, "codigo", map, options);
                        actividades.identificadorMap = (HashMap) built[0];
                        actividades.identificadorOptions = (List) built[1];
                    } else {
                        available[3] = zero;
                    }
                    if (operacionArray.length() > 0) {
                        available[4] = one;
                        HashMap<String, String> map = actividades.operacionMap;
                        List<String> options;
                        if (keepOptions) {
                            options = actividades.operacionOptions;
                        } else {
                            options = new ArrayList<>();
                        }
                        Object[] built = HelperApp.parseCodeMap(operacionArray, "codigo", map, options);
                        actividades.operacionMap = (HashMap) built[0];
                        actividades.operacionOptions = (List) built[1];
                    } else {
                        available[4] = zero;
                    }
                    // A code missing from operacionMap makes get return null, and the resulting
                    // exception is caught so the load still finishes.
                    if (actividades.selectedOperacionCode != 0) {
                        try {
                            ArrayList labels = new ArrayList<>();
                            labels.add(actividades.operacionMap.get(String.valueOf(actividades.selectedOperacionCode)).toUpperCase());
                            actividades.operacionSelection = new ArrayList<>(labels);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    actividades.prepareFilters();
                    actividades.prepareList();
                    // An empty page leaves recordOffset and totalCount unchanged, so the next load
                    // asks for the same range.
                    if (actividadesArray.length() > 0) {
                        result = actividades.parseActividades(actividadesArray);
                        // The server's "cantidad" is added to baseCount rather than to the
                        // previous total.
                        actividades.totalCount = actividades.baseCount + object.getInt("cantidad");
                        actividades.recordOffset += actividades.pageSize;
                    }
                    // View visibility must be changed on the main thread, while this method runs
                    // in the background.
                    actividades.runOnUiThread(() -> {
                        if (actividades.showExtraFab) {
                            actividades.extraFab.setVisibility(View.VISIBLE);
                        } else {
                            actividades.extraFab.setVisibility(View.GONE);
                        }
                    });
                    actividades.filterAvailability = available;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Slot 1 of the returned list is the page of items; onPostExecute reads only that
            // slot.
            list.add(result);
            return list;
        }

        @Override
        public final void onPostExecute(Object resultObject) {
            List list = (List) resultObject;
            MisActividades actividades = MisActividades.this;
            // Touching views of a destroyed activity is skipped; the fetched page is then dropped.
            if (!actividades.isDestroyed()) {
                ActivityListAdapter listAdapter = actividades.adapter;
                List newItems = (List) list.get(1);
                // The insertion starts at the old item count, so only the new rows are announced.
                // For example, 20 existing items plus 20 new ones give a notified range starting
                // at 20 with length 20.
                int size = listAdapter.items.size();
                listAdapter.items.addAll(newItems);
                listAdapter.notifyItemRangeInserted(size, newItems.size());
                // The page is also added to the full list and the displayed list, keeping them in
                // step with the adapter.
                actividades.allActivities.addAll((List) list.get(1));
                actividades.displayedActivities.addAll((List) list.get(1));
                try {
                    // Failures while dismissing the dialog are only logged, so the state updates
                    // below still run.
                    Dialog dialog = loadingDialog;
                    if (dialog != null && dialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isLoading is cleared before updateListState so the list state sees the load as
                // finished.
                actividades.isLoading = false;
                actividades.updateListState();
                // A value of 1 shows a FAB and its label; anything else hides both, including the
                // all-zero default left by a failed parse.
                if (actividades.filterAvailability[0].intValue() == 1) {
                    actividades.clienteFilterFab.setVisibility(View.VISIBLE);
                    actividades.clienteFilterFab.setLabelVisibility(View.VISIBLE);
                } else {
                    actividades.clienteFilterFab.setVisibility(View.GONE);
                    actividades.clienteFilterFab.setLabelVisibility(View.GONE);
                }
                if (actividades.filterAvailability[1].intValue() == 1) {
                    actividades.empresaFilterFab.setVisibility(View.VISIBLE);
                    actividades.empresaFilterFab.setLabelVisibility(View.VISIBLE);
                } else {
                    actividades.empresaFilterFab.setVisibility(View.GONE);
                    actividades.empresaFilterFab.setLabelVisibility(View.GONE);
                }
                if (actividades.filterAvailability[2].intValue() == 1) {
                    actividades.estadoFilterFab.setVisibility(View.VISIBLE);
                    actividades.estadoFilterFab.setLabelVisibility(View.VISIBLE);
                } else {
                    actividades.estadoFilterFab.setVisibility(View.GONE);
                    actividades.estadoFilterFab.setLabelVisibility(View.GONE);
                }
                if (actividades.filterAvailability[3].intValue() == 1) {
                    actividades.identificadorFilterFab.setVisibility(View.VISIBLE);
                    actividades.identificadorFilterFab.setLabelVisibility(View.VISIBLE);
                } else {
                    actividades.identificadorFilterFab.setVisibility(View.GONE);
                    actividades.identificadorFilterFab.setLabelVisibility(View.GONE);
                }
                if (actividades.filterAvailability[4].intValue() == 1) {
                    actividades.operacionFilterFab.setVisibility(View.VISIBLE);
                    actividades.operacionFilterFab.setLabelVisibility(View.VISIBLE);
                } else {
                    actividades.operacionFilterFab.setVisibility(View.GONE);
                    actividades.operacionFilterFab.setLabelVisibility(View.GONE);
                }
            }
        }

        @Override
        public final void onPreExecute() {
            Context context;
            LoadingDialog dialog = new LoadingDialog(context = MisActividades.this,
                    context.getString(com.gartevik.glisergo.R.string.obteniendo_informacion), true);
            this.loadingDialog = dialog;
            LoadActividadesTask task = this;
            // Cancelling the dialog cancels the task, clears the loading flag and refreshes the
            // list state, because onPostExecute will not run to do it.
            dialog.cancelListener = new LoadingDialogListener() {
                @Override
                public final void onCancel() {
                    ((AsyncTask) task).cancel(true);
                    MisActividades actividades = MisActividades.this;
                    actividades.isLoading = false;
                    actividades.onLoadCancelled();
                    MisActividades.this.updateListState();
                }
            };
            dialog.show();
        }
    }

    /**
     * Plain holder for the footer view created by LoadingFooterFactory.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }
}
