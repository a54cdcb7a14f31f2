package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.ActivityListAdapter;
import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;
import base.BaseActivity;

import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogs.ActivityApiDialog;
import dialogs.ClienteDialog;
import dialogs.ClienteJsonDialog;
import dialogs.ComodatoOptionsDialog;
import dialogs.DateFilterDialog;
import dialogs.DevolucionesDialogFragment;
import dialogs.ExpenseOptionDialog;
import dialogs.FilterDialog2;
import dialogs.MotivoNoCompraDialogFragment;
import dialogs.OptionsDialog;
import dialogs.OptionsDialog2;
import dialogs.OrderOptionsDialog;
import dialogs.PickingOptionsDialog;
import dialogs.ProgressWaitDialog;
import dialogs.RemisionesDialog;
import dialogs.RemitoEntregaDialog;
import dialogs.TareaOptionsDialogFragment;
import dialogs.WanderClienteDialog;
import helper.ActionHandler;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.ServiceDispatcher;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import paging.LoadMoreAdapterFactory;
import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.ClienteWanderModel;
import modelos.ComodatoModel;
import modelos.DevolucionesModel;
import modelos.EncuestaModel;
import modelos.ExpenseModel;
import modelos.MotivoNoCompraModel;
import modelos.PedidoModel;
import modelos.PermisoModel;
import modelos.PickingModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;
import modelos.RemisionesModel;
import modelos.RemitoEntregaModel;
import modelos.TareasModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import servicios.ServiceSendClienteWander;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Build;
import android.os.PersistableBundle;
import datos.SharedData;
import helper.AppConstants;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import modelos.GenericModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import servicios.ServicePendingData;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import modelos.ActividadApiModel;
import dialogs.FilterListDialogFragment;
import android.content.pm.ActivityInfo;
import androidx.recyclerview.widget.LinearLayoutManager;
import filters.FilterGroup;
import helper.SpanCountProvider;
import modelos.UsuarioModel;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.InputType;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import config.CommonUtils;
import modelos.MercadoPagoModelQr;
import modelos.MercadoPagoModelTarjeta;
import java.util.Collections;
import modelos.PendingModel;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import dialogs.DialogCancelListener;
import modelos.ProveedorModel;
import android.app.Dialog;

/**
 *
 * Activity que muestra en un RecyclerView listas de pedidos, presupuestos y recibos realizados por el usuario
 * También están disponibles filtros
 */

public class MisActividades extends BaseActivity
        implements ActionHandler.ActionCallbacks, SearchView.OnQueryTextListener, FilterDialog2.FilterListener,
        OrderOptionsDialog.OrderSelectionListener,
        OptionsDialog.ReciboListener, ExpenseOptionDialog.OnExpenseSelectedListener,
        TareaOptionsDialogFragment.TareaOptionsListener,
        MotivoNoCompraDialogFragment.MotivoNoCompraListener,
        DevolucionesDialogFragment.DevolucionesListener,
        ActivityApiDialog.ActivityApiSelectionListener,
        OptionsDialog2.SurveyListener,
        ComodatoOptionsDialog.ComodatoListener, ClienteDialog.ClienteDialogListener,
        ClienteJsonDialog.ClienteJsonDialogListener, WanderClienteDialog.WanderClienteDialogListener, View.OnClickListener, RemitoEntregaDialog.RemitoEntregaDialogListener, RemisionesDialog.RemisionesDialogListener,
        ActivityListAdapter.ItemSelectListener, PickingOptionsDialog.OnPickingSelectedListener,
        DateFilterDialog.FilterListener, FilterListDialogFragment.Listener {

    /**
     * Builds the footer row that is passed to InfiniteScrollController in onCreate. Besides
     * returning the holder, it stores the footer's progress layout in the activity's loadingLayout
     * field, which isMultiSelect later shows or hides depending on how many rows are expected.
     * Until this factory has created a footer, loadingLayout stays null, and isMultiSelect checks
     * for that before touching it.
     */
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = UiHelpers.inflateLayoutAttach(
                    parent, R.layout.loading_more_recyclerview, parent, false
            );
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            // Keeping a reference to the layout lets the activity toggle the spinner after the
            // holder has been handed over; each new footer overwrites the previous reference, so
            // only the latest footer is controlled.
            MisActividades.this.loadingLayout = layout;
            return new LoadingViewHolder(view);
        }

        /**
         * Nothing is bound here because the footer carries no data; its spinner visibility is
         * driven from isMultiSelect instead.
         */
        @Override
        public final void onBindViewHolder() {
        }
    }

    /**
     * Minimal holder for the footer view; it adds no fields or behaviour beyond what
     * RecyclerView.ViewHolder provides.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Static list that schedulePendingSend points at filteredActivities2 just before scheduling
     * the bulk send job, so the pending items listed on screen are reachable from outside this
     * instance. onCreate replaces it with a fresh empty list; being static, it otherwise outlives
     * the activity that set it.
     */
    public static ArrayList sharedList;
    /**
     * Sorts loaded items newest day first, using the date in slot 1 of buildSortKey, and breaks
     * ties with the type code in slot 0, higher code first. For example a PickingModel (code 14)
     * and a ReciboModel (code 11) from the same day sort picking first. loadPendingModels applies
     * it to items before any optional reversal or client sort.
     */
    public static final Comparator<Object> activityDateComparator =
            new Comparator<Object>() {

                // Primero por fecha (más reciente primero), luego por código de tipo
                @Override
                public int compare(Object emp1, Object emp2) {
                    // Slot 1 may hold a bare date or a date followed by a time. DateFormat.parse
                    // reads only the leading text its pattern covers and ignores what follows, so
                    // items with and without times both compare by day only.
                    String string1 = buildSortKey(emp1)[1];
                    String string2 = buildSortKey(emp2)[1];
                    int result = 0;

                    // A new formatter is made for each comparison; SimpleDateFormat keeps internal
                    // state while parsing and is not thread-safe, so one shared instance cannot be
                    // used safely across calls.
                    DateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Date todaydate = date_formatter.parse(string1);
                        Date predate = date_formatter.parse(string2);
                        // Comparing the second item's date to the first yields descending order:
                        // when emp2 is a day later than emp1 the result is positive, so emp2 sorts
                        // before emp1.
                        result = predate.compareTo(todaydate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (result == 0) {
                        String codigo1 = buildSortKey(emp1)[0];
                        String codigo2 = buildSortKey(emp2)[0];

                        // Subtracting codes gives the higher code first; all codes lie between 0
                        // and 14, so the subtraction cannot overflow. Types not listed in
                        // buildSortKey share code 0 with ClienteWanderModel and so tie with it.
                        result = Integer.parseInt(codigo2) - Integer.parseInt(codigo1);
                    }
                    return result;
                }
            };
    /**
     * Start of the creation-date filter, either yyyy-MM-dd or yyyy-MM-dd HH:mm:ss depending on
     * which option set it; empty means no lower bound has been chosen. FetchActivitiesTask sends
     * only its date part, and the local date filter pads or parses it according to its length.
     */
    public String dateFrom;
    public int group1Count;
    /**
     * End of the creation-date range. The local date filter in LoadActividadesTask runs only while
     * this is non-empty, and the server receives the range only when both ends are non-empty.
     */
    public String dateTo;
    /**
     * Bound to R.id.filter4 in onCreate; its click sets clearFilters for the duration of
     * resetFilters, so it removes every filter at once rather than only the last one.
     */
    public FloatingActionButton fabApplyFilter;
    public String searchText;
    /**
     * Same view as fabFilterEstado (R.id.filter7), the estado filter. In filter mode it is shown
     * only when estadosOptions has entries.
     */
    public FloatingActionButton fabFilterSent;
    /**
     * Select-all state of the estado filter dialog, stored by applyFilter for index 2 and passed
     * back to the dialog when it is reopened.
     */
    public boolean filterEstados;
    /**
     * Same view as fabFilterTipo (R.id.filter9), the operations filter. It is hidden in survey
     * consult mode and whenever the caller fixed an operation.
     */
    public FloatingActionButton fabFilterCancelled;
    /**
     * Set when the company filter dialog is confirmed; while true, LoadActividadesTask keeps only
     * local items whose company is ticked, and FetchActivitiesTask applies the same test to server
     * rows.
     */
    public boolean filterByCompany;
    /**
     * Same view as fabSortByClient (R.id.sort_alphabetic), the client sort; it is only wired up
     * when the list is not restricted to one client.
     */
    public FloatingActionButton sortAlphabeticButton;
    /**
     * Set when the actividades filter (dialog index 3) is confirmed and cleared again by
     * applyActiveFilter when its snapshot is empty.
     */
    public boolean filterByIdentifier;
    /**
     * Same view as fabSortByNumber (R.id.sort_numeric), the number sort button.
     */
    public FloatingActionButton sortNumericButton;
    /**
     * Set when the estado filter (dialog index 2) is confirmed.
     */
    public boolean filterByState;
    /**
     * Bound to R.id.filter2, the delivery-date filter. Its colour is switched to colorPrimary
     * while key "3" is in activeFilters and back to colorAccent when that range is cleared.
     */
    public FloatingActionButton endDateFab;
    /**
     * Select-all state of the actividades filter dialog, passed back to the dialog when reopened.
     */
    public boolean filterActividades;
    /**
     * Bound in onCreate to R.id.sort_importe, the same view as sortImporteButton and
     * fabSortByTotal; it carries the label for sorting by amount and triggers applySortOrder(0).
     */
    public FloatingActionButton fabNewPedido;
    /**
     * Select-all state of the operations filter dialog.
     */
    public boolean filterOperaciones;
    public FloatingActionButton fabNewReciboOne;
    /**
     * Turns on the operation filter over group4Items in both the local filter of
     * LoadActividadesTask and the server-row filter of FetchActivitiesTask.
     */
    public boolean filterByOperation;
    /**
     * Bound to R.id.sort_comprobante, the same view as fabSortByName; it carries the date-sort
     * label and triggers applySortOrder(3).
     */
    public FloatingActionButton fabNewDevolucion;
    public boolean filterTareas;
    /**
     * Bound to R.id.filter6. It is shown in filter mode, hidden in sort mode, and its click calls
     * applyActiveFilter to undo the most recent filter.
     */
    public FloatingActionButton fabNewMotivo;
    public boolean filterByTarjetas;
    /**
     * Bound to R.id.filter5, the company filter, the same view as fabFilterEmpresa; in filter mode
     * it appears only when cancelledIds holds company names.
     */
    public FloatingActionButton fabCompany;
    public boolean filterByClosed;
    /**
     * Bound to R.id.filter3, the client filter, the same view as fabFilterClient. It is hidden
     * when the screen was opened for one client or from layout_ficha.
     */
    public FloatingActionButton fabClient;
    public ArrayList clientesList;
    /**
     * Bound to R.id.filter, the creation-date filter button. Its colour mirrors whether key "2" is
     * in activeFilters.
     */
    public FloatingActionButton fabClearFilter;
    public ArrayList recibosList;
    /**
     * Progress dialog that setFabMenuVisible shows while a send or delete started from a card is
     * in progress; created once in onCreate with the sending message.
     */
    public ProgressWaitDialog loadingDialog;
    public ArrayList pedidosList;
    /**
     * The record last chosen for sending, or the "reporte" extra read on the first load.
     * sendPendingModel resends it when pendingMode is 1.
     */
    public Object pendingModel;
    public ArrayList selectedItems;
    /**
     * 1 while a single record (pendingModel) is being sent and 0 while schedulePendingSend sends
     * everything pending. It is passed to ServiceDispatcher calls and to the job extras as
     * "onlyone"; onCreate starts it at 1.
     */
    public int pendingMode;
    public Menu menu;
    /**
     * Client names ticked in the client filter (dialog index 0). The local and server client
     * filters match names against it ignoring case, and the title popup lists them under Clientes.
     */
    public ArrayList pendingItems;
    public ProgressWaitDialog waitDialog;
    /**
     * Client from the "cliente" extra. When set, loadPendingModels keeps only that client's
     * records, the search uses it as every item's client, and FetchActivitiesTask adds &cliente=
     * to the server query.
     */
    public ClienteModel selectedClient;
    public HashMap<String, String> nameByType;
    public int pendingSrc;
    public int sourcePos;
    public HashMap<String, String> companyNames;
    public int targetPos;
    public HashMap<String, String> codeLabels;
    public RecyclerView recyclerView;
    public HashMap<String, String> extraByType;
    /**
     * Created in onCreate after the adapter and layout manager are in place, with this activity as
     * its callbacks, the footer factory and a span-count provider built from the layout manager.
     */
    public InfiniteScrollController infiniteScroll;
    public HashMap<String, String> estadoLabels;
    public String cancelReason;
    /**
     * Replaced by a new ActivityListAdapter every time LoadActividadesTask finishes;
     * FetchActivitiesTask appends server rows to this adapter's items, so rows added to an older
     * adapter are not carried over to a new one.
     */
    public ActivityListAdapter adapter;
    public boolean isPedidoVisible;
    public Integer[] optionIcons;
    public ArrayList items;
    public boolean isPresupuestoVisible;
    public ArrayList allItems;
    public boolean isRecibosVisible;
    /**
     * Cleared by clearLists on every reload together with items and filteredActivities2.
     */
    public ArrayList filteredActivities;
    public boolean isRemitosVisible;
    /**
     * Bound to R.id.quitarfiltros. refreshFilterUi shows it whenever activeFilters is non-empty,
     * and clicking it clears every filter through resetFilters with clearFilters set.
     */
    public TextView filterIndicator;
    public boolean isExpensesVisible;
    /**
     * Bound to R.id.quitaultimo; clicking it calls applyActiveFilter to remove the most recent
     * filter. refreshFilterUi shows it with the filter indicator, except on the refresh right
     * after an undo, and the menu toggle uses its visibility to decide whether fabNewMotivo
     * appears.
     */
    public TextView emptyMessageView;
    /**
     * Direction flag of the client sort, flipped after each press of the client button.
     * ordenElegido sends clienteasc while it is true, and loadPendingModels sorts local items by
     * client ascending in that case.
     */
    public boolean alphabeticReverse;
    /**
     * Set by onQueryTextSubmit so that the delayed reload scheduled by onQueryTextChange skips its
     * next run; that run then clears the flag again.
     */
    public boolean queryChanged;
    public TextView estadoTextView;
    /**
     * Direction flag of the date sort button; together with hasMore it makes ordenElegido send
     * fechaasc, and loadPendingModels then reverses the local date order.
     */
    public boolean comprobanteReverse;
    public MenuItem filterMenuItem;
    /**
     * Direction flag of the amount sort, flipped after each press; ordenElegido sends importeasc
     * while it is true.
     */
    public boolean amountAscending;
    public SearchView searchView;
    public SearchView searchCodeView;
    /**
     * Options for the estado filter dialog; while empty, its button stays hidden when the filter
     * menu opens.
     */
    public List<String> estadosOptions;
    public List<String> actividadesOptions;
    public JSONArray jsonActivities;
    /**
     * Direction flag of the number sort button; ordenElegido sends numeroasc while it is true.
     */
    public boolean isEmptyList;
    /**
     * Client-name options of the client filter, rebuilt by buildClienteNames from the adapter's
     * items after each load and page.
     */
    public List<String> clientCodes;
    /**
     * Start of the delivery-date filter, in the same forms as dateFrom; empty means no delivery
     * filter. FetchActivitiesTask sends its date part as desdeentrega.
     */
    public String deliveryFrom;
    /**
     * Company names offered by the company filter; onCreate makes it the same list as
     * nombresEmpresas, so the menu shows the company button only when that list has entries.
     */
    public List<String> cancelledIds;
    public String deliveryTo;
    /**
     * Operation names offered by the operations filter, rebuilt by buildTipoLists from whatever
     * the adapter lists.
     */
    public List<String> archivedIds;
    /**
     * Value of the "id_remito" extra; when present, every server page request adds &idremito= with
     * it.
     */
    public String remitoId;
    public ArrayList estadoList;
    public String filterCliente;
    /**
     * Estados ticked in the estado filter (dialog index 2), shown under Estados in the title
     * popup.
     */
    public ArrayList comodatosList;
    public String extraFilter;
    /**
     * Company names ticked in the company filter (dialog index 1). While non-empty, items whose
     * company name is not in it are dropped.
     */
    public ArrayList clientesWanderList;
    public String searchQuery;
    public ArrayList cobrosList;
    public ArrayList devolucionesList;
    public ArrayList pickingList;
    public ArrayList motivosList;
    public ArrayList comodatosFiltered;
    public ArrayList tempItems;
    public ArrayList filteredB;
    public ArrayList acopioFiltered;
    /**
     * Progress row of the list footer; null until LoadingFooterFactory builds the footer, which
     * isMultiSelect checks before toggling it.
     */
    public LinearLayout loadingLayout;
    public ArrayList datosActividadesList;
    /**
     * Kinds of filter in force, in the order they were applied: "0" search, "1" list filters, "2"
     * creation date, "3" delivery date. applyActiveFilter undoes the last entry, refreshFilterUi
     * styles the title by whether it is empty, and FetchActivitiesTask sends inicio=1 when exactly
     * one entry is set.
     */
    public ArrayList<String> activeFilters;
    public ArrayList importeActividadesList;
    public FloatingActionMenu fabMenu;
    public ArrayList sortedList;
    /**
     * Lets the "pass" extra open the password dialog only once, on the first LoadActividadesTask
     * result after onCreate; later reloads skip it.
     */
    public boolean awaitingIntentPass;
    public int group2Count;
    /**
     * Paging marker: FetchActivitiesTask sets it to -1 when the server returns an empty page,
     * which stops onSelectionChanged from asking for more, and resets it to 1 on a fresh load.
     * onReciboSelected also reuses it to count Mercado Pago payments for its message.
     */
    public int currentPage = 1;
    /**
     * End time (HH:mm) of a custom range; it is shared by the creation and delivery filters, and
     * empty means the end of the day (23:59) in the local filters.
     */
    public String timeTo = "";
    public String sortOrder = "";
    /**
     * Row index from which the next server page starts, sent as desdereg. It advances by pageSize
     * after each non-empty page and is reset to 0 whenever filters or sort change.
     */
    public int offset = 0;
    /**
     * Rows requested per server page, sent as hastareg; reset to 20 together with offset.
     */
    public int pageSize = 20;
    /**
     * Number of rows the list is expected to reach: after a load it is the pending rows plus the
     * server's reported count, less any rows filtered out. isMultiSelect, onSelectionChanged and
     * isSelectionActive compare it with what is shown.
     */
    public int itemCount = 0;
    public int loadedCount = 0;
    /**
     * Set only by applySortOrder(3), the date sort; ordenElegido consults it last, after the
     * amount, client and number flags.
     */
    public boolean hasMore = false;
    /**
     * True while a next-page request is in flight: onSelectionChanged sets it, isMultiSelect
     * returns it, and FetchActivitiesTask clears it when the page arrives.
     */
    public boolean hasMore2 = false;
    /**
     * Set by applyActiveFilter so that the next refreshFilterUi hides emptyMessageView once;
     * refreshFilterUi clears it straight after reading it.
     */
    public boolean isPaused = false;
    public boolean flagVisibilityFab = false;
    /**
     * Select-all state of the company filter dialog, stored by applyFilter for index 1 and passed
     * back when the dialog is reopened.
     */
    public boolean dateFilterActive = false;
    public boolean isQrChecked = false;
    public final ResponseReceiver responseReceiver = new ResponseReceiver(this);
    /**
     * Registered in onResume for the "Actualizar Mis Actividades Pendientes" local broadcast and
     * unregistered in onPause, so the dialog can only be closed by it while this screen is in the
     * foreground.
     */
    public final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the dialog schedulePendingSend shows while the pending information is sent
            MisActividades.this.progressDialog5.dismiss();
        }
    };
    /**
     * Main-thread handler used to delay reloads while the user types a search; each keystroke
     * removes all of its pending callbacks before posting a new one.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Most recent Volley request started here, either a delete of a server activity or a fetch of
     * its full record.
     */
    public StringRequest pendingRequest = null;
    /**
     * Running count of payment cancellations started for the receipt being deleted; each request
     * receives the value it had when it was issued as its position.
     */
    public int cancelIndex = 0;
    /**
     * Which list filter the last dialog was opened for: 0 client, 1 company, 2 estado, 3
     * actividades, 4 operaciones. applyFilter, resetFilters and applyActiveFilter all branch on
     * it.
     */
    public int activeFilterIndex = 0;
    /**
     * Spinner shared by the payment cancellations of one receipt; cancelarPago replaces it only
     * when none is showing.
     */
    public ProgressWaitDialog cancelProgressDialog = null;

    // Pide la contraseña antes de confirmar la operación indicada en el mensaje
    public static void showPasswordDialog(MisActividades actividades, String pendingId, String valor, String reason) {
        // The base dialog comes from HelperApp with the message and Confirmar and Cancelar
        // buttons; the custom view set below adds the password field and an error label to it.
        AlertDialog dialog = HelperApp.createMessageDialog(actividades, reason,
                "Confirmar", "Cancelar");
        View dialogLayout = LayoutInflater.from(actividades)
                .inflate(R.layout.dialog_password, null);
        final EditText etPassword = (EditText) dialogLayout.findViewById(R.id.etPassword);
        final TextView tvPassIncorrecta = (TextView) dialogLayout.findViewById(R.id.tvPassIncorrecta);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvMensaje);
        // reason may contain HTML markup, so it is rendered through Html.fromHtml; the scrolling
        // movement method lets a long message scroll within the title view.
        tvTitle.setText(Html.fromHtml(reason));
        tvTitle.setMovementMethod(new ScrollingMovementMethod());
        dialog.setView(dialogLayout);

        // Button handling is attached in an on-show listener because an AlertDialog's buttons can
        // only be reached once it is shown. The listener receives the dialog, the password field,
        // the error label, and the pending id and value the confirmation applies to.
        dialog.setOnShowListener(new PasswordConfirmOnShowListener(actividades, dialog,
                etPassword, pendingId, valor, tvPassIncorrecta));
        dialog.show();
    }

    // Solicita al servidor la cancelación de un pago de Mercado Pago (QR o tarjeta) del recibo
    public static void cancelarPago(MisActividades actividades, int index, boolean isQr, ReciboModel recibo,
                                    List list, int position) {
        // The dialog is stored on the activity and shared by the requests of the same receipt.
        if (actividades.cancelProgressDialog == null || !actividades.cancelProgressDialog.isShowing()) {
            actividades.cancelProgressDialog = new ProgressWaitDialog(actividades,
                    actividades.getString(R.string.cancelando_pago), true);
            actividades.cancelProgressDialog.show();
        }
        // The base URL is the fourth column of the SERVER row in the app master table; when no row
        // exists the base is left empty, and any exception while reading puts the fixed fallback
        // text in its place.
        String authorization = HelperApp.getAuthorization(actividades);
        String serverUrl;
        try {
            Cursor cursor = AppDatabase.getInstance(actividades).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                serverUrl = cursor.getString(3);
            } else {
                serverUrl = "";
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            serverUrl = "ocupado";
        }
        // The device MAC address and the authorization token travel as query parameters, as in the
        // other server calls in this class.
        String mac = HelperApp.getMacAddress();
        String idUsuario = actividades.usuario.getIdUsuario();
        String codigoempresa = actividades.usuario.getPermisos().codigoempresa;
        try {
            // The payload names the user, the company, the receipt's client and the payment_id of
            // the index-th QR or card payment, picked by isQr; the JSON text is placed directly in
            // the data parameter of the URL.
            JSONObject data = new JSONObject();
            data.put("idusuario", idUsuario);
            data.put("empresa", codigoempresa);
            data.put("cliente", recibo.cliente.getIdentificador());
            if (isQr) {
                data.put("payment_id", recibo.mercadoPagoQrs[index].getPaymentId());
            } else {
                data.put("payment_id", recibo.mercadoPagoTarjetas[index].getPaymentId());
            }
            String url = String.format("%s%s?authorization=%s&mac=%s&data=%s", serverUrl,
                    "/apph/mercadopago/cancelarpago", authorization, mac, data);
            // A successful response is handled by ReciboDeleteResponseListener, which receives the
            // receipt, the payment index, the position and the list; errors go to
            // CancelPaymentErrorListener. Both are constructed around this activity.
            StringRequest request = new StringRequest(url,
                    new ReciboDeleteResponseListener(actividades, isQr, recibo, index, position, list),
                    new CancelPaymentErrorListener(actividades));
            // Volley runs the request off the main thread and delivers both listeners back on the
            // main thread.
            AppController.getInstance().addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Devuelve {código de tipo, fecha yyyy-MM-dd, ""} usado para ordenar la lista
    public static String[] buildSortKey(Object item) {
        // Each model type gets a fixed code, from 14 for picking down to 0 for wander clients, and
        // its date converted from the pattern that type stores into yyyy-MM-dd. For example a
        // RemisionesModel stored as dd/MM/yyyy HH:mm:ss yields {"12", its yyyy-MM-dd date, ""}.
        String code;
        String uniqueId = "";
        String key = "";

        if (item instanceof PickingModel) {
            code = "14";
            key = HelperApp.convertDate(((PickingModel) item).getFecha(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof RemitoEntregaModel) {
            code = "13";
            key = HelperApp.convertDate(((RemitoEntregaModel) item).fecha,
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof RemisionesModel) {
            code = "12";
            key = HelperApp.convertDate(((RemisionesModel) item).getDate(),
                    "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof ReciboModel) {
            code = "11";
            key = HelperApp.convertDate(((ReciboModel) item).fechaRecibo,
                    "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof PresupuestoModel) {
            // Quotes and orders keep their time, in a pattern with two spaces before the hour. The
            // comparator and the date filters still read the leading date, and their length of 13
            // or more means the filters do not pad them with midnight.
            code = "10";
            key = HelperApp.convertDate(((PresupuestoModel) item).date,
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd  HH:mm:ss");
        } else if (item instanceof PedidoModel) {
            code = "9";
            key = HelperApp.convertDate(((PedidoModel) item).date,
                    "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd  HH:mm:ss");
        } else if (item instanceof ExpenseModel) {
            // Expenses are stored with slashes and without seconds, so their source pattern
            // differs from the other types.
            code = "8";
            key = HelperApp.convertDate(((ExpenseModel) item).fechaGasto,
                    "yyyy/MM/dd HH:mm", "yyyy-MM-dd");
        } else if (item instanceof TareasModel) {
            code = "7";
            key = HelperApp.convertDate(((TareasModel) item).getFecha(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof MotivoNoCompraModel) {
            code = "6";
            key = HelperApp.convertDate(((MotivoNoCompraModel) item).getDate(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof DevolucionesModel) {
            code = "5";
            key = HelperApp.convertDate(((DevolucionesModel) item).getDate(),
                    "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof EncuestaModel) {
            code = "4";
            key = HelperApp.convertDate(((EncuestaModel) item).fecha,
                    "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof ComodatoModel) {
            code = "3";
            key = HelperApp.convertDate(((ComodatoModel) item).getDate(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof ClienteModel) {
            code = "2";
            key = HelperApp.convertDate(((ClienteModel) item).getFechagestion(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof ClienteJsonFormModel) {
            code = "1";
            key = HelperApp.convertDate(((ClienteJsonFormModel) item).fecha,
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof ClienteWanderModel) {
            code = "0";
            key = HelperApp.convertDate(((ClienteWanderModel) item).getFechaGestion(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else {
            code = "0";
        }

        String[] result = null;

        // Slot 2 is always the empty uniqueId; callers only read slots 0 and 1.
        result = new String[]{code, key, uniqueId};

        return result;
    }

    /**
     * Runs when either search view is closed: drops the search filter, resets paging and the
     * search text, then reloads everything from the first page.
     */
    public final void reloadListData() {
        // This removes the string "0" from the list, the search filter key, not the element at
        // index 0.
        activeFilters.remove("0");
        MisActividades.this.offset = 0;
        MisActividades.this.itemCount = 0;
        MisActividades.this.loadedCount = 0;
        MisActividades.this.searchText = "";
        new LoadActividadesTask().execute(new Bitmap[0]);
    }

    /**
     * Options of a locally captured client card: Editar opens AMClientesActivity with the model,
     * Detalle opens the preview, Borrar deletes the record if it is still pending, and Enviar
     * posts it to the server.
     */
    @Override
    public final void onClienteChosen(String option, final ClienteModel model) {
        //Cuando el usuario hace click en un cliente en el Diálogo

        final ArrayList items = this.items;
        final String clienteName = model.getIdentificador();
        final String date = model.getFechagestion();
        String status = model.getEnable();
        switch (option) {
            case "Editar": {
                Intent intent = new Intent(MisActividades.this, AMClientesActivity.class);
                intent.putExtra("cliente", model);
                intent.putExtra("usuario", MisActividades.this.usuario);
                intent.putExtra("nuevo", false);
                startActivity(intent);
                break;
            }
            case "Detalle":
                // Sharing from the preview is offered unless the client is still pending, which
                // enable marks with "3".
                boolean share = !model.getEnable().equals("3");
                Intent intent3 = new Intent(getApplicationContext(), ClienteSoloPreview.class);
                intent3.putExtra("cliente", model);
                intent3.putExtra("usuario", MisActividades.this.usuario);
                intent3.putExtra("share", share);
                intent3.putExtra("home", 2);
                intent3.putExtra("codigo", "");
                intent3.putExtra("msj", "");
                startActivity(intent3);
                break;
            case "Borrar":
                // Only a pending client ("3") is deleted locally; for any other estado nothing is
                // deleted, but the reload below still runs.
                if (status.equals("3")) {
                    AppDatabase database = AppDatabase.getInstance(getBaseContext());
                    // Client rows in the pending table are keyed by CUIT under type "CLI"; a
                    // positive result is treated as success and reported with a green
                    // notification.
                    int result = database.deletePending(model.getCuit(), "", "CLI", status, true);
                    int notifyId = HelperApp.getNotificationId(clienteName);
                    // A client without identifier is titled with the placeholder code instead of
                    // null, and the same identifier is hashed into the notification id.
                    String title = String.format("CLIENTE | %s", clienteName == null ? "(XXXX-XXXXXXXX)" : clienteName);
                    if (result > 0) {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado",
                                date), notifyId, R.color.noti_verde,
                                false, date, "CLI", "Borrar", status, -1,
                                "", "", "", null, model);
                        // The item is removed at once for immediate feedback; the reload started
                        // after the switch case rebuilds the list from the database anyway.
                        items.remove(model);
                    } else {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Error al borrar",
                                date), notifyId, R.color.noti_rojo,
                                false, date, "CLI", "Borrar", status, -1,
                                "", "", "", null, model);
                    }
                }
                new LoadActividadesTask().execute(new Bitmap[0]);

                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    // A client that already has an identifier exists on the server and is sent as
                    // an edit; an empty or null identifier makes it a new send.
                    String operation = "Editar";
                    if (model.getIdentificador() == null || model.getIdentificador().equals(""))
                        operation = "Enviar";
                    String jsonClient = new Gson().toJson(model);
                    // Permissions are detached from the user before serialising so they are left
                    // out of the payload, and are put back afterwards.
                    PermisoModel permiso = usuario.getPermisos();
                    usuario.setPermisos(null);
                    String jsonUsuario = new Gson().toJson(usuario);
                    try {
                        JSONObject jobject = new JSONObject();
                        JSONObject clienteobject = new JSONObject(jsonClient);
                        JSONObject usuarioobject = new JSONObject(jsonUsuario);
                        // The payload is {cliente, usuario}, each the Gson JSON of its model,
                        // passed to sendCliente as text.
                        jobject.accumulate("cliente", clienteobject);
                        jobject.accumulate("usuario", usuarioobject);
                        new ServiceDispatcher(this).sendCliente(model, operation, jobject.toString());
                        // Shows loadingDialog while the send runs.
                        setFabMenuVisible(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Permissions are restored whether or not building the JSON failed, because
                    // the catch block does not return.
                    usuario.setPermisos(permiso);
                } else {
                    Toast.makeText(MisActividades.this, getString(R.string.conexion),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // queryChanged makes the debounced reload scheduled by onQueryTextChange skip its next
        // run, so submitting reloads only once.
        searchText = query;
        queryChanged = true;
        resetAndReload();
        return true;
    }

    /**
     * Same flow as onClienteChosen for wander clients, with rows stored under "clientewander";
     * Enviar starts ServiceSendClienteWander directly instead of going through a dispatcher
     * method.
     */
    @Override
    public final void onWanderChosen(String option, ClienteWanderModel model) {

        final ArrayList items = this.items;
        final String clienteName = model.getIdentificador();
        final String date = model.getFechaGestion();
        String status = model.getEnable();
        switch (option) {
            case "Editar": {
                Intent intent = new Intent(MisActividades.this, AMClienteWanderActivity.class);
                intent.putExtra("clientewander", model);
                intent.putExtra("usuario", usuario);
                intent.putExtra("nuevo", false);
                startActivity(intent);
                break;
            }
            case "Detalle":
                boolean share = !model.getEnable().equals("3");
                Intent intent3 = new Intent(getApplicationContext(),ClienteSoloPreview.class);
                intent3.putExtra("clientewander",model);
                intent3.putExtra("usuario",MisActividades.this.usuario);
                intent3.putExtra("share",share);
                intent3.putExtra("home", 2);
                intent3.putExtra("codigo", "");
                intent3.putExtra("msj", "");
                startActivity(intent3);
                break;
            case "Borrar":
                // As for regular clients, only a pending record is deleted locally, and the list
                // is reloaded whatever the outcome.
                if (status.equals("3")) {
                    AppDatabase database = AppDatabase.getInstance(getBaseContext());
                    int result = database.deletePending(model.getCuit(), "",
                            "clientewander", status, true);
                    int notifyId = HelperApp.getNotificationId(clienteName);
                    String title = String.format("CLIENTE | %s",
                            clienteName == null ? "(XXXX-XXXXXXXX)" : clienteName);
                    if (result > 0) {
                        HelperApp.showNotification(getApplicationContext(), title,
                                String.format("%s | Borrado", date), notifyId,
                                R.color.noti_verde, false, date,
                                "clientewander", "Borrar", status,
                                -1, "", "", "", null, model);
                        items.remove(model);
                    } else {
                        HelperApp.showNotification(getApplicationContext(), title,
                                String.format("%s | Error al borrar", date), notifyId,
                                R.color.noti_rojo, false, date,
                                "clientewander", "Borrar", status,
                                -1, "", "", "", null, model);
                    }
                }
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    String operation = "Editar";
                    if (model.getIdentificador() == null || model.getIdentificador().equals(""))
                        operation = "Enviar";
                    String jsonClient = new Gson().toJson(model);
                    PermisoModel permiso = usuario.getPermisos();
                    usuario.setPermisos(null);
                    String jsonUsuario = new Gson().toJson(usuario);
                    try {
                        JSONObject jobject = new JSONObject();
                        JSONObject clienteobject = new JSONObject(jsonClient);
                        JSONObject usuarioobject = new JSONObject(jsonUsuario);
                        jobject.accumulate("cliente", clienteobject);
                        jobject.accumulate("usuario", usuarioobject);
                        ServiceDispatcher dispatcher = new ServiceDispatcher(this);
                        // The payload travels to ServiceSendClienteWander through the static
                        // CommonUtils.sharedTitle that it reads, not as an intent extra. It must
                        // be set before startService.
                        CommonUtils.sharedTitle = jobject.toString();
                        Context context;
                        // The service is started from the dispatcher's context with the client and
                        // the mode as extras; the JSON payload itself travels through
                        // CommonUtils.sharedTitle, set just above.
                        Intent intent = new Intent(context = dispatcher.context, ServiceSendClienteWander.class);
                        intent.putExtra("clientewander", model);
                        intent.putExtra("mode", operation);
                        context.startService(intent);
                        setFabMenuVisible(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    usuario.setPermisos(permiso);
                } else
                    Toast.makeText(MisActividades.this, getString(R.string.conexion),
                            Toast.LENGTH_LONG).show();
                break;
        }
    }

    public String tipoItem;

    public String auxText;

    public ArrayList auxList;

    public ProgressWaitDialog progressDialog5;

    public int clientFilterState;

    public ArrayList filteredActivities2;

    public boolean isQueryChanged;

    public boolean sortByDate;

    public boolean sortByLocation;

    public ArrayList secondaryList;

    public ArrayList tempList;

    public ArrayList backupList;

    public boolean fullReload = false;

    public boolean acopioMode = false;

    /**
     * Hands a chosen order or quote back to the calling wizard. It checks that every promotion the
     * record carried is still active for the client, asks for confirmation, saves a report and
     * finishes with RESULT_OK and the promotions as extras; if a promotion is inactive it only
     * informs the user.
     */
    public final void importOrder(final Object order) {
        final ArrayList<ProductMinModel> lista = new ArrayList<>();
        // jsonActivities is reused for the record's promotions; clearing it first makes sure a
        // previous item's promotions are not checked again.
        jsonActivities = null;
        String idPedido = "(XXXX-XXXXXXXX)";

        if (order instanceof PedidoModel) {
            final PedidoModel pedido = (PedidoModel) order;
            lista.addAll(Arrays.asList(pedido.productMinModel));
            idPedido = pedido.nroPedido;
            //verificamos promociones
            if (!pedido.getPromociones().equals("")) {
                try {
                    jsonActivities = new JSONArray(((PedidoModel) order).getPromociones());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (order instanceof PresupuestoModel) {
            final PresupuestoModel presupuesto = (PresupuestoModel) order;
            lista.addAll(Arrays.asList(presupuesto.productMinModel));
            idPedido = presupuesto.nroPresupuesto;
            //verificamos promociones
            if (!presupuesto.getPromociones().equals("")) {
                try {
                    jsonActivities = new JSONArray(((PresupuestoModel) order).getPromociones());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Acopio mode only changes the wording shown in the messages.
        String representacion = acopioMode ? "Pedido Acopio" : "Pedido";
        final ClienteModel cliente;
        // The item's kind is taken from clientFilterState rather than from the model: 2 means the
        // screen lists quotes, any other value reads it as an order. tipoItem is stored for the
        // report saved on confirmation.
        if (clientFilterState == 2) {
            cliente = ((PresupuestoModel) order).cliente;
            tipoItem = "presupuesto";
            representacion = "Presupuesto";
        } else {
            cliente = ((PedidoModel) order).cliente;
            tipoItem = "pedido";
        }
        final String idPedido2 = idPedido;

        // resultado ends false as soon as one promotion is not active for the client's category
        // and zone in the user's company, and the loop stops there. A promotion that fails to
        // parse is skipped without changing the result.
        boolean resultado = true;
        final String info = adaptadores.UiHelpers.concatThree("Este ", representacion, " tiene promociones que no se pueden procesar, debido a que no se encuentran vigentes o porque el cliente seleccionado ya no las posee.");
        if (jsonActivities != null) {
            final com.google.gson.Gson gson = new com.google.gson.Gson();
            final AppDatabase db = AppDatabase.getInstance(MisActividades.this);

            for (int i = 0; i < jsonActivities.length(); i++) {
                try {
                    final ProductModel m = gson.fromJson(jsonActivities.getString(i), ProductModel.class);
                    final boolean resultado1 = db.hasActivePromocion(m.getIdpromo(), cliente.getCategoria(), cliente.getZona(), usuario.getPermisos().codigoempresa);
                    // Once false the result stays false; the break right after makes the first
                    // inactive promotion end the loop.
                    if (!resultado || !resultado1) {
                        resultado = false;
                    } else {
                        resultado = true;
                    }
                    if (!resultado) {
                        break;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (resultado) {
            final String info2 = UiHelpers.concatFive("¿Desea realizar el vuelco del ", representacion, " ", idPedido2, "? \n" +
                    "Recuerde, que se van a agregar los productos con los precios vigentes y sus respectivas cantidades.\n" +
                    "Si el producto ya se encuentra en el pedido, el mismo será reemplazado por el importado.\n" +
                    "Si alguno de los productos no esta disponible en el momento, no será posible agregarlo. ");

            final AlertDialog.Builder builder = new AlertDialog.Builder(MisActividades.this);
            builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
            builder.setIcon(R.mipmap.ic_info_outline_black_24dp);

            builder.setMessage(info2);
            builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    // Products flagged as new get an identifier suffixed with their position, for
                    // example id "A" at index 2 becomes "A_2", so two new products with the same
                    // id are kept apart when merged.
                    final ArrayList<ProductMinModel> elementoss = new ArrayList<>();

                    for (int i = 0; i < lista.size(); ) {
                        if (lista.get(i).isNew()) {
                            final String identificadorTemporal = lista.get(i).getIdentificador() + "_" + i;
                            lista.get(i).setIdentificador(identificadorTemporal);
                        }
                        // the helper returns the index of the next product to process
                        i = UiHelpers.addProductAndSum(lista.get(i), elementoss, i, 1);
                    }

                    //INICIO: Nuevo reporte
                    final ArrayList<ProductModel> listaPromos = new ArrayList<>();
                    //verificamos promociones
                    if (jsonActivities != null) {
                        final com.google.gson.Gson gson = new com.google.gson.Gson();
                        for (int i = 0; i < jsonActivities.length(); i++) {
                            try {
                                final ProductModel m = gson.fromJson(jsonActivities.getString(i), ProductModel.class);
                                listaPromos.add(m);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    final Context applicationContext = MisActividades.this.getApplicationContext();
                    // The report is stored under the item kind with the ".promociones" suffix and
                    // the selected client's identifier, together with the user and company;
                    // selectedClient must be set for this to work.
                    AppDatabase.getInstance(applicationContext).insertReporte(tipoItem,
                            new com.google.gson.Gson().toJson(order), ".promociones", selectedClient.getIdentificador(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                    //FIN: Nuevo reporte
                    final Intent returnIntent = new Intent();
                    // The caller receives the promotions, the client identifier the report was
                    // saved under, and whether a pedido or a presupuesto was imported, then this
                    // screen closes.
                    returnIntent.putParcelableArrayListExtra(AppConstants.EXTRA_PRODUCTOS, listaPromos);
                    returnIntent.putExtra("idreportesaved", selectedClient.getIdentificador());
                    returnIntent.putExtra("importando", tipoItem);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });
            builder.setNegativeButton("NO", new CancelClickListener());
            builder.create().show();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(MisActividades.this);
            builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
            builder.setIcon(R.mipmap.ic_info_outline_black_24dp);

            builder.setMessage(info);
            builder.setPositiveButton("OK", new CancelClickListener());
            builder.create().show();
        }
    }

    /**
     * Cancelling the date dialog clears the range it was opened for, the delivery range when
     * fullReload is set and the creation range otherwise, then reloads.
     */
    @Override
    public final void onFilterCancelled(final boolean isCancelled) {
        if (fullReload) {
            deliveryFrom = "";
            deliveryTo = "";
        } else {
            dateFrom = "";
            dateTo = "";
        }
        new LoadActividadesTask().execute(new Bitmap[0]);
    }

    // Modes 0-3: the button of the selected mode is highlighted, the others are reset.
    public final void applySortOrder(final int mode) {
        // Each mode sets exactly one of sortByDate, isQueryChanged, sortByLocation and hasMore,
        // and ordenElegido checks them in that order. Mode 0 is the amount button, 1 number, 2
        // client and 3 date; every mode also resets hasMore.
        switch (mode) {
            case 0: {
                sortByDate = true;
                isQueryChanged = false;
                sortByLocation = false;
                hasMore = false;
                // fabNewPedido is the amount button, so in mode 0 it alone turns colorPrimary
                // while the other three buttons return to their accent colour and default icons.
                fabNewPedido.setColorNormalResId(R.color.colorPrimary);
                sortNumericButton.setColorNormalResId(R.color.colorAccent);
                sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                sortAlphabeticButton.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                fabNewDevolucion.setColorNormalResId(R.color.colorAccent);
                fabNewDevolucion.setImageResource(R.mipmap.sort_alphabetic);
                break;
            }
            case 1: {
                sortByDate = false;
                isQueryChanged = true;
                sortByLocation = false;
                hasMore = false;
                sortNumericButton.setColorNormalResId(R.color.colorPrimary);
                fabNewPedido.setColorNormalResId(R.color.colorAccent);
                fabNewPedido.setImageResource(R.mipmap.sort_numeric);
                sortAlphabeticButton.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                fabNewDevolucion.setColorNormalResId(R.color.colorAccent);
                fabNewDevolucion.setImageResource(R.mipmap.sort_alphabetic);
                break;
            }
            case 2: {
                sortByDate = false;
                isQueryChanged = false;
                sortByLocation = true;
                hasMore = false;
                sortAlphabeticButton.setColorNormalResId(R.color.colorPrimary);
                sortNumericButton.setColorNormalResId(R.color.colorAccent);
                sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                fabNewPedido.setColorNormalResId(R.color.colorAccent);
                fabNewPedido.setImageResource(R.mipmap.sort_numeric);
                fabNewDevolucion.setColorNormalResId(R.color.colorAccent);
                fabNewDevolucion.setImageResource(R.mipmap.sort_alphabetic);
                break;
            }
            case 3: {
                sortByDate = false;
                isQueryChanged = false;
                sortByLocation = false;
                hasMore = true;
                fabNewDevolucion.setColorNormalResId(R.color.colorPrimary);
                fabNewPedido.setColorNormalResId(R.color.colorAccent);
                fabNewPedido.setImageResource(R.mipmap.sort_numeric);
                sortNumericButton.setColorNormalResId(R.color.colorAccent);
                sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                sortAlphabeticButton.setColorNormalResId(R.color.colorAccent);
                sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                break;
            }
        }
    }

    /**
     * Sends everything pending in the background through ServicePendingData as a JobScheduler job.
     * It shows progressDialog5, which dismissReceiver closes, points sharedList at the pending
     * items on screen, and passes the resend flag to the job.
     */
    public final void schedulePendingSend(final int reenviar) {
        // 0 marks a bulk send; the single-record path sets it back to 1 when used.
        pendingMode = 0;
        progressDialog5.show();

        sharedList = filteredActivities2;

        final PersistableBundle extras2 = new PersistableBundle();
        extras2.putString("actividades", "");
        // onlyone carries pendingMode (0 here), reenviar the caller's flag and frompendiente is
        // set to 1; the actividades extra is left empty.
        extras2.putInt("onlyone", pendingMode);
        extras2.putInt("reenviar", reenviar);
        extras2.putInt("frompendiente", 1);
        final JobScheduler jobScheduler2 = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        final ComponentName mServiceComponent2 = new ComponentName(MisActividades.this, ServicePendingData.class);

        // One-shot job run after at least one second on any network, retried with exponential
        // backoff starting at five seconds. Scheduling under PENDING_JOB_ID replaces any job
        // already scheduled with that id.
        final JobInfo jobInfo2 = new JobInfo.Builder(AppConstants.PENDING_JOB_ID, mServiceComponent2)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1000)
                .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setExtras(extras2)
                .build();
        // On API 23 exactly, a periodic job under PENDING_JOB_ID is scheduled in place of the
        // one-shot send job. It carries no extras, so onlyone, reenviar and frompendiente are not
        // passed on that version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            final JobInfo jobInfo3 = new JobInfo.Builder(AppConstants.PENDING_JOB_ID, mServiceComponent2)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(AppConstants.PENDING_INTERVAL_MINUTES))
                    .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .build();
            jobScheduler2.schedule(jobInfo3);
        } else {
            jobScheduler2.schedule(jobInfo2);
        }
    }

    /**
     * Options of an order or quote card. The fields both kinds share are read into locals first so
     * every branch works for either; msgP ("PED" or "PRE") is the pending-table type used when
     * deleting.
     */
    @Override
    public final void onOrderSelected(final GenericModel model, final String action, final boolean isCompleted) {
        final ArrayList elementos = items;
        final String nroPedido;
        final String returnText;
        final String idinterno;
        final String msgP;
        final String estado;
        final String empresaItem;
        final String fecha;

        if (model instanceof PedidoModel) {
            final PedidoModel pedido = (PedidoModel) model;
            idinterno = pedido.idinterno;
            nroPedido = pedido.nroPedido;
            fecha = pedido.date;
            estado = pedido.getEnable();
            empresaItem = pedido.getEmpresa();
            returnText = "Pedido";
            msgP = "PED";
        } else {
            final PresupuestoModel presupuesto = (PresupuestoModel) model;
            idinterno = presupuesto.idinterno;
            nroPedido = presupuesto.nroPresupuesto;
            fecha = presupuesto.date;
            estado = presupuesto.getEnable();
            empresaItem = presupuesto.getEmpresa();
            returnText = "Presupuesto";
            msgP = "PRE";
        }

        switch (action) {

            case "Detalle": {
                // Orders use request code 2 and quotes 3; onActivityResult reloads the list when
                // either preview returns RESULT_OK.
                int requestCode = 3;
                final boolean isReadyToSend = !estado.equals("3");
                Intent intent = new Intent(getApplicationContext(), PedidoPreview.class);
                final String promociones;
                if (model instanceof PedidoModel) {
                    final PedidoModel pedido = (PedidoModel) model;
                    final String codigo = pedido.nroPedido;
                    // A number that is neither empty nor the placeholder means the record exists
                    // on the server, so the preview opens in Editar mode; otherwise in Enviar
                    // mode.
                    intent.putExtra("mode",
                            codigo != null && !codigo.equals("") && !codigo.equals("(XXXX-XXXXXXXX)") ? "Editar" : "Enviar");
                    intent.putExtra("idInterno", pedido.idinterno);
                    intent.putExtra("cliente", pedido.cliente);
                    promociones = pedido.getPromociones();
                    requestCode = 2;
                } else {
                    intent = new Intent(getApplicationContext(), PresupuestoPreview.class);
                    final PresupuestoModel presupuesto = (PresupuestoModel) model;
                    final String codigo = presupuesto.nroPresupuesto;
                    intent.putExtra("mode",
                            codigo != null && !codigo.equals("") && !codigo.equals("(XXXX-XXXXXXXX)") ? "Editar" : "Enviar");
                    intent.putExtra("idinterno", presupuesto.idinterno);
                    intent.putExtra("cliente", presupuesto.cliente);
                    promociones = presupuesto.getPromociones();
                }
                // The record's promotions are handed to the preview through
                // SharedData.promocionesImportadas, parsed as a product list, rather than as an
                // extra; nothing is set when there are none.
                if (!promociones.equals("")) {
                    final Type listType = new MisActividadesProductListType(this).getType();
                    SharedData.promocionesImportadas = new com.google.gson.Gson().fromJson(promociones, listType);
                }
                intent.putExtra("usuario", usuario);
                intent.putExtra("share", isReadyToSend);
                intent.putExtra("home", 2);
                intent.putExtra("showdialog", "");
                startActivityForResult(intent, requestCode, null);
                break;
            }
            case "Editar": {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MisActividades.this);
                // The warning explains that editing removes the record from the automatic send;
                // the actual edit is carried out by OrderSendClickListener, which receives the
                // internal id, type, estado, company and model.
                builder.setMessage("La operación se encuentra pendiente de ser enviada al servidor de forma automática. Si se edita se quitara de la lista de envío y debe finalizarla nuevamente para que se envíe correctamente.");
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(MisActividades.this, "ATENCIÓN", false, false));
                builder.setCancelable(false);
                builder.setPositiveButton("Aceptar", new OrderSendClickListener(MisActividades.this, idinterno, msgP, estado, empresaItem, model));
                builder.setNegativeButton("Cancelar", new CancelClickListener());
                builder.show();
                break;
            }
            case "Enviar": {
                String modo;
                if (model instanceof PedidoModel) {
                    final String codigo = ((PedidoModel) model).nroPedido;
                    // The same rule as for Detalle decides between a new send and an edit of an
                    // existing server record.
                    if (codigo == null || codigo.equals("") || codigo.equals("(XXXX-XXXXXXXX)")) {
                        modo = "Enviar";
                    } else {
                        modo = "Editar";
                    }
                } else {
                    final String codigo = ((PresupuestoModel) model).nroPresupuesto;
                    if (codigo == null || codigo.equals("") || codigo.equals("(XXXX-XXXXXXXX)")) {
                        modo = "Enviar";
                    } else {
                        modo = "Editar";
                    }
                }
                if (HelperApp.isOnline(this, true)) {
                    // pendingMode 1 and pendingModel record which single record is in flight, so
                    // sendPendingModel can resend it later with an observation.
                    pendingMode = 1;
                    pendingModel = model;

                    if (model instanceof PedidoModel) {
                        final PedidoModel pedido = (PedidoModel) model;
                        final String json = new com.google.gson.Gson().toJson(pedido);
                        new ServiceDispatcher(this).sendPedido(pedido, modo, json, 1, pendingMode);
                    } else {
                        final PresupuestoModel presupuesto = (PresupuestoModel) model;
                        final String json = new com.google.gson.Gson().toJson(presupuesto);
                        final ServiceDispatcher dispatcher = new ServiceDispatcher(this);
                        final String codigoempresa = usuario.getPermisos().codigoempresa;
                        // Quotes are dispatched with their internal id, orders with the whole
                        // model; both pass the JSON text and pendingMode.
                        dispatcher.sendPresupuesto(presupuesto.idinterno, modo, json, 1, pendingMode, false);
                    }

                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(MisActividades.this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case "Borrar": {
                // A pending record ("3") is deleted from the local table; a record already sent is
                // deleted through a Borrar request to the server instead, and is removed from the
                // list at once.
                if (estado.equals("3")) {
                    final AppDatabase db = AppDatabase.getInstance(MisActividades.this.getBaseContext());
                    final int rowsUpdated = db.deletePending(idinterno, "", msgP, estado, true);
                    final int id = HelperApp.getNotificationId(nroPedido);
                    final String title = String.format(returnText + " | %s", (nroPedido == null) ? "(XXXX-XXXXXXXX)" : nroPedido);

                    if (rowsUpdated > 0) {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado", fecha), id, R.color.noti_verde, false, fecha, msgP, "Borrar", estado, -1, "", "", "", null, model);

                        elementos.remove(model);
                    } else {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Error al borrar", fecha), id, R.color.noti_rojo, false, fecha, msgP, "Borrar", estado, -1, "", "", "", null, model);
                    }
                } else {
                    if (model instanceof PedidoModel) {
                        final PedidoModel pedido = (PedidoModel) model;
                        final String json = new com.google.gson.Gson().toJson(pedido);
                        new ServiceDispatcher(this).sendPedido(pedido, "Borrar", json, 1, -1);
                    } else {
                        final PresupuestoModel presupuesto = (PresupuestoModel) model;
                        final String json = new com.google.gson.Gson().toJson(presupuesto);
                        final ServiceDispatcher dispatcher = new ServiceDispatcher(this);
                        final String codigoempresa = usuario.getPermisos().codigoempresa;
                        dispatcher.sendPresupuesto(presupuesto.nroPresupuesto, "Borrar", json, 1, -1, false);
                    }

                    setFabMenuVisible(true);

                    elementos.remove(model);
                }
                // The list is rebuilt after either kind of delete, whether or not the local delete
                // succeeded.
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
            }
        }
    }

    public FloatingActionButton fabSecondary;

    public Menu optionsMenu;

    public int searchMode;

    public String timeFrom = "";

    public boolean deliveryDateMode = false;

    public boolean adapterFlag = false;

    /**
     * Resends pendingModel with its resend flag set and the server observation attached (for
     * orders, also the extra stock value) when pendingMode is 1; when pendingMode is 0 it
     * schedules the bulk resend instead. Offline, it only shows the connection message.
     */
    public final void sendPendingModel(String observation, String extra) {
        if (HelperApp.isOnline(this, true)) {
            if (pendingMode == 1) {
                Object model = pendingModel;
                if (model instanceof ReciboModel) {
                    ((ReciboModel) model).setReenvio(1);
                    getApplicationContext();
                    ReciboModel recibo = (ReciboModel) pendingModel;
                    String json = new Gson().toJson(recibo);
                    new ServiceDispatcher(this).sendRecibo((ReciboModel) pendingModel, "Enviar", json, 1, 1);
                } else if (model instanceof PedidoModel) {
                    ((PedidoModel) model).setPasstockpedfc(extra);
                    ((PedidoModel) pendingModel).setReenvio(1);
                    ((PedidoModel) pendingModel).setComServer(observation);
                    getApplicationContext();
                    PedidoModel pedido = (PedidoModel) pendingModel;
                    String json = new Gson().toJson(pedido);
                    new ServiceDispatcher(this).sendPedido((PedidoModel) pendingModel, "Enviar", json, 1, 1);
                } else if (model instanceof PresupuestoModel) {
                    ((PresupuestoModel) model).setReenvio(1);
                    ((PresupuestoModel) pendingModel).setComServer(observation);
                    getApplicationContext();
                    PresupuestoModel presupuesto = (PresupuestoModel) pendingModel;
                    String json = new Gson().toJson(presupuesto);
                    ServiceDispatcher dispatcher = new ServiceDispatcher(this);
                    String nroPresupuesto = ((PresupuestoModel) pendingModel).nroPresupuesto;
                    String codigoempresa = usuario.getPermisos().codigoempresa;
                    dispatcher.sendPresupuesto(nroPresupuesto, "Enviar", json, 1, 1, false);
                } else if (model instanceof ComodatoModel) {
                    ((ComodatoModel) model).setReenvio(1);
                    ((ComodatoModel) pendingModel).setComServer(observation);
                    getApplicationContext();
                    ComodatoModel comodato = (ComodatoModel) pendingModel;
                    String json = new Gson().toJson(comodato);
                    new ServiceDispatcher(this).sendComodato((ComodatoModel) pendingModel, "Enviar", json, 1, 1);
                }
            } else {
                // The bulk path passes reenviar=1 to the job.
                schedulePendingSend(1);
            }
            setFabMenuVisible(true);
        } else {
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Options of a delivery remittance: Detalle opens its preview, Enviar sends it, Borrar deletes
     * it when pending, and Editar reopens it in RemitoEntregaActivity.
     */
    @Override
    public final void onRemitoEntregaChosen(String option, RemitoEntregaModel completo) {

        AppDatabase db = AppDatabase.getInstance(this);

        switch (option) {
            case "Detalle":
                Intent intent3 = new Intent(getApplicationContext(), RemitosEntregaPreview.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("entrega remitos", completo);
                intent3.putExtra("usuario", completo.getUsuarioModel());
                intent3.putExtra("cliente", completo.getClienteModel());
                intent3.putExtra("share", false);
                intent3.putExtra("home", 2);
                intent3.putExtra("showdialog", "");
                startActivity(intent3);
                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    pendingMode = 1;
                    pendingModel = completo;
                    // A remittance without a number has not reached the server yet, so it is sent
                    // as new; one with a number is sent as an edit.
                    String mode = (completo.nro == null || completo.nro.equals("")) ? "Enviar" : "Editar";

                    new ServiceDispatcher(getApplicationContext()).sendRemitoEntrega(completo, mode, "");
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }

                break;
            case "Borrar":
                // Only records whose estado is "3" can be deleted here; any other state is
                // ignored without a message.
                if (completo.estado.equals("3")) {
                    db.deletePending(completo.idinterno, "", "entrega remitos", "3", true);

                    new LoadActividadesTask().execute(new Bitmap[0]);
                }
                break;
            case "Editar":
                Intent intent2 = new Intent(MisActividades.this, RemitoEntregaActivity.class);
                // The pending record is deleted before the editor opens; the editor receives the
                // model to save again, and this screen finishes.
                db.deletePending(completo.idinterno, "", "entrega remitos", "3", true);
                intent2.putExtra("entrega remitos", completo);
                intent2.putExtra("usuario", completo.getUsuarioModel());
                intent2.putExtra("cliente", completo.getClienteModel());
                intent2.putExtra("mode", "Editar");
                startActivity(intent2);
                finish();
                break;

        }
    }

    /**
     * Shows or hides loadingDialog, the progress dialog created in onCreate with the sending
     * message.
     */
    public final void setFabMenuVisible(boolean visible) {

        if (visible) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }

    }

    /**
     * Offers today, this week, this month, the last 30 days or a custom range, for the creation
     * date or, when deliveryDateMode is set, the delivery date. Presets set the range and reload
     * at once; the custom option opens DateFilterDialog, whose result comes back through
     * onFilterApplied.
     */
    public final void showDateFilterDialog() {
        String[] options = {getString(R.string.dialog_opcion_fecha_hoy),
                getString(R.string.dialog_opcion_fecha_semana),
                getString(R.string.dialog_opcion_fecha_mes),
                getString(R.string.dialog_opcion_fecha_dias),
                getString(R.string.dialog_opcion_fecha_personalizado)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        String title = deliveryDateMode ? "FILTRO DE FECHAS DE ENTREGA" : "FILTRO DE FECHAS";
        builder.setTitle(title);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // now is formatted as yyyy-MM-dd HH:mm:ss; the month option later splits it on "-"
                // to take the year and month.
                String now = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                MisActividades actividades = MisActividades.this;
                // 0 recarga la lista; 1 la deja como está
                int skipReload;
                // The nested checks select the option by its index 0 to 4; an index outside that
                // range leaves skipReload at 0 and simply reloads.
                if (which != 0) {
                    skipReload = 1;
                    if (which != 1) {
                        if (which != 2) {
                            if (which != 3) {
                                if (which == 4) {
                                    String fechaInicio;
                                    String fechaFin;
                                    String horaInicio;
                                    String horaFin;
                                    if (actividades.deliveryDateMode) {
                                        // For the custom option the current range is shown as
                                        // dd/MM/yyyy; values with "-" are converted, otherwise the
                                        // date part before any space is passed as it is.
                                        fechaInicio = actividades.deliveryFrom.split(" ")[0];
                                        fechaFin = actividades.deliveryTo.split(" ")[0];
                                        if (actividades.deliveryFrom.contains("-")) {
                                            fechaInicio = HelperApp.convertDate(actividades.deliveryFrom, "yyyy-MM-dd", "dd/MM/yyyy");
                                            fechaFin = HelperApp.convertDate(actividades.deliveryTo, "yyyy-MM-dd", "dd/MM/yyyy");
                                        }
                                        // Delivery dates carry no times in the dialog.
                                        horaInicio = "";
                                        horaFin = "";
                                    } else {
                                        fechaInicio = actividades.dateFrom.split(" ")[0];
                                        fechaFin = actividades.dateTo.split(" ")[0];
                                        horaInicio = actividades.timeFrom;
                                        horaFin = actividades.timeTo;
                                        if (actividades.dateFrom.contains("-")) {
                                            fechaInicio = HelperApp.convertDate(actividades.dateFrom, "yyyy-MM-dd", "dd/MM/yyyy");
                                            fechaFin = HelperApp.convertDate(actividades.dateTo, "yyyy-MM-dd", "dd/MM/yyyy");
                                        }
                                    }
                                    FragmentManager fragmentManager = actividades.getFragmentManager();
                                    DateFilterDialog dateFilterDialog = new DateFilterDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title",
                                            actividades.deliveryDateMode ? "Filtros por Fecha de Entrega" : "Filtros por Fecha");
                                    bundle.putString("fecha_inicio", fechaInicio);
                                    bundle.putString("fecha_fin", fechaFin);
                                    bundle.putString("hora_inicio", horaInicio);
                                    bundle.putString("hora_fin", horaFin);
                                    bundle.putString("condicion_venta", "");
                                    bundle.putString("codempresa", actividades.usuario.getPermisos().codigoempresa);
                                    dateFilterDialog.setArguments(bundle);
                                    dateFilterDialog.show(fragmentManager, "");
                                } else {
                                    skipReload = 0;
                                }
                            } else {
                                if (actividades.deliveryDateMode) {
                                    // Last 30 days, from 30 days before now up to today.
                                    actividades.deliveryFrom = HelperApp.addDays(-30, now);
                                    actividades.deliveryTo = HelperApp.addDays(0, now);
                                } else {
                                    actividades.dateFrom = HelperApp.addDays(-30, now);
                                    actividades.dateTo = HelperApp.addDays(0, now);
                                }
                                skipReload = 0;
                            }
                        } else {
                            String year = now.split("-")[0];
                            String month = now.split("-")[1];
                            if (actividades.deliveryDateMode) {
                                // First day of the current month at midnight, built from the year
                                // and month of now joined to "-01 00:00:00".
                                actividades.deliveryFrom = UiHelpers.concatFour(year, "-", month, "-01 00:00:00");
                                actividades.deliveryTo = HelperApp.addDays(0, now);
                            } else {
                                actividades.dateFrom = UiHelpers.concatFour(year, "-", month, "-01 00:00:00");
                                actividades.dateTo = HelperApp.addDays(0, now);
                            }
                            skipReload = 0;
                        }
                    } else {
                        if (actividades.deliveryDateMode) {
                            actividades.deliveryFrom = HelperApp.getWeekStart();
                            actividades.deliveryTo = HelperApp.getWeekEnd();
                        } else {
                            actividades.dateFrom = HelperApp.getWeekStart();
                            actividades.dateTo = HelperApp.getWeekEnd();
                        }
                        skipReload = 0;
                    }
                } else {
                    if (actividades.deliveryDateMode) {
                        actividades.deliveryFrom = HelperApp.addDays(0, now);
                        actividades.deliveryTo = HelperApp.addDays(0, now);
                    } else {
                        actividades.dateFrom = HelperApp.addDays(0, now);
                        actividades.dateTo = HelperApp.addDays(0, now);
                        // Only the "today" option clears the custom times; week, month and
                        // last-30-days keep any times left by a previous custom range.
                        actividades.timeFrom = "";
                        actividades.timeTo = "";
                    }
                    skipReload = 0;
                }
                // Marks the matching button, adds "2" or "3" to activeFilters once, resets paging
                // and reloads from the first page.
                if (skipReload == 0) {
                    if (actividades.deliveryDateMode) {
                        actividades.endDateFab.setColorNormalResId(R.color.colorPrimary);
                        if (!actividades.activeFilters.contains("3")) {
                            actividades.activeFilters.add("3");
                        }
                    } else {
                        actividades.fabClearFilter.setColorNormalResId(R.color.colorPrimary);
                        if (!actividades.activeFilters.contains("2")) {
                            actividades.activeFilters.add("2");
                        }
                    }
                    actividades.offset = 0;
                    actividades.pageSize = 20;
                    actividades.new LoadActividadesTask().execute(new Bitmap[0]);
                }
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("SALIR", (dialogInterface, which) -> dialogInterface.dismiss());
        // Clears only the range the dialog was opened for, plus both times, then drops the
        // activeFilters key of each range that is now empty before reloading.
        builder.setNeutralButton("QUITAR FILTRO", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                MisActividades actividades = MisActividades.this;
                if (actividades.deliveryDateMode) {
                    actividades.endDateFab.setColorNormalResId(R.color.colorAccent);
                    actividades.deliveryFrom = "";
                    actividades.deliveryTo = "";
                    actividades.timeFrom = "";
                    actividades.timeTo = "";
                } else {
                    actividades.fabClearFilter.setColorNormalResId(R.color.colorAccent);
                    actividades.dateFrom = "";
                    actividades.dateTo = "";
                    actividades.timeFrom = "";
                    actividades.timeTo = "";
                }
                if (actividades.dateFrom.equals("")) {
                    actividades.activeFilters.remove("2");
                }
                if (actividades.deliveryFrom.equals("")) {
                    actividades.activeFilters.remove("3");
                }
                actividades.offset = 0;
                actividades.pageSize = 20;
                actividades.new LoadActividadesTask().execute(new Bitmap[0]);
            }
        });
        AlertDialog dialog = builder.create();
        // The buttons only exist once the dialog is shown, so their colour is applied in the show
        // listener.
        dialog.setOnShowListener(shownDialog -> {
            int color = getResources().getColor(R.color.colorPrimary);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);
        });
        dialog.show();
    }

    /**
     * Shows or hides the toolbar actions around the FAB menu: search, code search, filter and sync
     * follow activado, while summary and send stay hidden in select mode (adapterFlag).
     */
    public final void setFilterMode(boolean activado) {
        try {
            optionsMenu.findItem(R.id.action_search).setVisible(activado);
            optionsMenu.findItem(R.id.action_search_code).setVisible(activado);
            optionsMenu.findItem(R.id.action_filtro).setVisible(activado);
            optionsMenu.findItem(R.id.action_sinc).setVisible(activado);

            if (adapterFlag) {
                optionsMenu.findItem(R.id.action_resumen).setVisible(false);
                optionsMenu.findItem(R.id.action_send).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_resumen).setVisible(activado);
                optionsMenu.findItem(R.id.action_send).setVisible(activado);
            }

            // Ambas ramas terminan en el registro de error
            if (activado) {
                throw null;
            }
            throw null;

        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    @Override
    public final void onSurveySelected(String option, final EncuestaModel completo) {
        switch (option) {
            case "Detalle":
                // A survey with a server id is shareable from the preview; an empty id means it
                // has not been sent.
                boolean encuestasbydates = !completo.id.equals("");
                Intent intencion = new Intent(getApplicationContext(), EncuestaPreview.class);
                intencion.putExtra("encuesta", completo);
                intencion.putExtra("cliente", selectedClient);
                intencion.putExtra("share", encuestasbydates);
                startActivity(intencion);

                break;
            case "Borrar":
                // An unsent survey is deleted from the pending table by internal id and its
                // enviada value; one already sent is deleted through a Borrar request instead.
                if (completo.id.equals("")) {
                    int deleted = AppDatabase.getInstance(getBaseContext()).deletePending(completo.idinterno, "", "encuesta", completo.enviada, true);
                    int notificationId = HelperApp.parseIntSafe(completo.id);
                    if (deleted > 0) {
                        HelperApp.showNotification(getApplicationContext(), "Encuesta", String.format("%s | Borrado", completo.fecha), notificationId, R.color.noti_verde, false, completo.fecha, "encuesta", "Borrar", completo.enviada, -1, "", "", "", null, completo);
                        items.remove(completo);
                    } else {
                        HelperApp.showNotification(getApplicationContext(), "Encuesta", String.format("%s | Error al borrar", completo.fecha), notificationId, R.color.noti_rojo, false, completo.fecha, "encuesta", "Borrar", completo.enviada, -1, "", "", "", null, completo);
                    }
                } else {
                    new ServiceDispatcher(this).sendEncuesta(completo, "Borrar", 1, pendingMode, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                    setFabMenuVisible(true);
                    items.remove(completo);
                }
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    // A survey without a server id is sent as new, one with an id as an edit.
                    new ServiceDispatcher(this).sendEncuesta(completo, completo.id == null || completo.id.equals("") ? "Enviar" : "Editar", 1, pendingMode, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            case "Editar":
                // Editing a survey of another company switches the active company first;
                // indexOfEmpresa's 999 is treated as not found, in which case the editor still
                // opens in the current company.
                if (!String.valueOf(completo.empresa).equals(usuario.getPermisos().codigoempresa)) {
                    int pos = indexOfEmpresa(completo.empresa);
                    if (pos != 999) onEmpresaSeleccionada(pos);
                }

                Intent intent = new Intent(MisActividades.this, EncuestaActivity.class);
                intent.putExtra("cliente", completo.clientemodel);
                intent.putExtra("usuario", usuario);
                intent.putExtra("encuesta", completo);
                intent.putExtra("mode", "Editar");
                startActivity(intent);
                break;
        }

    }

    /**
     * Shows the footer spinner only while more than 20 rows are expected and a footer exists, and
     * reports hasMore2, which is true while a page request is in flight.
     */
    @Override
    public final boolean isMultiSelect() {

        if (itemCount > 20 && loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            if (loadingLayout != null)
                loadingLayout.setVisibility(View.GONE);
        }

        return hasMore2;
    }

    @Override
    public final void onDevolucionChosen(String option, DevolucionesModel model) {

        switch (option) {
            case "Detalle":
                // Sharing is offered for every record except those whose estado is "3".
                boolean b = !model.getEstado().equals("3");
                Intent intent3 = new Intent(getApplicationContext(), DevolucionesPreview.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("devoluciones", model);
                intent3.putExtra("usuario", model.getUsuarioModel());
                intent3.putExtra("cliente", model.getClienteModel());
                intent3.putExtra("share", b);
                intent3.putExtra("home", 2);
                startActivity(intent3);
                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    pendingMode = 1;
                    pendingModel = model;
                    // A return without a number has not reached the server yet, so it is sent as
                    // new; with a number it is sent as an edit.
                    String mode = (model.getNumero() == null || model.getNumero().equals("")) ? "Enviar" : "Editar";

                    new ServiceDispatcher(getApplicationContext()).sendDevolucion(model, mode, "");
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }

                break;
            case "Borrar":
                // Only records whose estado is "3" are deleted; the list reloads only after a
                // delete.
                if (model.getEstado().equals("3")) {
                    AppDatabase.getInstance(this).deletePending(model.getIdInterno(), "", "devoluciones", "3", true);
                    new LoadActividadesTask().execute(new Bitmap[0]);
                }
                break;
            case "Editar":
                // As for surveys, editing a return of another company switches the active company
                // first when that company is found.
                if (!String.valueOf(model.getEmpresa()).equals(usuario.getPermisos().codigoempresa)) {
                    int pos = indexOfEmpresa(model.getEmpresa());
                    if (pos != 999) onEmpresaSeleccionada(pos);
                }

                Intent intent = new Intent(MisActividades.this, Wizard_order_2_pro_devolucion.class);
                intent.putExtra("devoluciones", model);
                intent.putExtra("usuario", model.getUsuarioModel());
                intent.putExtra("cliente", model.getClienteModel());
                intent.putExtra("mode", "Editar");
                startActivity(intent);
                break;

        }

    }

    public FloatingActionButton fabSortByNumber;

    public boolean clientFilterOn;

    public FloatingActionButton fabSortByName;

    public boolean empresaFilterOn;

    public FloatingActionButton fabSortByTotal;

    public boolean estadoFilterOn;

    public FloatingActionButton fabSortByClient;

    public boolean operacionFilterOn;

    public FloatingActionButton fabFilterClient;

    public boolean tipoFilterOn;

    public boolean operacionFilterChecked;

    public FloatingActionButton fabFilterEmpresa;

    public boolean clientFilterChecked;

    public FloatingActionButton fabFilterEstado;

    public boolean empresaFilterChecked;

    public boolean estadoFilterChecked;

    public boolean tipoFilterChecked;

    public FloatingActionButton fabFilterOperacion;

    public FloatingActionButton fabFilterTipo;

    public boolean sortByNumberActive;

    public boolean sortByNameActive;

    public boolean sortByTotalActive;

    public boolean sortByClientActive;

    public boolean sortByNumberReverse;

    public boolean sortByNameReverse;

    public boolean sortByTotalReverse;

    public boolean sortByClientReverse;

    public ArrayList selectedClientes;

    public ArrayList selectedEmpresas;

    public ArrayList selectedEstados;

    public ArrayList selectedOperaciones;

    public ArrayList selectedTipos;

    public ArrayList filteredPedidos;

    public ArrayList filteredComodatos;

    public ArrayList filteredRemisiones;

    public ArrayList actividadesList;

    public ArrayList filteredPickings;

    public ArrayList filteredActividades;

    public boolean clearAllFilters;

    public boolean hasAttachments = false;

    public int refreshCount = 0;

    /**
     * Options of a server activity. Borrar asks the server to delete it behind a cancellable
     * spinner; Editar switches company first when the activity belongs to another; everything else
     * fetches the full record through fetchActividadDetail.
     */
    @Override
    public final void onActivityApiSelected(String operation, ActividadApiModel item) {

        // ===== BORRAR =====
        if (operation.equals("Borrar")) {

            ProgressWaitDialog loadingDialog = new ProgressWaitDialog(this, "Borrando la actividad...", true);
            // cancelCallback lets the user dismiss the wait; CancelActividadesListener is built
            // around this activity.
            loadingDialog.cancelCallback = new CancelActividadesListener(this);
            loadingDialog.show();

            String token = HelperApp.getAuthorization(this);
            String ip;
            try {
                // The base URL is read from the SERVER row exactly as in cancelarPago, with the
                // same fallbacks.
                Cursor cur = AppDatabase.getInstance(this).getAppMaster("SERVER");

                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    ip = cur.getString(3);
                } else {
                    ip = "";
                }
                if (cur != null) cur.close();
            } catch (Exception e) {
                e.printStackTrace();
                ip = "ocupado";
            }

            String activitiesUrl = String.format(
                    "%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idweb=%s&operacion=%s",
                    ip,
                    "/apph/get/misactividades/eliminar",
                    token,
                    HelperApp.getMacAddress(),
                    usuario.getIdUsuario(),
                    usuario.getPermisos().codigoempresa,
                    item.getIdweb(),
                    Integer.valueOf(item.getOperacion())
            );

            // The response listener and the error listener both receive the spinner so either
            // outcome can close it.
            pendingRequest = new com.android.volley.toolbox.StringRequest(
                    activitiesUrl,
                    new ActividadesResponseListener(this, loadingDialog),
                    new ActividadDeleteErrorListener(this, loadingDialog)
            );

            AppController.getInstance().addToRequestQueue(pendingRequest);
            return;
        }

        if (operation.equals("Editar")) {

            // Verificar si necesita cambiar de empresa
            if (!String.valueOf(item.getEmpresa()).equals(usuario.getPermisos().codigoempresa)) {

                int empresaIndex = indexOfEmpresa(String.valueOf(item.getEmpresa()));

                if (empresaIndex != 999) {
                    // Cambiar empresa
                    onEmpresaSeleccionada(empresaIndex);

                    fetchActividadDetail(operation, item);
                }
                // Empresa no encontrada: no se hace nada
                return;
            }
        }

        fetchActividadDetail(operation, item);
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // The text is stored straight away so that any reload started in the meantime already uses
        // it.
        searchText = newText;

        // Espera 4 segundos sin cambios antes de recargar
        mainHandler.removeCallbacksAndMessages(null);
        // Each keystroke cancels the previous pending reload, so only the last change within four
        // seconds reloads once. If onQueryTextSubmit ran in between, queryChanged is set and this
        // run is skipped.
        mainHandler.postDelayed(() -> {
            if (!queryChanged) {
                resetAndReload();
            }
            queryChanged = false;
        }, 4000L);
        return true;
    }

    /**
     * Options of a loan. Detalle and Editar only build an intent, started at the end of the
     * method; Borrar and Enviar act directly.
     */
    @Override
    public final void onComodatoSelected(String string, ComodatoModel comodatoModel) {

        ArrayList lista = items;
        Intent intent = null;

        String codigo = comodatoModel.getIdInterno();
        String numero = comodatoModel.getNumero();
        String mercaderia = comodatoModel.getName();
        String estado = comodatoModel.getEstado();

        switch (string) {

            case "Detalle":
                // Sharing is offered unless the loan is still pending ("3").
                boolean share = !estado.equals("3");
                intent = new Intent(getApplicationContext(), ComodatoPreview.class);
                intent.putExtra("comprobante padre", comodatoModel);
                intent.putExtra("cliente", comodatoModel.getCliente());
                intent.putExtra("usuario", usuario);
                intent.putExtra("share", share);
                intent.putExtra("home", 2);
                intent.putExtra("showdialog", "");
                break;
            case "Editar":

                ArrayList comodatoProduct = new ArrayList();
                ArrayList comodatoList = new ArrayList();
                // This is the default editor. It is replaced only when the comodato display
                // setting is "2". The comodato wizards are opened by name, as BaseActivity opens
                // the other wizards, so this list does not depend on them.
                intent = new Intent().setClassName(this, "com.gartevik.glisergo.Wizard_order_2_pro_comodato");

                for (ProductMinModel item : Arrays.asList(comodatoModel.getProductMinModel())) {
                    comodatoProduct.add(item);
                }

                ClienteModel cliente = comodatoModel.getCliente();

                // The loop merges products through addProductAndSum, as in importOrder, with
                // primerToque fixed at 1; the merged list becomes the editor's products.
                for (int i = 0, primerToque = 1;
                     i < comodatoProduct.size();
                     i = UiHelpers.addProductAndSum((ProductMinModel) comodatoProduct.get(i), comodatoList, i, primerToque)) {
                }
                // p_comodato_visualizacion, resolved for the current configuration, chooses the
                // editor class.
                String fac_comodato = HelperApp.getVisualizacion(this, usuario.getPermisos().p_comodato_visualizacion, getResources().getConfiguration());
                switch (fac_comodato) {
                    case "2":
                        intent = new Intent().setClassName(this, "com.gartevik.glisergo.Wizard_order_2_pro_p1_comodato");
                        break;
                    default:
                        break;
                }

                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putParcelableArrayListExtra("productos", comodatoList);
                intent.putExtra("comprobante padre", comodatoModel);

                // A loan with a number already exists on the server, so the editor opens in Editar
                // mode.
                String modo = (comodatoModel.getNumero() == null || comodatoModel.getNumero().equals("")) ? "Enviar" : "Editar";
                intent.putExtra("mode", modo);

                break;
            case "Borrar":

                if (estado.equals("3")) {

                    //BORRAR COMPROBANTES PREVIOS NO TRANSMITIDOS
                    int borrado = AppDatabase.getInstance(getBaseContext()).deletePending(codigo, "", "comodato", estado, true);
                    // The loan number is parsed into the notification id; the notification text
                    // uses the item name.
                    int cant = HelperApp.parseIntSafe(numero);
                    String mensaje = String.format("Comodato | %s", (numero == null ? "(XXXX-XXXXXXXX)" : numero));

                    if (borrado > 0) {
                        //SUCCESS
                        HelperApp.showNotification(getApplicationContext(), mensaje, String.format("%s | Borrado", mercaderia), cant, R.color.noti_verde, false, mercaderia, "comodato", "Borrar", estado, -1, "", "", "", null, comodatoModel);
                        lista.remove(comodatoModel);

                    } else {
                        //ERROR
                        HelperApp.showNotification(getApplicationContext(), mensaje, String.format("%s | Error al borrar", mercaderia), cant, R.color.noti_rojo, false, mercaderia, "comodato", "Borrar", estado, -1, "", "", "", null, comodatoModel);

                    }

                } else {

                    // A loan already sent is deleted through a Borrar request with mode -1 and
                    // removed from the list at once.
                    getApplicationContext();
                    String bodyRequest = new com.google.gson.Gson().toJson(comodatoModel);
                    new ServiceDispatcher(this).sendComodato(comodatoModel, "Borrar", bodyRequest, 1, -1);
                    setFabMenuVisible(true);
                    lista.remove(comodatoModel);

                }

                new LoadActividadesTask().execute(new Bitmap[0]);

                break;

            case "Enviar":

                String mode = (comodatoModel.getNumero() == null || comodatoModel.getNumero().equals("")) ? "Enviar" : "Editar";

                if (HelperApp.isOnline(this, true)) {
                    pendingMode = 1;
                    pendingModel = comodatoModel;
                    getApplicationContext();
                    String bodyRequest = new com.google.gson.Gson().toJson(comodatoModel);
                    new ServiceDispatcher(this).sendComodato(comodatoModel, mode, bodyRequest, 1, pendingMode);
                    setFabMenuVisible(true);

                } else {

                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();

                }

                break;

        }

        if (intent != null) {
            startActivity(intent);
        }

    }

    /**
     * Any touch on the screen closes the FAB menu before the event is dispatched normally, so
     * tapping outside the menu dismisses it.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            fabMenu.close(true);

        }
        return super.dispatchTouchEvent(motionEvent);
    }

    // Carga la siguiente pagina cuando ya hay mas de 20 registros
    @Override
    public final void onSelectionChanged() {
        // currentPage -1 means the server already returned an empty page, so no further page is
        // requested; hasMore2 marks the request as in flight.
        if (itemCount > 20 && currentPage != -1) {
            hasMore2 = true;
            new FetchActivitiesTask().execute(new Integer[]{Integer.valueOf(-1)});
        }
    }

    @Override
    public final void onPickingSelected(String string, PickingModel pickingModel) {
        ArrayList lista = items;
        String numero = pickingModel.getNumero();
        String nombre = pickingModel.getName();

        switch (string) {
            case "Borrar": {
                // Picking rows are keyed by idweb with an empty estado, and the notifications are
                // given selectedClient rather than the picking.
                int borrado = AppDatabase.getInstance(getBaseContext()).deletePending(pickingModel.getIdWeb(), "", "picking", "", true);
                int cant = HelperApp.parseIntSafe(numero);
                String mensaje = String.format("PICKING | %s", numero.equals("") ? "(XXXX-XXXXXXXX)" : numero);
                if (borrado > 0) {
                    HelperApp.showNotification(getApplicationContext(), mensaje, String.format("%s | Borrado", nombre), cant, R.color.noti_verde, false, nombre, "picking", "Borrar", "", -1, "", "", "", null, selectedClient);
                    lista.remove(pickingModel);
                } else {
                    HelperApp.showNotification(getApplicationContext(), mensaje, String.format("%s | Error al borrar", nombre), cant, R.color.noti_rojo, false, nombre, "picking", "Borrar", "", -1, "", "", "", null, selectedClient);
                }
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
            }
            case "Editar": {
                Intent intent = new Intent(this, PickingProductos.class);
                intent.putExtra("picking", pickingModel);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", "Enviar");
                startActivity(intent);
                break;
            }
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    new ServiceDispatcher(this).sendPicking(pickingModel, usuario.getIdUsuario(), "Enviar", new com.google.gson.Gson().toJson(pickingModel));
                    setFabMenuVisible(true);
                    // The break inside the online branch skips the connection message below.
                    break;
                }
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /** The OK of a list filter's dialog: the ticked values of the filter activeFilterIndex names (0 client, 1 empresa, 2 estados, 3 actividades, 4 operaciones), then the list again. */
    @Override
    public final void applyFilter(List<String> codes, boolean allChecked) {
        if (activeFilterIndex == 0) {
            // A copy of the dialog's list is kept; the client filter also turns on
            // clientFilterEnabled and stores the select-all state.
            pendingItems = new ArrayList<>(codes);
            clientFilterEnabled = true;
            clientFilterActive = allChecked;
        } else if (activeFilterIndex == 1) {
            clientesWanderList = new ArrayList<>(codes);
            filterByCompany = true;
            dateFilterActive = allChecked;
        } else if (activeFilterIndex == 2) {
            comodatosList = new ArrayList<>(codes);
            filterByState = true;
            filterEstados = allChecked;
        } else if (activeFilterIndex == 3) {
            tempItems = new ArrayList<>(codes);
            filterByIdentifier = true;
            filterActividades = allChecked;
        } else if (activeFilterIndex == 4) {
            group4Items = new ArrayList<>(codes);
            filterByOperation = true;
            filterOperaciones = allChecked;
        }
        // Every list filter is recorded under the single key "1", added only once.
        if (!activeFilters.contains("1")) activeFilters.add("1");
        new LoadActividadesTask().execute(new Bitmap[0]);
    }

    // Recibe [desde, hasta, hora desde, hora hasta] del filtro de fechas
    @Override
    public final void onFilterApplied(ArrayList<Object> list, boolean applied) {
        String desde = list.get(0).toString();
        String hasta = list.get(1).toString();
        // Times are kept as chosen and are shared by both date filters.
        timeFrom = list.get(2).toString();
        timeTo = list.get(3).toString();
        if (deliveryDateMode) {
            // The dialog returns dd/MM/yyyy; ranges are stored as yyyy-MM-dd, which the local
            // filter pads with times and the server query sends as is.
            deliveryFrom = HelperApp.convertDate(desde, "dd/MM/yyyy", "yyyy-MM-dd");
            deliveryTo = HelperApp.convertDate(hasta, "dd/MM/yyyy", "yyyy-MM-dd");
            if (!activeFilters.contains("3")) {
                activeFilters.add("3");
            }
            endDateFab.setColorNormalResId(R.color.colorPrimary);
        } else {
            dateFrom = HelperApp.convertDate(desde, "dd/MM/yyyy", "yyyy-MM-dd");
            dateTo = HelperApp.convertDate(hasta, "dd/MM/yyyy", "yyyy-MM-dd");
            if (!activeFilters.contains("2")) {
                activeFilters.add("2");
            }
            fabClearFilter.setColorNormalResId(R.color.colorPrimary);
        }
        new LoadActividadesTask().execute(new Bitmap[0]);
    }

    @Override
    public final void onRemisionChosen(String string, RemisionesModel remisionesModel) {
        String enviar = "Enviar";

        switch (string) {
            case "Detalle": {
                // estado is compared through String.valueOf, so a numeric field works with the "3"
                // string check.
                boolean share = !String.valueOf(remisionesModel.estado).equals("3");
                Intent intent = new Intent(getApplicationContext(), RemisionesPreview.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("remisiones", remisionesModel);
                intent.putExtra("usuario", remisionesModel.getUsuarioModel());
                intent.putExtra("cliente", remisionesModel.getClienteModel());
                intent.putExtra("share", share);
                intent.putExtra("home", 2);
                startActivity(intent);
                break;
            }
            case "Borrar":
                if (String.valueOf(remisionesModel.estado).equals("3")) {
                    AppDatabase.getInstance(this).deletePending(remisionesModel.getIdInterno(), "", "remisiones", "3", true);
                    new LoadActividadesTask().execute(new Bitmap[0]);
                }
                break;
            case "Editar": {
                // Cambiar de empresa si la remision es de otra
                if (!String.valueOf(remisionesModel.getEmpresa()).equals(usuario.getPermisos().codigoempresa)) {
                    int empresaIndex = indexOfEmpresa(remisionesModel.getEmpresa());
                    if (empresaIndex != 999) {
                        onEmpresaSeleccionada(empresaIndex);
                    }
                }
                Intent intent = new Intent(this, Wizard_order_2_pro_remision.class);
                intent.putExtra("remisiones", remisionesModel);
                intent.putExtra("usuario", remisionesModel.getUsuarioModel());
                intent.putExtra("cliente", remisionesModel.getClienteModel());
                // A remision with a number opens the editor in Editar mode, one without in Enviar
                // mode.
                intent.putExtra("mode", remisionesModel.getNumero() != null && !remisionesModel.getNumero().equals("") ? "Editar" : enviar);
                startActivity(intent);
                break;
            }
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    pendingMode = 1;
                    pendingModel = remisionesModel;
                    String mode = remisionesModel.getNumero() != null && !remisionesModel.getNumero().equals("") ? "Editar" : enviar;
                    new ServiceDispatcher(getApplicationContext()).sendRemision(remisionesModel, mode, "");
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    // Limpia todos los filtros o solo el filtro activo, y recarga la lista
    public final void resetFilters() {
        fabMenu.close(true);
        SearchView searchView = this.searchView;
        // Collapsing expanded search views first keeps them consistent with the search text once
        // the list reloads.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            this.searchView.setIconified(true);
        }
        SearchView searchCodeView = this.searchCodeView;
        if (!searchCodeView.isIconified()) {
            searchCodeView.setIconified(true);
            this.searchCodeView.setIconified(true);
        }
        // With clearFilters set (button filter4, filterIndicator, or applyActiveFilter when
        // nothing is active) every filter is reset; otherwise only the filter activeFilterIndex
        // names is.
        if (clearFilters) {
            clientFilterEnabled = filterByCompany = filterByOperation = false;
            fabClearFilter.setColorNormalResId(R.color.colorAccent);
            endDateFab.setColorNormalResId(R.color.colorAccent);
            filteredPedidos = new ArrayList<>();
            filteredComodatos = new ArrayList<>();
            filteredRemisiones = new ArrayList<>();
            filteredPickings = new ArrayList<>();
            filteredActividades = new ArrayList<>();
            selectedClientes = new ArrayList<>();
            selectedEmpresas = new ArrayList<>();
            selectedEstados = new ArrayList<>();
            selectedOperaciones = new ArrayList<>();
            selectedTipos = new ArrayList<>();
            // The dialogs open with, and the list is filtered by, these ticks and select-all boxes.
            pendingItems = new ArrayList<>();
            clientesWanderList = new ArrayList<>();
            group4Items = new ArrayList<>();
            clientFilterActive = dateFilterActive = filterOperaciones = false;
            // A client passed in by the caller keeps its client filter state.
            if (selectedClient == null) {
                clientFilterOn = false;
                fabFilterClient.setColorNormalResId(R.color.colorAccent);
                fabFilterClient.setTag(Integer.valueOf(0));
                clientFilterChecked = false;
            }
            empresaFilterOn = false;
            fabFilterEmpresa.setColorNormalResId(R.color.colorAccent);
            selectedEmpresas = StringViewUtils.setButtonTag(0, fabFilterEmpresa);
            empresaFilterChecked = false;
            estadoFilterOn = false;
            fabFilterEstado.setColorNormalResId(R.color.colorAccent);
            selectedEstados = StringViewUtils.setButtonTag(0, fabFilterEstado);
            estadoFilterChecked = false;
            operacionFilterOn = false;
            fabFilterOperacion.setColorNormalResId(R.color.colorAccent);
            fabFilterOperacion.setTag(Integer.valueOf(0));
            operacionFilterChecked = false;
            // A caller-fixed operation (clientFilterState other than 0) keeps the operations
            // filter as it is.
            if (clientFilterState == 0) {
                tipoFilterOn = false;
                fabFilterTipo.setColorNormalResId(R.color.colorAccent);
                fabFilterTipo.setTag(Integer.valueOf(0));
                tipoFilterChecked = false;
            }
            // activeFilters is emptied only when the caller fixed neither an operation nor a
            // client; otherwise the caller's "1" entry stays.
            if (clientFilterState == 0 && selectedClient == null) {
                activeFilters.clear();
            }
            dateFrom = "";
            dateTo = "";
            deliveryFrom = "";
            deliveryTo = "";
            emptyMessageView.setVisibility(View.GONE);
        } else {
            int activeFilterIndex = this.activeFilterIndex;
            if (activeFilterIndex != 0) {
                if (activeFilterIndex != 1) {
                    if (activeFilterIndex != 2) {
                        if (activeFilterIndex != 3) {
                            if (activeFilterIndex == 4) {
                                tipoFilterOn = false;
                                fabFilterTipo.setColorNormalResId(R.color.colorAccent);
                                selectedTipos = StringViewUtils.setButtonTag(0, fabFilterTipo);
                                tipoFilterChecked = false;
                                // The "1" key is dropped only when no other list filter remains on
                                // and the caller fixed no operation.
                                if (clientFilterState == 0 && !clientFilterOn && !empresaFilterOn && !estadoFilterOn) {
                                    activeFilters.remove("1");
                                }
                            }
                        } else {
                            operacionFilterOn = false;
                            fabFilterOperacion.setColorNormalResId(R.color.colorAccent);
                            selectedOperaciones = StringViewUtils.setButtonTag(0, fabFilterOperacion);
                            operacionFilterChecked = false;
                            if (clientFilterState == 0 && !clientFilterOn && !empresaFilterOn && !estadoFilterOn) {
                                activeFilters.remove("1");
                            }
                        }
                    } else {
                        estadoFilterOn = false;
                        fabFilterEstado.setColorNormalResId(R.color.colorAccent);
                        selectedEstados = StringViewUtils.setButtonTag(0, fabFilterEstado);
                        estadoFilterChecked = false;
                        if (clientFilterState == 0 && !clientFilterOn && !empresaFilterOn && !operacionFilterOn) {
                            activeFilters.remove("1");
                        }
                    }
                } else {
                    empresaFilterOn = false;
                    fabFilterEmpresa.setColorNormalResId(R.color.colorAccent);
                    selectedEmpresas = StringViewUtils.setButtonTag(0, fabFilterEmpresa);
                    empresaFilterChecked = false;
                    if (clientFilterState == 0 && !clientFilterOn && !estadoFilterOn && !operacionFilterOn) {
                        activeFilters.remove("1");
                    }
                }
            } else {
                clientFilterOn = false;
                fabFilterClient.setColorNormalResId(R.color.colorAccent);
                selectedClientes = StringViewUtils.setButtonTag(0, fabFilterClient);
                clientFilterChecked = false;
                if (clientFilterState == 0 && !empresaFilterOn && !estadoFilterOn && !operacionFilterOn) {
                    activeFilters.remove("1");
                }
            }
        }
        // After either kind of reset the lists are emptied and every sort flag and button returns
        // to its default, with the number button highlighted.
        clearLists();
        sortByNameReverse = false;
        sortByNumberReverse = false;
        sortByClientReverse = false;
        sortByTotalReverse = false;
        sortByNumberActive = false;
        sortByTotalActive = false;
        sortByNameActive = false;
        sortByClientActive = false;
        fabSortByNumber.setColorNormalResId(R.color.colorPrimary);
        fabSortByName.setColorNormalResId(R.color.colorAccent);
        fabSortByTotal.setColorNormalResId(R.color.colorAccent);
        fabSortByClient.setColorNormalResId(R.color.colorAccent);
        fabSortByNumber.setImageResource(R.mipmap.sort_numeric);
        fabSortByName.setImageResource(R.mipmap.sort_alphabetic);
        fabSortByTotal.setImageResource(R.mipmap.sort_numeric);
        fabSortByClient.setImageResource(R.mipmap.sort_alphabetic);
        new LoadActividadesTask().execute(new Bitmap[0]);
    }

    /**
     * Convierte cada elemento del JSONArray en un ActividadApiModel.
     *
     * @param jsonArray array con las actividades en formato JSON
     * @return ArrayList de ActividadApiModel
     */
    public final ArrayList parseActividades(JSONArray jsonArray) {

        ArrayList lista = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                ActividadApiModel actividad = new com.google.gson.Gson()
                        .fromJson(jsonArray.getString(i), ActividadApiModel.class);

                lista.add(actividad);

                // A non-empty delivery date on any row sets hasAttachments; this method only ever
                // sets it to true.
                if (actividad.getFechaentrega() != null && !actividad.getFechaentrega().isEmpty()) {
                    hasAttachments = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return lista;
    }

    public FloatingActionButton sortImporteButton;

    public boolean clientFilterActive, clearFilters;

    public boolean flagD1 = false, flagE1 = false;

    /**
     * Handles every FAB menu button; each press closes the menu first.
     */
    @Override
    public void onClick(View v) {
        fabMenu.close(true);
        switch (v.getId()) {
            case R.id.filter:
                // Both date filter buttons open the same dialog. fullReload and deliveryDateMode tell them apart.
                fullReload = false;
                deliveryDateMode = false;
                showDateFilterDialog();
                break;
            case R.id.filter2:
                fullReload = true;
                deliveryDateMode = true;
                showDateFilterDialog();
                break;
            case R.id.filter3:
                activeFilterIndex = 0;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                // Each list-filter dialog receives its options, a copy of the current ticks and
                // its select-all state; all five are set up with the same first argument and
                // cannot be cancelled.
                dialog.setup(7, "Filtros por Clientes", this, clientCodes, new ArrayList<>(pendingItems), clientFilterActive);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Clientes");
                break;
            case R.id.filter5:
                activeFilterIndex = 1;
                dialog = new FilterListDialogFragment();
                // Company options come from cancelledIds, the list of company names.
                dialog.setup(7, "Filtros por Empresas", this, cancelledIds, new ArrayList<>(clientesWanderList), dateFilterActive);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Empresas");
                break;
            case R.id.filter7:
                activeFilterIndex = 2;
                dialog = new FilterListDialogFragment();
                dialog.setup(7, "Filtros por Estados", this, estadosOptions, new ArrayList<>(comodatosList), filterEstados);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Estados");
                break;
            case R.id.filter8:
                activeFilterIndex = 3;
                dialog = new FilterListDialogFragment();
                dialog.setup(7, "Filtros por Actividades", this, actividadesOptions, new ArrayList<>(tempItems), filterActividades);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Actividades");
                break;
            case R.id.filter9:
                activeFilterIndex = 4;
                dialog = new FilterListDialogFragment();
                dialog.setup(7, "Filtros por Operaciones", this, archivedIds, new ArrayList<>(group4Items), filterOperaciones);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por Operaciones");
                break;
            case R.id.filter4:
                // clearFilters is raised only for the duration of the call, so the next reset
                // without it clears a single filter.
                clearFilters = true;
                resetFilters();
                clearFilters = false;
                break;
            case R.id.filter6:
                applyActiveFilter();
                break;

            case R.id.sort_alphabetic:
                // The task runs after this handler returns, so it reads the flag already flipped:
                // the first press shows the plain icon and asks clienteasc, the second the reverse
                // icon and clientedesc.
                applySortOrder(2);
                if (alphabeticReverse)
                    sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                else
                    sortAlphabeticButton.setImageResource(R.mipmap.sort_alphabetic);
                offset = 0;
                pageSize = 20;
                new LoadActividadesTask().execute(new Bitmap[0]);
                alphabeticReverse = !alphabeticReverse;
                break;

            case R.id.sort_numeric:
                applySortOrder(1);
                // As with the client sort, the icon reflects the flag before the flip while the
                // reload uses the flipped value.
                if (isEmptyList)
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric_reverse);
                else
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                offset = 0;
                pageSize = 20;
                new LoadActividadesTask().execute(new Bitmap[0]);
                isEmptyList = !isEmptyList;

                break;
            case R.id.sort_importe:
                applySortOrder(0);
                if (amountAscending)
                    sortImporteButton.setImageResource(R.mipmap.sort_numeric_reverse);
                else
                    sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                offset = 0;
                pageSize = 20;
                new LoadActividadesTask().execute(new Bitmap[0]);
                amountAscending = !amountAscending;
                break;
            case R.id.sort_comprobante:
                applySortOrder(3);
                if (comprobanteReverse)
                    fabNewDevolucion.setImageResource(R.mipmap.sort_alphabetic_reverse);
                else
                    fabNewDevolucion.setImageResource(R.mipmap.sort_alphabetic);
                offset = 0;
                pageSize = 20;
                new LoadActividadesTask().execute(new Bitmap[0]);
                comprobanteReverse = !comprobanteReverse;
                break;
        }
    }

    /*Acciones de la opcion seleccionada para los Gastos*/
    @Override
    public final void onExpenseSelected(String keyAct, ExpenseModel expenseModel) {
        String json;


        switch (keyAct) {
            case "Detalle":
                HelperApp.showExpenseDetail(this, expenseModel, usuario);
                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    pendingMode = 1;
                    pendingModel = expenseModel;

                    json = new Gson().toJson(expenseModel);
                    // An expense without a number is sent as new, one with a number as an edit.
                    String modo = (expenseModel.nroGasto == null || expenseModel.nroGasto.equals("")) ? "Enviar" : "Editar";
                    new ServiceDispatcher(this).sendExpense(expenseModel, modo, json, pendingMode);
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }

                break;

            case "Borrar":
                // Expenses are always deleted through a Borrar request with mode -1, whatever
                // their estado, and are removed from the list at once.
                json = new Gson().toJson(expenseModel);
                new ServiceDispatcher(this).sendExpense(expenseModel, "Borrar", json, -1);
                setFabMenuVisible(true);
                items.remove(expenseModel);
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
        }
    }

    @Override
    public final void onClienteJsonChosen(String modo, ClienteJsonFormModel clienteJsonFormModel) {
        Intent intent;
        String json;

        String nroCliente = clienteJsonFormModel.getNumero();
        String fecha = clienteJsonFormModel.fecha;

        switch (modo) {
            case "Detalle":
                intent = new Intent(getApplicationContext(), ClienteSoloPreview.class);
                intent.putExtra("clientefromjson", clienteJsonFormModel);
                intent.putExtra("usuario", usuario);
                intent.putExtra("share", false);
                intent.putExtra("home", 2);
                intent.putExtra("codigo", "");
                intent.putExtra("msj", "");
                startActivity(intent);
                break;

            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    // A client form without a number is sent as new, one with a number as an edit.
                    modo = (clienteJsonFormModel.getNumero() == null || clienteJsonFormModel.getNumero().equals("")) ? "Enviar" : "Editar";
                    json = new Gson().toJson(clienteJsonFormModel);
                    PermisoModel permisos = usuario.getPermisos();
                    usuario.setPermisos(null);
                    String usuarioStr = new Gson().toJson(usuario);

                    try {
                        JSONObject aux = new JSONObject();
                        JSONObject cliente = new JSONObject(json);
                        JSONObject usuario = new JSONObject(usuarioStr);
                        aux.accumulate("cliente", cliente);
                        aux.accumulate("usuario", usuario);
                        new ServiceDispatcher(this).sendClienteForm(modo, clienteJsonFormModel);
                        setFabMenuVisible(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    usuario.setPermisos(permisos);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }

                break;

            case "Editar":
                intent = new Intent(this, AMClientesFromJsonActivity.class);
                intent.putExtra("clientefromjson", clienteJsonFormModel);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", "Editar");
                startActivity(intent);
                break;

            case "Borrar":

                AppDatabase appDatabase = AppDatabase.getInstance(getBaseContext());
                // Client forms are keyed in the pending table by their fecha, with an empty
                // estado.
                int deletedRows = appDatabase.deletePending(clienteJsonFormModel.fecha, "", "clientefromjson", "", true);

                int icon = HelperApp.getNotificationId(nroCliente);

                String title = String.format("CLIENTE | %s", nroCliente.equals("") ? "(XXXX-XXXXXXXX)" : nroCliente);
                if (deletedRows > 0) {
                    HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado", fecha), icon, R.color.noti_verde, false, fecha, "clientefromjson", "Borrar", "", -1, "", "", "", null, clienteJsonFormModel);
                    items.remove(clienteJsonFormModel);
                } else {
                    HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Error al borrar", fecha), icon, R.color.noti_rojo, false, fecha, "clientefromjson", "Borrar", "", -1, "", "", "", null, clienteJsonFormModel);
                }
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, int resultCode, final Intent data) {


        // The list is reloaded only when a screen
        // started with request code 1, 2 or 3 finishes with OK. Cancelled results and other
        // request codes leave the list as it is.
        if (resultCode == Activity.RESULT_OK && (requestCode == 1 || requestCode == 2 || requestCode == 3)) {
            new LoadActividadesTask().execute(new Bitmap[0]);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public int currentPage2 = 1;

    public int currentLayout;

    public boolean stateFlag, modeFlag;

    public ArrayList selectedIdentifiers;

    public ArrayList group4Items;

    public int surveyConsultMode;

    public ArrayList previousOperations;

    public HashMap<String, String> clientNames;

    /**
     * Reads the launch extras, binds the FAB menu buttons (several fields name the same view),
     * builds the adapter and infinite scroll, reads the app config, sets the initial filter
     * according to how the screen was opened and starts the first load.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misactividades);
        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppDatabase.getInstance(this);
        // "from" is a layout id naming the calling screen, "botonConsultaEncuestas" 1 opens a
        // survey consult, "fromvolcado" enables select mode and "isacopio" switches the acopio
        // wording.
        selectedClient = (ClienteModel) getIntent().getParcelableExtra("cliente");
        currentLayout = getIntent().getIntExtra("from", 0);
        surveyConsultMode = getIntent().getIntExtra("botonConsultaEncuestas", 0);
        adapterFlag = getIntent().getBooleanExtra("fromvolcado", false);
        acopioMode = getIntent().getBooleanExtra("isacopio", false);

        this.remitoId = getIntent().getStringExtra("id_remito");
        this.awaitingIntentPass = true;
        this.recyclerView = findViewById(R.id.reciclador);
        sharedList = new ArrayList();
        this.pendingMode = 1;
        this.dateFrom = "";
        this.dateTo = "";
        this.deliveryFrom = "";
        this.deliveryTo = "";
        this.filterActividades = false;
        this.filterOperaciones = false;
        this.companyNames = new HashMap();
        this.clientNames = new HashMap();
        this.extraByType = new HashMap();
        this.codeLabels = new HashMap();
        this.nameByType = new HashMap();
        this.searchText = "";
        this.activeFilters = new ArrayList();
        this.isEmptyList = false;
        this.comprobanteReverse = false;
        this.alphabeticReverse = false;
        this.amountAscending = false;
        this.hasMore = false;
        this.isQueryChanged = false;
        this.stateFlag = false;
        this.modeFlag = false;
        this.clientFilterEnabled = false;
        this.filterByCompany = false;
        this.filterByState = false;
        this.clientFilterActive = false;
        this.dateFilterActive = false;
        this.filterEstados = false;
        this.filterActividades = false;
        this.filterOperaciones = false;
        this.clientesList = new ArrayList();
        this.pedidosList = new ArrayList();
        this.recibosList = new ArrayList();
        this.selectedIdentifiers = new ArrayList();
        this.devolucionesList = new ArrayList();
        this.clientCodes = new ArrayList();
        this.actividadesOptions = new ArrayList();
        this.archivedIds = new ArrayList();
        // The company filter options are the same list object as nombresEmpresas.
        this.cancelledIds = nombresEmpresas;
        this.estadosOptions = new ArrayList();
        new ArrayList();
        new ArrayList();
        this.pendingItems = new ArrayList();
        this.clientesWanderList = new ArrayList();
        this.comodatosList = new ArrayList();
        this.tempItems = new ArrayList();
        this.group4Items = new ArrayList();
        this.selectedItems = new ArrayList();
        this.motivosList = new ArrayList();
        this.allItems = new ArrayList();
        this.cobrosList = new ArrayList();
        this.filteredB = new ArrayList();
        this.comodatosFiltered = new ArrayList();
        this.pickingList = new ArrayList();
        this.estadoList = new ArrayList();
        this.previousOperations = new ArrayList();
        this.activeFilterIndex = 0;
        this.searchMode = 0;
        String message = getString(R.string.enviando_informacion);
        // Both dialogs use the sending message; loadingDialog serves single sends, progressDialog5
        // the bulk send.
        this.loadingDialog = new ProgressWaitDialog(this, message, true);
        String message2 = getString(R.string.enviando_informacion);
        this.progressDialog5 = new ProgressWaitDialog(this, message2, true);
        this.fabMenu = findViewById(R.id.action_menu);
        this.estadoTextView = findViewById(R.id.estado);
        // Chained assignments make several fields refer to one button, so code using either name
        // acts on the same view.
        sortImporteButton = fabSortByTotal = fabNewPedido= findViewById(R.id.sort_importe);
        fabSortByClient = sortAlphabeticButton= findViewById(R.id.sort_alphabetic);
        fabSortByNumber = sortNumericButton= findViewById(R.id.sort_numeric);
        fabSortByName = fabNewDevolucion= findViewById(R.id.sort_comprobante);
        fabApplyFilter= findViewById(R.id.filter4);
        fabClearFilter= findViewById(R.id.filter);
        endDateFab= findViewById(R.id.filter2);
        fabFilterClient = fabClient= findViewById(R.id.filter3);
        fabFilterEmpresa = fabCompany= findViewById(R.id.filter5);
        fabFilterEstado = fabFilterSent = findViewById(R.id.filter7);
        fabFilterOperacion = fabFilterMercadoPago = findViewById(R.id.filter8);
        fabFilterTipo = fabFilterCancelled = findViewById(R.id.filter9);
        fabNewMotivo= findViewById(R.id.filter6);
        FloatingActionButton stockFab = findViewById(R.id.filter_stock);
        fabClearFilter.setLabelText("Filtrar por fecha");
        endDateFab.setLabelText("Filtrar por fecha de entrega");
        fabCompany.setLabelText("Filtrar por empresa");
        fabFilterSent.setLabelText("Filtrar por estado");
        fabFilterMercadoPago.setLabelText("Filtrar por actividad");
        fabFilterCancelled.setLabelText("Filtrar por operaciones");
        fabNewPedido.setLabelText("Ordenar por importe");
        sortNumericButton.setLabelText("Ordenar por número");
        fabNewDevolucion.setLabelText("Ordenar por fecha");

        // The stock filter and both descending sort buttons are always hidden on
        // this screen.
        stockFab.setVisibility(View.GONE);
        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        ((FloatingActionButton) findViewById(R.id.sort_alphabeticDesc)).setLabelVisibility(8);
        ((FloatingActionButton) findViewById(R.id.sort_numericDesc)).setLabelVisibility(8);
        fabNewPedido.setVisibility(View.VISIBLE);
        sortNumericButton.setVisibility(View.VISIBLE);
        fabNewDevolucion.setVisibility(View.VISIBLE);
        endDateFab.setVisibility(View.VISIBLE);
        fabCompany.setVisibility(View.VISIBLE);
        fabFilterSent.setVisibility(View.VISIBLE);
        fabNewMotivo.setVisibility(View.GONE);
        fabNewPedido.setOnClickListener(this);
        sortNumericButton.setOnClickListener(this);
        fabNewDevolucion.setOnClickListener(this);
        fabClearFilter.setOnClickListener(this);
        endDateFab.setOnClickListener(this);
        fabCompany.setOnClickListener(this);
        fabFilterSent.setOnClickListener(this);
        fabApplyFilter.setOnClickListener(this);
        fabNewMotivo.setOnClickListener(this);
        fabFilterCancelled.setOnClickListener(this);
        // Tapping the title lists the active filters in a popup, one group per key, in the order
        // they were applied.
        estadoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeFilters.size() > 0) {
                    ArrayList argLists = new ArrayList<>();
                    for (int i = 0; i < activeFilters.size(); i++) {
                        String filter = activeFilters.get(i);
                        // Both ends of a range are parsed with the pattern of its start date
                        switch (filter) {
                            case "3":
                                ArrayList semi = new ArrayList<>();
                                String formattedFrom = HelperApp.convertDate(deliveryFrom, deliveryFrom.contains(":") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", "dd/MM/yyyy");
                                String formattedTo = HelperApp.convertDate(deliveryTo, deliveryFrom.contains(":") ?  "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", "dd/MM/yyyy");
                                String displayDate = formattedFrom + " - " + formattedTo;
                                semi.add(displayDate);
                                AppUtils.addPairToList("Fecha de entrega", semi, argLists);
                                break;
                            case "2":
                                ArrayList semi2 = new ArrayList<>();
                                String formattedFrom2 = HelperApp.convertDate(dateFrom, dateFrom.contains(":") ?  "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", "dd/MM/yyyy");
                                String formattedTo2 = HelperApp.convertDate(dateTo, dateFrom.contains(":") ?  "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", "dd/MM/yyyy");
                                String displayDate2 = formattedFrom2 + " - " + formattedTo2;
                                semi2.add(displayDate2);
                                AppUtils.addPairToList("Fecha", semi2, argLists);
                                break;
                            case "1":
                                if (pendingItems.size() > 0) {
                                    argLists.add(new FilterGroup("Clientes", pendingItems));
                                }
                                if (clientesWanderList.size() > 0) {
                                    argLists.add(new FilterGroup("Empresas", clientesWanderList));
                                }
                                if (comodatosList.size() > 0) {
                                    argLists.add(new FilterGroup("Estados", comodatosList));
                                }
                                if (tempItems.size() > 0) {
                                    argLists.add(new FilterGroup("Actividades", tempItems));
                                }
                                if (group4Items.size() > 0) {
                                    argLists.add(new FilterGroup("Operaciones", group4Items));
                                }
                                break;
                            case "0":
                                ArrayList semi3 = new ArrayList<>();
                                // The search filter shows the current search text under Búsqueda.
                                UiHelpers.addGroup(semi3, searchText, "Búsqueda", semi3, argLists);
                                break;
                        }
                    }
                    HelperApp.buildFilterPopup(MisActividades.this, estadoTextView, argLists).show();
                }
            }
        });
        // Only super users get the actividades filter button.
        if (usuario.isSuperUser()) {
            fabFilterMercadoPago.setVisibility(View.VISIBLE);
            fabFilterMercadoPago.setOnClickListener(this);
        }
        else {
            fabFilterMercadoPago.setVisibility(View.GONE);
            fabFilterMercadoPago.setLabelVisibility(View.GONE);
        }
        // The client filter and client sort are offered only when the list is not restricted to
        // one client.
        if (currentLayout != R.layout.layout_ficha && selectedClient == null){
            fabClient.setVisibility(View.VISIBLE);
            fabClient.setLabelText("Filtrar por cliente");
            fabClient.setOnClickListener(this);
            sortAlphabeticButton.setLabelText("Ordenar por cliente");
            sortAlphabeticButton.setVisibility(View.VISIBLE);
            sortAlphabeticButton.setOnClickListener(this);
        } else {
            fabClient.setVisibility(View.GONE);
            fabClient.setLabelVisibility(View.GONE);
        }

        // When the menu opens, fabNewMotivo is shown only while emptyMessageView is visible. When
        // it closes, filter mode is switched on and the whole menu is hidden.
        this.fabMenu.setOnMenuToggleListener(
                new FloatingActionMenu.OnMenuToggleListener() {
                    @Override
                    public final void onMenuToggle(boolean menuOpen) {
                        if (menuOpen) {
                            if(MisActividades.this.emptyMessageView.getVisibility() == View.GONE)
                                MisActividades.this.fabNewMotivo.setVisibility(View.GONE);
                            else MisActividades.this.fabNewMotivo.setVisibility(View.VISIBLE);
                        } else {
                            setFilterMode(true);
                            fabMenu.setVisibility(View.GONE);
                        }
                    }
                });
        // activeFilters starts empty here; the branches below add the initial filter.
        this.activeFilters = new ArrayList<>();
        if (this.infiniteScroll != null) {
            this.infiniteScroll.execute();
        }
        this.items = new ArrayList();
        this.filteredActivities = new ArrayList();
        this.filteredActivities2 = new ArrayList();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList adapterItems = this.items;
        String codigoempresa = usuario.getPermisos().codigoempresa;
        HashMap<String, String> adapterNames = nombreByCodigoEmpresa;
        UsuarioModel currentUser = usuario;
        this.adapter = new ActivityListAdapter(adapterItems, this, codigoempresa, adapterNames, currentUser, adapterFlag);
        this.recyclerView.setAdapter(this.adapter);
        LoadingFooterFactory footerFactory = new LoadingFooterFactory();
        // Both checks pass since the adapter and layout manager are set just above; the controller
        // needs both.
        if (this.recyclerView.getAdapter() == null) {
            throw new IllegalStateException("Adapter needs to be set!");
        }
        if (this.recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
        }
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        SpanCountProvider spanCountProvider = new SpanCountProvider(layoutManager);
        this.infiniteScroll = new InfiniteScrollController(this.recyclerView, this, true, footerFactory, spanCountProvider);
        this.filterIndicator = findViewById(R.id.quitarfiltros);
        this.filterIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MisActividades.this.clearFilters = true;
                resetFilters();
                MisActividades.this.clearFilters = false;
            }
        });
        this.emptyMessageView = findViewById(R.id.quitaultimo);
        this.emptyMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MisActividades.this.applyActiveFilter();
            }
        });
        this.currentPage2 = 0;
        // Today's date as ddMMyyyy, used in the summary PDF file name.
        this.extraFilter = HelperApp.getCurrentDate("ddMMyyyy");
        if (getIntent().getStringExtra("tit_c") != null) {
            screenTitle = getIntent().getStringExtra("tit_c");
        }
        // Reads the BOTONFICHAENCUESTAS setting; its value is not used here
        String codigoempresa1 = usuario.getPermisos().codigoempresa;
        AppDatabase database = AppDatabase.getInstance(this);
        boolean configCompany = database.isConfigShared(codigoempresa1);
        String jSONString;
        JSONObject mJsonResponse;
        Cursor cursor = database.getTableRows("appconfig");
        // Every appconfig row is parsed as JSON; a row that fails to parse is skipped and the loop
        // continues.
        if (cursor != null && cursor.moveToFirst()) {
            while (true) {
                try {
                    jSONString = cursor.getString(1);
                    mJsonResponse = new JSONObject(jSONString);
                    if (mJsonResponse.getString("campo").equals("BOTONFICHAENCUESTAS") && (configCompany || mJsonResponse.getString("empresa").equals(codigoempresa1))) {
                        mJsonResponse.getString("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        if (cursor != null) cursor.close();
        this.clientFilterState = getIntent().getIntExtra("operacion", 0);
        // Survey consult mode forces the operations filter to ENCUESTA, hides the actividades and
        // operations buttons and saves the current values in filteredB and previousOperations for
        // applyActiveFilter to restore.
        if (surveyConsultMode == 1) {
            fabFilterCancelled.setVisibility(View.GONE);
            fabFilterCancelled.setLabelVisibility(View.GONE);
            fabFilterMercadoPago.setVisibility(View.GONE);
            fabFilterMercadoPago.setLabelVisibility(View.GONE);
            activeFilters.add("1");
            ArrayList noop = new ArrayList();
            noop.add(String.valueOf(8));
            group4Items.add("ENCUESTA");
            this.filteredB = new ArrayList(group4Items);
            this.previousOperations = new ArrayList(devolucionesList);
            this.filterByOperation = true;
            fabFilterCancelled.setColorNormalResId(R.color.colorPrimary);
            this.fabFilterCancelled.setTag(1);
            filterOperaciones = false;
            devolucionesList = noop;
            Toast.makeText(this, "Mostrando las encuestas del cliente.", Toast.LENGTH_LONG).show();
        } else  if ( clientFilterState != 0) {
            updateFilterVisibility();
            activeFilters.add("1");
            ArrayList op = new ArrayList();
            op.add(String.valueOf(clientFilterState));
            this.filteredB = new ArrayList(group4Items);
            this.previousOperations = new ArrayList(devolucionesList);
            this.filterByOperation = true;
            fabFilterCancelled.setColorNormalResId(R.color.colorPrimary);
            this.fabFilterCancelled.setTag(1);
            filterOperaciones = false;
            devolucionesList = op;
        } else {
            // With no operation and no client, the list starts filtered from five days before now
            // to one day ahead, recorded as key "2".
            if (selectedClient == null){
                String today = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                this.dateFrom = HelperApp.addDays(-5, today);
                this.dateTo = HelperApp.addDays(1, today);
                this.activeFilters.add("2");
                fabClearFilter.setColorNormalResId(R.color.colorPrimary);
                Toast.makeText(this, "Filtros Activos. Se muestran por defecto las actividades de la última semana. Podrá quitar ese filtro y aplicar otros.", Toast.LENGTH_LONG).show();
            }
        }
        MisActividades.LoadActividadesTask activityLoader = new MisActividades.LoadActividadesTask();
        activityLoader.execute(new Bitmap[0]);
    }

    public ArrayList filteredList;

    public FloatingActionButton fabFilterMercadoPago;


    public final ResponseReceiver scrollListener = new ResponseReceiver(this);

    /**
     * Both search views report to this activity; searchMode records which one was opened (0 text,
     * 1 code), and closing either reloads without the search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_misactividades, this.optionsMenu);
        this.optionsMenu.findItem(R.id.action_sinc).setVisible(true);
        filterMenuItem = optionsMenu.findItem(R.id.action_filtro);
        searchView = (SearchView) this.optionsMenu.findItem(R.id.action_search).getActionView();
        if (searchView != null) {
            ImageView searchImage = searchView.findViewById(R.id.search_button);
            searchImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 0;
                }
            });
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    reloadListData();
                    return false;
                }
            });
        }
        searchCodeView = (SearchView) (optionsMenu.findItem(R.id.action_search_code)).getActionView();
        if (searchCodeView != null) {
            // The code search accepts digits only.
            searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageView searchImage2 = searchCodeView.findViewById(R.id.search_button);
            searchImage2.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchCodeView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 1;
                }
            });
            searchCodeView.setOnQueryTextListener(this);
            searchCodeView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    reloadListData();
                    return false;
                }
            });
        }
        if (adapterFlag) {
            StringViewUtils.setMenuItemsVisible(menu, R.id.action_resumen, false, R.id.action_send, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case R.id.action_filtro:
            // Switches the FAB menu to the filter buttons; each list filter is shown only when it
            // has options to offer.
            setFilterMode(false);

            // Show filter-related buttons
            sortAlphabeticButton.setVisibility(View.GONE);
            sortAlphabeticButton.setLabelVisibility(View.GONE);

            fabNewDevolucion.setVisibility(View.GONE);
            fabNewDevolucion.setLabelVisibility(View.GONE);

            fabNewPedido.setVisibility(View.GONE);
            fabNewPedido.setLabelVisibility(View.GONE);

            sortNumericButton.setVisibility(View.GONE);
            sortNumericButton.setLabelVisibility(View.GONE);

            fabApplyFilter.setVisibility(View.VISIBLE);
            fabApplyFilter.setLabelVisibility(View.VISIBLE);

            fabNewMotivo.setVisibility(View.VISIBLE);
            fabNewMotivo.setLabelVisibility(View.VISIBLE);

            if (cancelledIds.size() > 0) {
                fabCompany.setVisibility(View.VISIBLE);
                fabCompany.setLabelVisibility(View.VISIBLE);
            } else {
                fabCompany.setVisibility(View.GONE);
                fabCompany.setLabelVisibility(View.GONE);
            }

            if (estadosOptions.size() > 0) {
                fabFilterSent.setVisibility(View.VISIBLE);
                fabFilterSent.setLabelVisibility(View.VISIBLE);
            } else {
                fabFilterSent.setVisibility(View.GONE);
                fabFilterSent.setLabelVisibility(View.GONE);
            }

            // The actividades filter also needs a Mercado Pago card or QR permission for receipts.
            if (actividadesOptions.size() > 0 && (usuario.getPermisos().getMercadoPagoTarjetaRecibo().contains("1")
                    || usuario.getPermisos().getMercadoPagoQrRecibo().contains("1"))) {
                fabFilterMercadoPago.setVisibility(View.VISIBLE);
                fabFilterMercadoPago.setLabelVisibility(View.VISIBLE);
            } else {
                fabFilterMercadoPago.setVisibility(View.GONE);
                fabFilterMercadoPago.setLabelVisibility(View.GONE);
            }

            if (archivedIds.size() > 0) {
                fabFilterCancelled.setVisibility(View.VISIBLE);
                fabFilterCancelled.setLabelVisibility(View.VISIBLE);
            } else {
                fabFilterCancelled.setVisibility(View.GONE);
                fabFilterCancelled.setLabelVisibility(View.GONE);
            }

            updateFilterVisibility();

            fabMenu.setVisibility(View.VISIBLE);
            fabMenu.open(true);
            break;
            case R.id.action_sort: {
                // Switches the FAB menu to the four sort buttons and hides every filter button.
                setFilterMode(false);

                // Show sort-related buttons
                sortAlphabeticButton.setVisibility(View.VISIBLE);
                sortAlphabeticButton.setLabelVisibility(View.VISIBLE);

                fabNewDevolucion.setVisibility(View.VISIBLE);
                fabNewDevolucion.setLabelVisibility(View.VISIBLE);

                fabNewPedido.setVisibility(View.VISIBLE);
                fabNewPedido.setLabelVisibility(View.VISIBLE);

                sortNumericButton.setVisibility(View.VISIBLE);
                sortNumericButton.setLabelVisibility(View.VISIBLE);

                // Hide filter-related buttons
                fabClient.setVisibility(View.GONE);
                fabClient.setLabelVisibility(View.GONE);

                fabCompany.setVisibility(View.GONE);
                fabCompany.setLabelVisibility(View.GONE);

                fabFilterSent.setVisibility(View.GONE);
                fabFilterSent.setLabelVisibility(View.GONE);

                fabClearFilter.setVisibility(View.GONE);
                fabClearFilter.setLabelVisibility(View.GONE);

                endDateFab.setVisibility(View.GONE);
                endDateFab.setLabelVisibility(View.GONE);

                fabFilterMercadoPago.setVisibility(View.GONE);
                fabFilterMercadoPago.setLabelVisibility(View.GONE);

                fabFilterCancelled.setVisibility(View.GONE);
                fabFilterCancelled.setLabelVisibility(View.GONE);

                fabApplyFilter.setVisibility(View.GONE);
                fabApplyFilter.setLabelVisibility(View.GONE);

                fabNewMotivo.setVisibility(View.GONE);
                fabNewMotivo.setLabelVisibility(View.GONE);

                // Open the FAB menu
                fabMenu.setVisibility(View.VISIBLE);
                fabMenu.open(true);

            }
            break;

            case R.id.action_resumen:
            // Opens the activity summary as a PDF named with today's date, passing the filters
            // flag read from the title text.
            i = new Intent(MisActividades.this, HtmlDetalle.class);
            String prefix = "Resumen_actividades_";
            String nombreArchivoResumen = prefix + extraFilter + ".pdf";
            String endpoint = "get/misactividades/resumen";
            i.putExtra("id", "");
            i.putExtra("filename", nombreArchivoResumen);
            i.putExtra("endpoint", endpoint);
            i.putExtra("titulo", "Actividades");
            i.putExtra("params", filterCliente);
            i.putExtra("filtros", estadoTextView.getText().toString().contains("Filtros"));
            i.putExtra("usuario", usuario);
            startActivity(i);

            break;
            case R.id.action_send: {
            // Online, a confirmation dialog runs the bulk send through ActividadesDialogListener;
            // offline, only an explanation is shown.
            if (HelperApp.isOnline(this, true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                builder.setMessage("¿Desea realizar el envío de la información pendiente? " + "Este proceso puede demorar algunos minutos y no podrá utilizar " + getString(R.string.app_name2) + " hasta que finalice la Sincronización.");
                builder.setCancelable(false);
                builder.setPositiveButton("SI", new ActividadesDialogListener(this));
                builder.setNegativeButton("NO", new NoOpDialogClickListener2());
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                TextView messageTextView = alertDialog.findViewById(android.R.id.message);
                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageTextView.setTypeface(Typeface.DEFAULT);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                builder.setMessage(
                        getString(R.string.app_name2) + " no cuenta con la conectividad necesario (WiFi | 3G | 4G) para realizar el envío (Sincronización) de la información pendiente.");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new EmptyDialogClickListener());
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                TextView messageTextView = alertDialog.findViewById(android.R.id.message);
                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageTextView.setTypeface(Typeface.DEFAULT);
            }
        }
        break;
            case R.id.action_sinc:
            // A manual sync reloads from the first page when online.
            if (HelperApp.isOnline(this, true)) {
                offset = 0;
                pageSize = 20;
                LoadActividadesTask task = new LoadActividadesTask();
                task.execute();
            } else {
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Receivers are registered only while the screen is in the foreground, so broadcasts sent
        // while it is paused are not handled.
        LocalBroadcastManager.getInstance(MisActividades.this).unregisterReceiver(scrollListener);
        LocalBroadcastManager.getInstance(MisActividades.this).unregisterReceiver(dismissReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(MisActividades.this).registerReceiver(scrollListener, new IntentFilter("Actualizar Mis Actividades"));
        LocalBroadcastManager.getInstance(MisActividades.this).registerReceiver(dismissReceiver, new IntentFilter("Actualizar Mis Actividades Pendientes"));
    }

    @Override
    public final void onReciboSelected(String action, ReciboModel model) {
        // currentPage is reused here to count the receipt's Mercado Pago payments for the message.
        cancelIndex = 0;
        currentPage = 0;
        final ArrayList items = this.items;
        final ReciboModel recibo = model;
        final List listCopy = items;
        switch (action) {
            case "Borrar":
            boolean hasMercadoPagoPayments = false;
            // A payment counts only when its payment id is not empty; for example two QR payments
            // with ids and one card without give a count of 2.
            if (recibo.mercadoPagoQrs != null && recibo.mercadoPagoQrs.length > 0) {
                for (int i = 0; i < recibo.mercadoPagoQrs.length; i++) {
                    if (!recibo.mercadoPagoQrs[i].getPaymentId().equals("")) {
                        currentPage++;
                        hasMercadoPagoPayments = true;
                    }
                }
            }
            if (recibo.mercadoPagoTarjetas != null && recibo.mercadoPagoTarjetas.length > 0) {
                for (int i = 0; i < recibo.mercadoPagoTarjetas.length; i++) {
                    if (!recibo.mercadoPagoTarjetas[i].getPaymentId().equals("")) {
                        currentPage++;
                        hasMercadoPagoPayments = true;
                    }
                }
            }
            if (hasMercadoPagoPayments) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MisActividades.this);
                builder.setMessage("Hay " + currentPage + " pagos realizados en Mercado Pago, desea cancelarlos?");
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(MisActividades.this, "ATENCIÓN", false, false));
                builder.setCancelable(false);

                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each paid entry gets its own cancellation request, QR payments first and
                        // then cards; cancelIndex numbers them 1, 2 and so on.
                        if (recibo.mercadoPagoQrs != null) {
                            for (int i = 0; i < recibo.mercadoPagoQrs.length; i++) {
                                if (!recibo.mercadoPagoQrs[i].getPaymentId().equals("")) {
                                    cancelIndex++;
                                    cancelarPago(MisActividades.this, i, true, recibo, listCopy, cancelIndex);
                                }
                            }
                        }
                        if (recibo.mercadoPagoTarjetas != null) {
                            for (int i = 0; i < recibo.mercadoPagoTarjetas.length; i++) {
                                if (!recibo.mercadoPagoTarjetas[i].getPaymentId().equals("")) {
                                    cancelIndex++;
                                    cancelarPago(MisActividades.this, i, false, recibo, listCopy, cancelIndex);
                                }
                            }
                        }
                    }
                });
                builder.setNegativeButton("Cancelar", new EmptyCancelClickListener());
                builder.show();
            } else {
                if (recibo.getEnable().equals("3")) {
                    int _res = AppDatabase.getInstance(getBaseContext()).deletePending(recibo.idinterno, "", "REC", recibo.getEnable(), true);
                    Date ddte = new Date();
                    // The notification id is the current time in seconds modulo Integer.MAX_VALUE,
                    // so it fits in an int.
                    int idx = (int) (ddte.getTime() / 1000 % Integer.MAX_VALUE);
                    if (_res > 0) {
                        HelperApp.showNotification(getApplicationContext(), "Recibo", String.format("%s | Borrado", recibo.fechaRecibo), idx, R.color.noti_verde, false, recibo.fechaRecibo, "REC", "Borrar", recibo.getEnable(), -1, "", "", "", null, recibo);
                        // The receipt's images are deleted together with its pending record.
                        AppDatabase.getInstance(getBaseContext()).deleteReciboImages(recibo);
                        items.remove(recibo);
                        LoadActividadesTask task = new LoadActividadesTask();
                        task.execute();
                    } else {
                        HelperApp.showNotification(getApplicationContext(), "Recibo", String.format("%s | Error al borrar", recibo.fechaRecibo), idx, R.color.noti_rojo, false, recibo.fechaRecibo, "REC", "Borrar", recibo.getEnable(), -1, "", "", "", null, recibo);
                    }
                } else {
                    getApplicationContext();
                    String jsonRecibo = new Gson().toJson(recibo);
                    ServiceDispatcher disptcher = new ServiceDispatcher(this);
                    disptcher.sendRecibo(recibo, "Borrar", jsonRecibo, 1, -1);
                    setFabMenuVisible(true);
                    items.remove(recibo);
                }
            }
            break;
            case "Editar":
            Intent i = new Intent(MisActividades.this, ClienteGeneracionReciboActivity.class);
            i.putExtra("usuario", usuario);
            i.putExtra("recibo", recibo);
            i.putExtra("from", R.layout.cliente_crecibo_act);
            i.putExtra("enable", recibo.getEnable());
            i.putExtra("mode", action);
            this.startActivity(i);
            // The editor is opened first and the pending record then deleted; the list reloads
            // only when a row was removed.
            int qres = AppDatabase.getInstance(getBaseContext()).deletePending(recibo.idinterno, "", "REC", recibo.getEnable(), true);
            if (qres > 0) {
                LoadActividadesTask task = new LoadActividadesTask();
                task.execute();
            }
            break;
            case "Enviar":
            boolean isOnline = HelperApp.isOnline(this, true);
            if (isOnline) {
                pendingMode = 1;
                pendingModel = recibo;
                getApplicationContext();
                String jsonRecibo = new Gson().toJson(recibo);
                ServiceDispatcher mDispatcher = new ServiceDispatcher(this);
                mDispatcher.sendRecibo(recibo, (recibo.nroRecibo != null && !recibo.nroRecibo.equals("")) ? "Editar" : "Enviar", jsonRecibo, 1, pendingMode);
                setFabMenuVisible(true);
            } else {
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
            }
            break;
            case "Detalle":
            // The preview reads the receipt from CommonUtils.sharedTitle as JSON rather than from
            // an extra.
            boolean showEmailActions = (!recibo.getEnable().equals("3")) ? true : false;
            CommonUtils.sharedTitle = new Gson().toJson(recibo);
            Intent intent = new Intent(MisActividades.this, ReciboPreview.class);
            intent.putExtra("usuario", usuario);
            intent.putExtra("from", R.layout.cliente_crecibo_act);
            intent.putExtra("share", showEmailActions);
            intent.putExtra("home", 2);
            intent.putExtra("showdialog", "");
            startActivity(intent);
            break;
        }
    }

    /**
     * Updates the menu button colour, the title (count, screen title and " | Filtros Activos" when
     * filters are on), the filter indicator and the filter menu icon, all from whether
     * activeFilters is empty.
     */
    public final void refreshFilterUi() {
        if (activeFilters.size() > 0) {
            fabMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            StringViewUtils.appendToView(new StringBuilder().append(itemCount).append(" "), screenTitle, " | Filtros Activos", estadoTextView);
            filterIndicator.setVisibility(View.VISIBLE);
            filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            fabMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            UiHelpers.appendToView(new StringBuilder().append(itemCount).append(" "), screenTitle, estadoTextView);
            filterIndicator.setVisibility(View.GONE);
            filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }
        // emptyMessageView (undo last filter) appears with the indicator, except on the refresh
        // right after an undo.
        if (!isPaused && filterIndicator.getVisibility() != View.GONE) {
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
        isPaused = false;

        HelperApp.styleStatusText(this, estadoTextView);
    }


    /**
     * Runs on LoadActividadesTask's worker thread. It decodes each pending-table row by its type,
     * keeps records that are still pending, belong to the user (admins see everyone's for most
     * types) and to selectedClient when set, within the kind clientFilterState asks for, and adds
     * them to items and filteredActivities2.
     */
    public final void loadPendingModels() {
        AppDatabase db = AppDatabase.getInstance(this);
        try {
            List<PendingModel> pendingModels = PendingModel.fromCursor(db.getTableRows("pending"));
            for (PendingModel model : pendingModels) {
                try {
                    // A row that fails to decode is skipped and the remaining rows still load.
                    String type = model.getType();
                    String data = model.getData();
                    if (type == null) {
                        continue;
                    }
                    // Sent entries are marked "1" and pending ones "3"; only pending ones are listed.
                    switch (type) {
                        case "EXP":
                        case "EXP_ENV":
                            ExpenseModel expense = new Gson().fromJson(data, ExpenseModel.class);
                            // clientFilterState 0 shows every kind. Any other value shows one
                            // kind: 1 recibos, 2 presupuestos, 3 pedidos, 4 gastos, 5 tareas, 6
                            // devoluciones, 7 motivo no compra, 8 encuestas, 9 remisiones, 10
                            // comodatos, 11 both client forms, 12 remitos, 14 picking. Types not
                            // listed in the switch are dropped without notice.
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 4) {
                                if (expense.getUsuario().getIdUsuario().equals(usuario.getIdUsuario())) {
                                    expense.setEnable(type.equals("EXP_ENV") ? "1" : "3");
                                    if (expense.getEnable().equals("3")) {
                                        items.add(expense);
                                        filteredActivities2.add(expense);
                                    }
                                }
                            }
                            break;
                        case "PED":
                        case "PED_SERVER":
                        case "PED_ENV":
                        case "isacopio":
                        case "isacopio enviado":
                            PedidoModel pedido = new Gson().fromJson(data, PedidoModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 3) {
                                if (pedido.getUsuario().getIdUsuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || pedido.getCliente().getIdentificador().equals(selectedClient.getIdentificador())) {
                                        // An acopio order counts as sent when its type is
                                        // "isacopio enviado", a normal order when it is "PED_ENV".
                                        pedido.setEnable(type.equals(pedido.isIsacopio() ? "isacopio enviado" : "PED_ENV") ? "1" : "3");
                                        if (pedido.getEnable().equals("3")) {
                                            items.add(pedido);
                                            filteredActivities2.add(pedido);
                                        }
                                        // A non-empty shipping date sets hasAttachments.
                                        if (pedido.getSheepingDate() != null && !pedido.getSheepingDate().isEmpty()) {
                                            hasAttachments = true;
                                        }
                                    }
                                }
                            }
                            break;
                        case "REC":
                        case "REC_ENV":
                            ReciboModel recibo = new Gson().fromJson(data, ReciboModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 1) {
                                if (recibo.getUsuario().getIdUsuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || recibo.getCliente().getIdentificador().equals(selectedClient.getIdentificador())) {
                                        recibo.setEnable(type.equals("REC_ENV") ? "1" : "3");
                                        if (recibo.getEnable().equals("3")) {
                                            items.add(recibo);
                                            filteredActivities2.add(recibo);
                                        }
                                    }
                                }
                            }
                            break;
                        case "PRE":
                        case "PRE_ENV":
                            PresupuestoModel presupuesto = new Gson().fromJson(data, PresupuestoModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 2) {
                                if (presupuesto.getUsuario().getIdUsuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || presupuesto.getCliente().getIdentificador().equals(selectedClient.getIdentificador())) {
                                        presupuesto.setEnable(type.equals("PRE_ENV") ? "1" : "3");
                                        if (presupuesto.getEnable().equals("3")) {
                                            items.add(presupuesto);
                                            filteredActivities2.add(presupuesto);
                                        }
                                    }
                                }
                            }
                            break;
                        case "tarea":
                        case "tarea_enviada":
                            TareasModel tarea = new Gson().fromJson(data, TareasModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 5) {
                                if (usuario.isAdminRole() || tarea.usuariomodel.getIdUsuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || tarea.getIdCliente().equals(selectedClient.getIdentificador())) {
                                        // The stored task state is used as is. The row type
                                        // ("tarea" vs "tarea_enviada") is not consulted.
                                        // the card's state and options are read from enable
                                        tarea.setEnable(tarea.getEstadoEnvio());
                                        if (tarea.getEstadoEnvio().equals("3")) {
                                            items.add(tarea);
                                            filteredActivities2.add(tarea);
                                        }
                                    }
                                }
                            }
                            break;
                        case "motivo no compra":
                            MotivoNoCompraModel noCompra = new Gson().fromJson(data, MotivoNoCompraModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 7) {
                                if (usuario.isAdminRole() || noCompra.usuariomodel.getIdUsuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || noCompra.clientemodel.getIdentificador().equals(selectedClient.getIdentificador())) {
                                        if (noCompra.getEstado().equals("3")) {
                                            items.add(noCompra);
                                            filteredActivities2.add(noCompra);
                                        }
                                    }

                                }
                            }
                            break;
                        case "devoluciones":
                        case "DEV_ENV":
                            DevolucionesModel devolucion = new Gson().fromJson(data, DevolucionesModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 6) {
                                if (usuario.isAdminRole() || devolucion.getUsuarioModel().getIdUsuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || devolucion.getClienteModel().getIdentificador().equals(selectedClient.getIdentificador())) {
                                        devolucion.setEstado(type.equals("DEV_ENV") ? "1" : "3");
                                        devolucion.setEnable(devolucion.getEstado());
                                        if (devolucion.getEstado().equals("3")) {
                                            items.add(devolucion);
                                            filteredActivities2.add(devolucion);
                                        }
                                    }
                                }
                            }
                            break;
                        case "encuesta":
                            EncuestaModel encuesta = new Gson().fromJson(data, EncuestaModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 8) {
                                if (usuario.isAdminRole() || encuesta.usuariomodel.getIdUsuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || encuesta.clientemodel.getIdentificador().equals(selectedClient.getIdentificador())) {
                                        // Surveys are listed while not marked as sent.
                                        if (!encuesta.getEnviada().equals("1")) {
                                            items.add(encuesta);
                                            filteredActivities2.add(encuesta);
                                        }
                                    }
                                }
                            }
                            break;
                        case "comodato":
                            ComodatoModel comodato = new Gson().fromJson(data, ComodatoModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 10) {
                                if (usuario.isAdminRole() || comodato.getUsuario().getIdUsuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || comodato.getCliente().getIdentificador().equals(selectedClient.getIdentificador())) {
                                        // An empty estado means not yet sent, as in
                                        // ServicePendingData. A null estado throws and skips the row.
                                        comodato.setEstado(comodato.getEstado().equals("") ? "3" : comodato.getEstado());
                                        // the card's state and options are read from enable
                                        comodato.setEnable(comodato.getEstado());
                                        if (comodato.getEstado().equals("3")) {
                                            items.add(comodato);
                                            filteredActivities2.add(comodato);
                                        }
                                    }
                                }
                            }
                            break;
                        case "CLI":
                            ClienteModel cliente = new Gson().fromJson(data, ClienteModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 11) {
                                if (usuario.isAdminRole() || cliente.getIdusuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || cliente.getIdentificador().equals(selectedClient.getIdentificador())) {
                                        // A client stays in the pending table only until it is
                                        // sent, so every row found here is pending ("3").
                                        cliente.setEnable("3");
                                        if (cliente.getEnable().equals("3")) {
                                            items.add(cliente);
                                            filteredActivities2.add(cliente);
                                        }
                                    }
                                }
                            }
                            break;
                        case "remisiones":
                            RemisionesModel remision = new Gson().fromJson(data, RemisionesModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 9) {
                                if (usuario.isAdminRole() || remision.getUsuarioModel().getIdUsuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || remision.getClienteModel().getIdentificador().equals(selectedClient.getIdentificador())) {
                                        // Remisiones found here are all marked pending, estado 3.
                                        remision.estado = 3;
                                        remision.setEnable("3");
                                        items.add(remision);
                                        filteredActivities2.add(remision);
                                    }
                                }
                            }
                            break;
                        case "picking":
                            PickingModel picking = new Gson().fromJson(data, PickingModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 14) {
                                // Pickings are not filtered by user or client.
                                items.add(picking);
                                filteredActivities2.add(picking);
                            }
                            break;
                        case "entrega remitos":
                            RemitoEntregaModel remitoEntrega = new Gson().fromJson(data, RemitoEntregaModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 12) {
                                if (usuario.isAdminRole() || remitoEntrega.getUsuarioModel().getIdUsuario().equals(usuario.getIdUsuario())) {
                                    if (selectedClient == null || remitoEntrega.getClienteModel().getIdentificador().equals(selectedClient.getIdentificador())) {
                                        remitoEntrega.setEnable(remitoEntrega.estado);
                                        if (remitoEntrega.estado.equals("3")) {
                                            items.add(remitoEntrega);
                                            filteredActivities2.add(remitoEntrega);
                                        }
                                    }
                                }
                            }
                            break;
                        case "clientefromjson":
                            ClienteJsonFormModel clienteJson = new Gson().fromJson(data, ClienteJsonFormModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 11) {
                                if (usuario.isAdminRole() || clienteJson.getUsuario().getIdUsuario().equals(usuario.getIdUsuario())) {
                                    // Client forms are listed only when no client was selected.
                                    if (selectedClient == null) {
                                        items.add(clienteJson);
                                        filteredActivities2.add(clienteJson);
                                    }
                                }
                            }
                            break;
                        case "clientewander":
                            ClienteWanderModel clienteWander = new Gson().fromJson(data, ClienteWanderModel.class);
                            // Wander clients ignore clientFilterState.
                            if (usuario.isAdminRole() || clienteWander.getIdUsuario().equals(usuario.getIdUsuario())) {
                                if (selectedClient == null || clienteWander.getIdentificador().equals(selectedClient.getIdentificador())) {
                                    clienteWander.setEnable("3");
                                    if (clienteWander.getEnable().equals("3")) {
                                        items.add(clienteWander);
                                        filteredActivities2.add(clienteWander);
                                    }
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("Load act", e.toString());
        }

        // The date comparator orders newest first; the date sort in ascending order reverses it.
        Collections.sort(items, activityDateComparator);
        // then as the pressed sort asks the server (ordenElegido): oldest first, or by client
        if (ordenElegido().equals("fechaasc")) Collections.reverse(items);
        Comparator<Object> porCliente = Comparator.comparing(o -> String.valueOf(nombreClienteDe(o)).toLowerCase());
        // When the client sort is chosen it replaces the date order, ascending when
        // alphabeticReverse is true, matching clienteasc in ordenElegido.
        if (sortByLocation) Collections.sort(items, alphabeticReverse ? porCliente : porCliente.reversed());

    }

    public String extraDateStart = "";

    public boolean clientFilterEnabled;


    public boolean secondaryFlag;

    @Override
    public final boolean isSelectionActive() {
        // True while every expected row is already in the adapter.
        return this.itemCount <= this.adapter.getItemCount();
    }

    public final void updateFilterVisibility() {
        // Si hay un filtro activo...
        if (clientFilterState != 0) {
            // --- OCULTAR OTROS BOTONES Y LABELS ---
            fabFilterCancelled.setVisibility(View.GONE);
            fabFilterCancelled.setLabelVisibility(View.GONE);
            fabFilterMercadoPago.setVisibility(View.GONE);
            fabFilterMercadoPago.setLabelVisibility(View.GONE);
            // Solo si hay un cliente seleccionado, también escondemos estos
            if (selectedClient!= null) {
                fabClient.setVisibility(View.GONE);
                fabClient.setLabelVisibility(View.GONE);
                sortAlphabeticButton.setVisibility(View.GONE);
                sortAlphabeticButton.setLabelVisibility(View.GONE);
            }
            // --- ESCONDER BOTONES CONDICIONALES ---
            if (this.clientFilterState == 1) {
            endDateFab.setVisibility(View.GONE);


            }
            if (this.clientFilterState == 2) {
                endDateFab.setVisibility(View.GONE);

            }

        } else {
            // Si no hay filtro activo, mostramos el botón de cliente
            if (!(currentLayout == R.layout.layout_ficha && this.surveyConsultMode == 1)) {
                fabClient.setVisibility(View.VISIBLE);
                fabClient.setLabelVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Undoes the last filter kind in activeFilters, or clears everything when none is active;
     * paging counters restart first.
     */
    public final void applyActiveFilter() {
        offset = 0;
        itemCount = 0;
        loadedCount = 0;

        if (activeFilters.size() > 0) {
            isPaused = true;
            String filterKey = (String) UiHelpers.getFromEnd(activeFilters, 1);
            int filterIndex = -1;
            switch (filterKey) {
                case "0": filterIndex = 0; break;
                case "1": filterIndex = 1; break;
                case "2": filterIndex = 2; break;
                case "3": filterIndex = 3; break;

            }
            boolean xxxxx = false;
            switch (filterIndex) {
                case 0:// KEY = "0": se limpia la búsqueda y se recargan las actividades
                    activeFilters.remove("0");
                    refreshFilterUi();
                    searchText = "";
                    new LoadActividadesTask().execute(new Bitmap[0]);
                    break;
                case 1: // KEY = "1": se restaura el filtro activo indicado por activeFilterIndex
                    xxxxx = false;

                    // true si no hay filtro de cliente ni listas filtradas con elementos
                    if (clientFilterState == 0 && selectedItems.size() == 0 && motivosList.size() == 0 && allItems.size() == 0 && cobrosList.size() == 0 &&  filteredB.size() == 0 ) {
                        xxxxx= true;
                     }
                    // The current ticks are reset to the saved snapshot for the filter
                    // activeFilterIndex names; when that snapshot is empty the filter is switched
                    // off.
                    switch(activeFilterIndex){
                        case 0: // filtro de "fabClient"
                            pendingItems = new ArrayList<>(selectedItems);
                            clientesList = new ArrayList<>(pickingList);

                            if (xxxxx) {
                               resetFilters();
                               clientFilterEnabled = false;
                            }else{
                                if (selectedItems.size() == 0) {
                                    clientFilterEnabled = false;
                                    fabClient.setColorNormalResId(R.color.colorAccent);
                                    fabClient.setTag(0);
                                    pendingItems = new ArrayList<>();
                                    clientFilterActive = false;
                                }
                                new LoadActividadesTask().execute(new Bitmap[0]);
                            }
                             break;
                        case 1: // filtro de "fabCompany"
                            clientesWanderList = new ArrayList<>(motivosList);
                            pedidosList = new ArrayList<>(comodatosFiltered);

                            if (xxxxx) {
                                resetFilters();
                                filterByCompany = false;
                            }else {
                                if (motivosList.size() == 0) {
                                    fabCompany.setColorNormalResId(R.color.colorAccent);
                                    fabCompany.setTag(0);
                                    filterByCompany = false;
                                    clientesWanderList = new ArrayList<>();
                                    dateFilterActive = false;
                                }
                                new LoadActividadesTask().execute(new Bitmap[0]);
                            }
                            break;
                            case 2: // filtro de "fabFilterSent"
                            comodatosList = new ArrayList<>(allItems);
                            recibosList = new ArrayList<>(allItems);

                            if (xxxxx) {
                                resetFilters();
                                filterByState = false;
                            }else {
                                if (allItems.size() == 0) {
                                    fabFilterSent.setColorNormalResId(R.color.colorAccent);
                                    fabFilterSent.setTag(0);
                                    filterByState = false;
                                    comodatosList = new ArrayList<>();
                                    filterEstados = false;
                                }
                                new LoadActividadesTask().execute(new Bitmap[0]);
                            }
                            break;
                        case 3: // filtro de "fabFilterMercadoPago"
                            tempItems = new ArrayList<>(cobrosList);
                            selectedIdentifiers = new ArrayList<>(estadoList);

                            if (xxxxx) {
                                resetFilters();
                                filterByIdentifier = false;
                            }else {

                                if (cobrosList.size() == 0) {
                                    fabFilterMercadoPago.setColorNormalResId(R.color.colorAccent);
                                    fabFilterMercadoPago.setTag(0);
                                    filterByIdentifier = false;
                                    tempItems = new ArrayList<>();
                                    filterActividades = false;
                                }
                                new LoadActividadesTask().execute(new Bitmap[0]);
                            }
                            break;
                        case 4: // filtro de "fabFilterCancelled"
                            group4Items = new ArrayList<>(filteredB);
                            devolucionesList = new ArrayList<>(previousOperations);

                            if (xxxxx) {
                                resetFilters();
                                filterByOperation = false;
                            }else {
                                if (filteredB.size() == 0) {
                                    fabFilterCancelled.setColorNormalResId(R.color.colorAccent);
                                    fabFilterCancelled.setTag(0);
                                    filterByOperation = false;
                                    group4Items = new ArrayList<>();
                                    filterOperaciones = false;
                                }
                                new LoadActividadesTask().execute(new Bitmap[0]);
                            }
                            break;
                    }
                    break;
                case 2:// KEY = "2": se limpian las fechas del botón "fabClearFilter"
                    // Clears the creation range, its times and its button highlight, then reloads.
                    activeFilters.remove("2");
                            dateTo = "";
                            dateFrom = "";
                            extraDateStart = "";
                            timeTo = "";
                            fabClearFilter.setColorNormalResId(R.color.colorAccent);
                    new LoadActividadesTask().execute(new Bitmap[0]);
                    break;

                case 3:// KEY = "3": se limpian las fechas del botón "endDate"
                    activeFilters.remove("3");
                            deliveryTo = "";
                            dateFrom = "";
                            extraDateStart = "";
                            timeTo = "";
                            endDateFab.setColorNormalResId(R.color.colorAccent);
                    new LoadActividadesTask().execute(new Bitmap[0]);
                    break;
                default: break;
            }
        }else{
            clearFilters = true;
            resetFilters();
            clearFilters = false;
        }
    }

    public final void abrirClientes() {
        HelperApp.openHome(this, HelperApp.getClientesActivity(this, usuario), "", usuario);
    }

     public ArrayList allresultsmerge;

     public boolean nameAscending,dateAscending;

     /**
      * Reloads the whole list: clears and refills from the pending table off the main thread,
      * applies the filters on the main thread, installs a new adapter and fetches the first server
      * page.
      */
     public final class LoadActividadesTask extends AsyncTask<Bitmap, Void, Boolean> {

        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            // The spinner can be cancelled; cancelling stops the task, empties the list and
            // refreshes the filter display.
            progressDialog = new ProgressWaitDialog(MisActividades.this, getString(R.string.cargando_informacion),false);
            progressDialog.cancelCallback = new DialogCancelListener() {
                @Override
                public final void onCancel() {
                    cancel(true);
                    clearLists();
                    refreshFilterUi();
                }
            };
            progressDialog.show();
        }

         @Override
         public final Boolean doInBackground(Bitmap... params) {
             clearLists();
             loadPendingModels();

             return null;
         }

         @Override
         public final void onPostExecute(Boolean aBoolean) {
             MisActividades activity=MisActividades.this;
             // The activity may have been destroyed while the task ran.
             if (activity.isDestroyed()) return;

              // Local search: code search (mode 1) compares the client code, text search (mode 0)
              // the kind word, client name or supplier. The "switch" preference selects prefix
              // matching, otherwise substring; for example "ped" matches every order.
              if(!searchText.equals("")){
                   searchText= searchText.toLowerCase();
                  SharedPreferences prefs = getSharedPreferences("Busqueda", MODE_PRIVATE);
                  boolean switchValue = prefs.getBoolean("switch", false);
                  ArrayList<Object> results=new ArrayList<>();
                   for(Object o : items) {
                       // Items without a client keep an empty ClienteModel; selectedClient, when
                       // set, replaces it for every item.
                       ClienteModel s = new ClienteModel();
                       String tipomodelo = "";
                       String codcl = "";
                       String empresa="";
                       if(o instanceof ReciboModel){
                           s=((ReciboModel)o).cliente;
                           tipomodelo = "recibos";
                       }
                       else if(o instanceof PresupuestoModel){
                           s=((PresupuestoModel)o).cliente;
                           tipomodelo = "presupuestos";
                       }
                       else if(o instanceof PedidoModel){
                           tipomodelo = "pedidos";
                           s=((PedidoModel)o).cliente;
                       }
                       else if(o instanceof ExpenseModel){
                           tipomodelo = "gastos";
                            String id_proveedor="";
                           id_proveedor=((ExpenseModel)o).proveedor;
                           // Supplier "0" is shown as Sin Proveedor and "-1" as none; any other
                           // value is looked up in the proveedores table.
                           switch (id_proveedor) {
                               case "0":
                                   empresa = "Sin Proveedor";
                                   break;
                               case "-1":
                                   empresa ="";
                                   break;
                               default:

                                   ArrayList<ProveedorModel> proveedoresModels= ProveedorModel.listFromCursor(AppDatabase.getInstance(activity).getTableRowById(id_proveedor,"proveedores"));
                                   if(proveedoresModels.size()!=0){
                                       empresa = proveedoresModels.get(0).getName();
                                   } else {
                                       empresa = "";

                                   }


                           }
                       }
                       else if(o instanceof TareasModel){

                           tipomodelo = "tarea";
                           s=((TareasModel)o).clientemodel;
                       }
                       else if(o instanceof MotivoNoCompraModel){

                           tipomodelo = "no compra";
                           s=((MotivoNoCompraModel)o).clientemodel;
                       }else if(o instanceof DevolucionesModel){

                           tipomodelo = "devolución";
                           s=((DevolucionesModel)o).getClienteModel();
                       }else if(o instanceof EncuestaModel){

                           tipomodelo = "encuesta";
                           s=((EncuestaModel)o).clientemodel;
                       }else if(o instanceof ComodatoModel){

                           tipomodelo = "comodato";
                           s=((ComodatoModel)o).getCliente();
                       }else if(o instanceof ClienteModel){

                           tipomodelo = "cliente";

                           s=(ClienteModel)o;
                       }else if(o instanceof ClienteJsonFormModel){

                           tipomodelo = "cliente";

                       }else if(o instanceof RemisionesModel){

                           s = ((RemisionesModel)o).getClienteModel();

                           tipomodelo="remito";

                       }else if(o instanceof RemitoEntregaModel){

                           s = ((RemitoEntregaModel)o).getClienteModel();

                           tipomodelo="remito entrega";

                       }else if(o instanceof ClienteWanderModel){
                           tipomodelo="cliente wander";
                       }else if(o instanceof PickingModel){
                           tipomodelo="picking";
                       }


                      if(selectedClient!=null){
                          s=selectedClient;
                      }
                       // The client code is the identificador, or the idweb when that is empty.
                       if(s.getIdentificador().equals("")){
                           codcl=s.getIdweb();
                       }else{
                           codcl=s.getIdentificador();
                       }
                       String name=s.getName().toLowerCase();
                       if(switchValue) {
                           if (searchMode == 1 && codcl.equals(searchText) || searchMode == 0 && (tipomodelo.startsWith(searchText) || name.startsWith(searchText)) || searchMode == 0 && (empresa.startsWith(searchText))){
                               results.add(o);

                           }

                       }else{

                           if (searchMode == 1 && codcl.contains(searchText)  || searchMode == 0 && (tipomodelo.contains(searchText) || name.contains(searchText)) || searchMode == 0 && (empresa.contains(searchText))){
                               results.add(o);

                           }
                       }
                   }
                  items=results;
              }
             if (filterByCompany) {
                 ArrayList<Object> result = new ArrayList<>();
                  String empresa="";
                  String nombreempresanodefinidoAnd = AppDatabase.getInstance(MisActividades.this).resolveEmpresa(usuario.getPermisos().codigoempresa);
                 for (Object o : items) {
                      if(o instanceof ReciboModel){
                         empresa=((ReciboModel)o).getEmpresa();
                      }else if(o instanceof PresupuestoModel){
                          empresa=((PresupuestoModel)o).getEmpresa();
                      }else if(o instanceof PedidoModel){
                          empresa=((PedidoModel)o).getEmpresa();
                      }else if(o instanceof TareasModel){
                          empresa=((TareasModel)o).getEmpresa();
                     }else if(o instanceof MotivoNoCompraModel){
                         empresa=((MotivoNoCompraModel)o).getEmpresa();
                     }else if(o instanceof DevolucionesModel){
                         empresa=((DevolucionesModel)o).getEmpresa();
                     }else if(o instanceof EncuestaModel){
                         empresa=((EncuestaModel)o).empresa;
                     }else if(o instanceof ComodatoModel){
                         empresa=((ComodatoModel)o).getEmpresa();
                     }else if(o instanceof ClienteModel){
                         empresa=((ClienteModel)o).getEmpresa();
                     }else if(o instanceof ClienteJsonFormModel){
                         empresa=((ClienteJsonFormModel)o).getEmpresa();

                     }else if(o instanceof RemisionesModel){
                         empresa=((RemisionesModel)o).getEmpresa();
                     }else if(o instanceof RemitoEntregaModel){
                         empresa=((RemitoEntregaModel)o).getEmpresa();
                     }else if(o instanceof ClienteWanderModel){
                         empresa=((ClienteWanderModel)o).getEmpresa();
                     }else if(o instanceof PickingModel){
                         empresa=((PickingModel)o).getEmpresa();
                     }else{
                         // items without their own company use the user's default one
                         empresa=nombreempresanodefinidoAnd;
                     }
                      // When any names are listed, the item's empresa is read as a 1-based index
                      // into nombresEmpresasSimple, for example "2" selects element 1, and the
                      // name must be in the list, ignoring case. A non-numeric or out-of-range value
                      // throws, is caught, and the item is dropped.
                      if(clientesWanderList.size()>0){
                           try {
                            String nombreemp=nombresEmpresas.get ((Integer.parseInt (empresa) - 1 ) ).toUpperCase ();
                            if(containsIgnoreCase(nombreemp, clientesWanderList)){
                                 result.add(o);
                            }
                          }catch(Exception e){
                               e.printStackTrace();
                           }
                       }else{
                          result.add(o);

                      }
                  }
                 items = result;
             }
             // The client filter matches the client name, or a picking's client name, against the
             // ticked names ignoring case.
             if (clientFilterEnabled) {
                 ArrayList<Object> filtrocliente = new ArrayList<>();
                 String ciName="";
                 for (Object o : items) {
                     GenericModel s;
                     if(o instanceof ReciboModel) {
                         s =((ReciboModel)o).cliente;

                     } else if(o instanceof PresupuestoModel){
                         s = ((PresupuestoModel)o).cliente;
                     } else if (o  instanceof  PedidoModel){
                         s =((PedidoModel) o).cliente;
                     }else if(o instanceof TareasModel){
                          s=((TareasModel)o).clientemodel;
                     }else if(o instanceof MotivoNoCompraModel){
                         s=((MotivoNoCompraModel)o).clientemodel;
                     }else if(o instanceof DevolucionesModel){
                         s=((DevolucionesModel)o).getClienteModel();
                     }else if(o instanceof EncuestaModel){
                         s=((EncuestaModel)o).clientemodel;
                     }else if(o instanceof ComodatoModel){
                         s=((ComodatoModel)o).getCliente();
                     }else if(o instanceof ClienteModel){

                         s=(ClienteModel)o;
                     }else if(o instanceof RemisionesModel){

                         s = ((RemisionesModel)o).getClienteModel();
                     }else if(o instanceof RemitoEntregaModel){
                         s = ((RemitoEntregaModel)o).getClienteModel();
                     }else{
                         if(o instanceof PickingModel){
                             ciName=((PickingModel)o).getCliNom();
                         }
                         s = null;
                     }

                     if(s != null &&  containsIgnoreCase (s.getName() , pendingItems )  || !ciName.equals("") &&  containsIgnoreCase(ciName,pendingItems)){
                         filtrocliente.add(o);
                     }

                 }
                 items = filtrocliente;
             }

              // The operation filter keeps items whose operation name is ticked; with nothing
              // ticked it keeps everything.
              if(filterByOperation){
                  ArrayList<Object> filteroperation=new ArrayList<>();

                  for (Object o : items){
                      String operation="";

                      if(o instanceof ReciboModel) {
                          operation = "RECIBO";
                      }else if(o instanceof PresupuestoModel){
                          operation="PRESUPUESTO";
                      }else if(o instanceof PedidoModel){
                          operation="PEDIDO";
                      }else if(o instanceof TareasModel){
                          operation="TAREA";
                      }else if(o instanceof MotivoNoCompraModel){
                          operation="MOTIVO NO COMPRA";
                      }else if(o instanceof DevolucionesModel){
                          operation="DEVOLUCION";
                      }else if(o instanceof EncuestaModel){
                          operation="ENCUESTA";
                      }else if(o instanceof ComodatoModel){
                          operation="COMODATO";
                      }else if(o instanceof ClienteModel || o instanceof ClienteJsonFormModel){
                          operation="CLIENTE";
                      }else if(o instanceof RemisionesModel){
                          operation="REMITO";
                      }else if(o instanceof RemitoEntregaModel){
                          operation="REMITO ENTREGA";
                      }else if(o instanceof ClienteWanderModel){
                          operation="CLIENTE WANDER";
                      }else if(o instanceof PickingModel){
                          operation="PICKING";
                      }

                      if(group4Items.size()>0){
                            if(group4Items.contains(operation.toUpperCase()))
                                filteroperation.add(o);
                      }else{
                          filteroperation.add(o);
                      }

                  }

                  items= filteroperation;

              }

             // Dates shorter than 13 characters have no time and are padded to midnight before
             // parsing.
             if (!dateTo.equals("")) {
                 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                 SimpleDateFormat formatterday = new SimpleDateFormat("yyyy-MM-dd");
                 ArrayList<Object> filterdate = new ArrayList<>();
                 String valor="";
                 for (Object o : items) {


                       try {
                            valor=buildSortKey(o)[1];
                            if(valor.length()<13){
                                valor=valor +" 00:00:00";
                            }
                         // A single-day range with no end time compares days only.
                         if (dateFrom.equals(dateTo) && timeTo.equals("")) {
                             if (formatterday.parse(valor).getTime() >= formatterday.parse(dateFrom).getTime() && formatterday.parse(valor).getTime() <= formatterday.parse(dateTo).getTime()) {
                                 filterdate.add(o);
                             }

                         } else {
                             // A start date shorter than 13 characters carries no time, so
                             // timeFrom is appended to it and timeTo to the end date, or the
                             // start and end of the day when they are empty.
                             // Otherwise both bounds are parsed as full timestamps.
                             if(dateFrom.length()<13){
                                 if(formatter.parse(valor).getTime() >= formatter.parse(dateFrom + " " + (timeFrom.equals("") ? "00:00" : timeFrom)).getTime() && formatter.parse(valor).getTime() <= formatter.parse(dateTo + " " + (timeTo.equals("") ? "23:59" : timeTo)).getTime()){
                                     filterdate.add(o);
                                 }
                             }else {
                                 if (formatter.parse(valor).getTime() >= formatter.parse(dateFrom).getTime() && formatter.parse(valor).getTime() <= formatter.parse(dateTo).getTime()) {
                                     filterdate.add(o);
                                 }
                             }
                         }

                       } catch (ParseException e) {
                           e.printStackTrace();
                       }



                 }
                 items = filterdate;
             }
             // Same range rules as the date filter, applied to deliveryFrom/deliveryTo. It reads
             // the same buildSortKey slot, shares timeFrom and timeTo with that filter, and
             // pads date-only values the same way.
             if(!deliveryTo.equals("")){
                 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                 SimpleDateFormat formatterday = new SimpleDateFormat("yyyy-MM-dd");
                 ArrayList<Object> filterdiadeentrega = new ArrayList<>();
                 String valor="";

                for(Object o : items){

                       try {
                           valor=buildSortKey(o)[1];
                           if(valor.length()<13){
                               valor=valor +" 00:00:00";
                           }
                           boolean result=false;

                           if (deliveryFrom.equals(deliveryTo) && timeTo.equals("")){

                               if (formatterday.parse(valor).getTime() < formatterday.parse(deliveryFrom).getTime() || formatterday.parse(valor).getTime() > formatterday.parse(deliveryTo).getTime()){
                                   result=false;
                               } else{
                                   result=true;
                               }


                           } else{
                                if(deliveryFrom.length()<13){
                                    if(formatter.parse(valor).getTime() < formatter.parse(deliveryFrom + " " + (timeFrom.equals("") ? "00:00" : timeFrom)).getTime() || formatter.parse(valor).getTime() > formatter.parse(deliveryTo + " " + (timeTo.equals("") ? "23:59" : timeTo)).getTime()){
                                        result = false;
                                    } else {
                                        result = true;
                                    }
                                }else{
                                    if (formatter.parse(valor).getTime() < formatter.parse(deliveryFrom).getTime() || formatter.parse(valor).getTime() > formatter.parse(deliveryTo).getTime()) {
                                        result = false;
                                    } else {
                                        result = true;
                                    }
                                }



                           }

                           if(result){
                               filterdiadeentrega.add(o);
                           }

                       } catch (ParseException e) {
                           e.printStackTrace();
                       }






                }

                 items = filterdiadeentrega;


             }

             // A new adapter replaces the previous one, so earlier server rows are dropped until
             // FetchActivitiesTask adds them again.
             adapter = new ActivityListAdapter(items, MisActividades.this,usuario.getPermisos().codigoempresa,nombreByCodigoEmpresa,usuario,adapterFlag);
             recyclerView.setAdapter(adapter);
             loadedCount=items.size();
             itemCount=items.size();

             if (progressDialog != null && progressDialog.isShowing()) {
                 progressDialog.dismiss();
             }
             buildTipoLists();
             buildClienteNames();
             // Mode 0 asks for the first server page.
             new FetchActivitiesTask().execute(new Integer[]{0});
             Intent intent = getIntent();
             // When the screen was opened with a "pass" extra, the stored report becomes
             // pendingModel and the password dialog is shown once.
             if (awaitingIntentPass && intent.hasExtra("pass")) {
                 awaitingIntentPass=false;
                 pendingModel = intent.getParcelableExtra("reporte");
                 String pass = intent.getStringExtra("pass");
                 String cantidad = intent.getStringExtra("comentario");
                 String motivoid = intent.getStringExtra("msj");
                 String idinterno = intent.getStringExtra("idinterno");
                 String tipoffline = intent.getStringExtra("tipo");
                 String enabled = intent.getStringExtra("enabled");

                 MisActividades.showPasswordDialog(activity, pass, cantidad, motivoid);
             }

         }

    }

    /**
     * Fetches one page of the activities kept on the server (/apph/get/misactividades) with the
     * search and date ranges in use, and appends it after the local pending entries. Mode -1 asks
     * for the next page; any other mode starts again from the first row.
     */
    public final class FetchActivitiesTask extends AsyncTask<Integer, Void, ArrayList> {

        @Override
        public final ArrayList doInBackground(Integer... params) {
            ArrayList result = new ArrayList<>();
            // The local pending entries already listed count towards the total (baseCount).
            if (params[0] != -1) {
                // A fresh load starts from row 0 and counts the rows already listed.
                offset = 0;
                currentPage = 1;
                baseCount = adapter == null ? 0 : adapter.items.size();
                totalCount = baseCount;
            }
            // The empty "&empresa=" is a placeholder the server reads as "every company".
            queryString = "?authorization=" + HelperApp.getAuthorization(getApplicationContext())
                    + "&idusuario=" + usuario.getIdUsuario() + "&inicio=" + (activeFilters.size() == 1 ? 1 : 0)
                    + "&desdereg=" + offset + "&hastareg=" + pageSize
                    + "&empresasel=" + usuario.getPermisos().codigoempresa + "&empresa="
                    + (selectedClient == null ? "" : "&cliente=" + selectedClient.getIdentificador())
                    + (remitoId == null ? "" : "&idremito=" + remitoId);
            // Date ranges are sent only when both bounds are non-empty, as their date part.
            if (!dateFrom.equals("") && !dateTo.equals("")) {
                // For example offset 20 and pageSize 20 ask for rows from 20 onwards with
                // &desdereg=20&hastareg=20.
                queryString = queryString + "&desde=" + dateFrom.split(" ")[0] + "&hasta=" + dateTo.split(" ")[0];
            }
            if (!timeFrom.equals("") && !timeTo.equals("")) {
                queryString = queryString + "&horadesde=" + timeFrom + "&horahasta=" + timeTo;
            }
            if (!deliveryFrom.equals("") && !deliveryTo.equals("")) {
                queryString = queryString + "&desdeentrega=" + deliveryFrom.split(" ")[0] + "&hastaentrega=" + deliveryTo.split(" ")[0];
            }
            queryString = queryString + "&orden=" + ordenElegido();
            if (!searchText.equals("")) {
                // exacta=1 comes from the "switch" flag in the "Busqueda" preferences. The text is
                // quoted with the quote kind it does not contain; "&" travels as "%26".
                boolean exactMatch = getSharedPreferences("Busqueda", Context.MODE_PRIVATE).getBoolean("switch", false);
                String text = searchText;
                // For example a text containing both ' and " has its double quotes replaced by
                // single ones and is then wrapped in double quotes.
                if (text.contains("'") && text.contains("\"")) {
                    text = text.replaceAll("\"", "'");
                }
                String quoted = text.contains("'") ? "\"" + text + "\"" : "'" + text + "'";
                queryString = queryString + "&buscar=" + Uri.encode(quoted)
                        + (exactMatch ? "&exacta=1" : "&exacta=0&codigo=" + searchCode);
            }
            // The request uses POST with every parameter in the URL.
            String response = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(
                    HelperApp.createUrl(getApplicationContext(), "/apph/get/misactividades" + queryString)), "POST"));
            if (!response.isEmpty()) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray actividadesArray = object.getJSONArray("actividades");
                    // The offset advances only when the page had rows; an empty page stops paging.
                    if (actividadesArray.length() > 0) {
                        result = parseActividades(actividadesArray);
                        // For example 5 pending rows and cantidad 45 give a total of 50.
                        totalCount = baseCount + object.getInt("cantidad");
                        offset += pageSize;
                    } else {
                        currentPage = -1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public final void onPostExecute(ArrayList newItems) {
            if (isDestroyed() || adapter == null) return;
            // The list filters apply to the server's activities as to the pending ones.
            for (Object o : new ArrayList<Object>(newItems)) {
                ActividadApiModel a = (ActividadApiModel) o;
                if (clientFilterEnabled && !containsIgnoreCase(a.getNombre(), pendingItems)
                        || filterByCompany && clientesWanderList.size() > 0 && !containsIgnoreCase(nombreByCodigoEmpresa.get(a.getEmpresa()), clientesWanderList)
                        || filterByOperation && group4Items.size() > 0 && !group4Items.contains(operacionDe(a))
                        // and the operation a consult opened from the client list names, as loadPendingModels
                        // applies it; "generar remitos" (9) lists the orders to remit
                        || clientFilterState != 0 && clientFilterState != 9 && a.getOperacion() != clientFilterState) {
                    newItems.remove(o);
                    // Each dropped row lowers totalCount so the list does not keep waiting for it.
                    totalCount--;
                }
            }
            int size = adapter.items.size();
            adapter.items.addAll(newItems);
            buildTipoLists();
            buildClienteNames();
            // Only the inserted range is notified, so rows already shown stay in place.
            adapter.notifyItemRangeInserted(size, newItems.size());
            // itemCount holds the total the server reported, so the list asks for the next page
            // (onSelectionChanged) while fewer rows are shown.
            itemCount = Math.max(totalCount, adapter.items.size());
            refreshFilterUi();
            hasMore2 = false;
            isLoading = false;
        }
    }

    /** Asks the server for an activity's full record; ActivityResponseListener runs the operation on it. */
    public final void fetchActividadDetail(String operation, ActividadApiModel item) {
        // The spinner is handed to both listeners so either outcome can close it.
        ProgressWaitDialog progress = new ProgressWaitDialog(this, getString(R.string.obteniendo_informacion), true);
        progress.show();
        String url = String.format("%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idweb=%s&operacion=%s&empresainterna=%s",
                HelperApp.prepareUrl(this, "/apph/get/misactividades/json"), HelperApp.getAuthorization(this),
                HelperApp.getMacAddress(), usuario.getIdUsuario(), item.getEmpresa() + "", item.getIdweb(),
                item.getOperacion(), item.getEmpresainterna());
        pendingRequest = new StringRequest(url, new ActivityResponseListener(this, progress, operation, item),
                new VolleyErrorListener2(this, progress));
        AppController.getInstance().addToRequestQueue(pendingRequest);
    }

    /** Reloads from the first page with the current search text, recorded as filter "0". */
    public final void resetAndReload() {
        // A non-empty search is recorded once as key "0" before reloading from the first page.
        if (!searchText.equals("") && !activeFilters.contains("0")) {
            activeFilters.add("0");
        }
        offset = 0;
        itemCount = 0;
        loadedCount = 0;
        new LoadActividadesTask().execute(new Bitmap[0]);
    }

    /** Empties the lists loadPendingModels fills, so a reload does not list an entry twice. */
    public final void clearLists() {
        // Clearing all three lists keeps a reload from listing an entry twice.
        items.clear();
        filteredActivities.clear();
        filteredActivities2.clear();
    }

    /**
     * Compares String.valueOf of each entry ignoring case; a null value matches nothing.
     */
    public static boolean containsIgnoreCase(String value, ArrayList list) {
        for (Object o : list) {
            if (String.valueOf(o).equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /**
     * Options of the operation filter (archivedIds): the upper-case operation of every listed
     * item, once each, as the operation filter compares them.
     */
    public final void buildTipoLists() {
        // Rebuilt from whatever the adapter lists, so the options follow the rows loaded so far.
        archivedIds.clear();
        for (Object o : adapter.items) {
            String operation = operacionDe(o);
            if (!operation.equals("") && !archivedIds.contains(operation)) archivedIds.add(operation);
        }
    }

    /** The operation of each code the server gives a sent activity, as the "operacion" extras name them (1 recibo ... 14 picking). */
    static final String[] OPERACION_POR_CODIGO = {"", "RECIBO", "PRESUPUESTO", "PEDIDO", "", "TAREA", "DEVOLUCION", "MOTIVO NO COMPRA",
            "ENCUESTA", "REMITO", "COMODATO", "CLIENTE", "REMITO ENTREGA", "", "PICKING"};

    /** An item's operation as the operation filter names it; a server activity's by its code, else the first word of its title. */
    public static String operacionDe(Object o) {
        if (o instanceof ActividadApiModel) {
            int codigo = ((ActividadApiModel) o).getOperacion();
            // Codes with an empty entry fall back to the first word of the title, for example a
            // title "Gasto 12" gives GASTO.
            return codigo < OPERACION_POR_CODIGO.length && !OPERACION_POR_CODIGO[codigo].isEmpty()
                    ? OPERACION_POR_CODIGO[codigo] : ((ActividadApiModel) o).getTitulo().split(" ")[0].toUpperCase();
        }
        return o instanceof ReciboModel ? "RECIBO" : o instanceof PresupuestoModel ? "PRESUPUESTO"
                : o instanceof PedidoModel ? "PEDIDO" : o instanceof TareasModel ? "TAREA"
                : o instanceof MotivoNoCompraModel ? "MOTIVO NO COMPRA" : o instanceof DevolucionesModel ? "DEVOLUCION"
                : o instanceof EncuestaModel ? "ENCUESTA" : o instanceof ComodatoModel ? "COMODATO"
                : o instanceof ClienteModel || o instanceof ClienteJsonFormModel ? "CLIENTE"
                : o instanceof RemisionesModel ? "REMITO" : o instanceof RemitoEntregaModel ? "REMITO ENTREGA"
                : o instanceof ClienteWanderModel ? "CLIENTE WANDER" : o instanceof PickingModel ? "PICKING" : "";
    }

    /**
     * Options of the client filter (clientCodes): the client name of every listed item, once each;
     * the client filter matches them ignoring case.
     */
    public final void buildClienteNames() {
        clientCodes.clear();
        for (Object o : adapter.items) {
            String name = nombreClienteDe(o);
            // containsIgnoreCase takes an ArrayList, so the clientCodes list is copied for the
            // check.
            if (name != null && !name.equals("") && !containsIgnoreCase(name, new ArrayList(clientCodes))) clientCodes.add(name);
        }
    }

    /** An item's client name (a picking's client name, a server activity's nombre); null when it has none. */
    public static String nombreClienteDe(Object o) {
        GenericModel c = o instanceof ReciboModel ? ((ReciboModel) o).cliente : o instanceof PresupuestoModel ? ((PresupuestoModel) o).cliente
                : o instanceof PedidoModel ? ((PedidoModel) o).cliente : o instanceof TareasModel ? ((TareasModel) o).clientemodel
                : o instanceof MotivoNoCompraModel ? ((MotivoNoCompraModel) o).clientemodel
                : o instanceof DevolucionesModel ? ((DevolucionesModel) o).getClienteModel()
                : o instanceof EncuestaModel ? ((EncuestaModel) o).clientemodel : o instanceof ComodatoModel ? ((ComodatoModel) o).getCliente()
                : o instanceof ClienteModel ? (ClienteModel) o : o instanceof RemisionesModel ? ((RemisionesModel) o).getClienteModel()
                : o instanceof RemitoEntregaModel ? ((RemitoEntregaModel) o).getClienteModel() : null;
        return c != null ? c.getName() : o instanceof PickingModel ? ((PickingModel) o).getCliNom()
                : o instanceof ActividadApiModel ? ((ActividadApiModel) o).getNombre() : null;
    }

    /**
     * The order the last pressed sort button asks (applySortOrder's flags): importe, cliente, numero
     * or fecha, ascending after its first press and each later press reversing it, as
     * MotivoNoCompraConsulta builds its orden; newest first until one is pressed.
     */
    public final String ordenElegido() {
        // Priority is sortByDate, then sortByLocation, isQueryChanged and hasMore; for example
        // after one press of the number button isQueryChanged is true and isEmptyList has flipped
        // to true, giving numeroasc.
        return sortByDate ? (amountAscending ? "importeasc" : "importedesc") : sortByLocation ? (alphabeticReverse ? "clienteasc" : "clientedesc")
                : isQueryChanged ? (isEmptyList ? "numeroasc" : "numerodesc") : hasMore && comprobanteReverse ? "fechaasc" : "fechadesc";
    }

    public static ArrayList actividadesCache;

    public int searchCode;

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

    public FloatingActionButton operacionFilterFab;

    public ArrayList selectedIdentificadores;

    public HashMap<String, String> clienteMap;

    public int selectedOperacionCode;

    public HashMap<String, String> identificadorMap;

    public HashMap<String, String> empresaMap;

    public HashMap<String, String> operacionMap;

    public HashMap<String, String> estadoMap;

    public boolean numeroAscending;

    /** One entry per filter FAB (cliente, empresa, estado, identificador, operacion): 1 = available. */
    public Integer[] filterAvailability;

    public ArrayList allActivities;

    public boolean fechaAscending;

    public ArrayList displayedActivities;

    public boolean clienteAscending;

    public boolean importeAscending;

    public boolean sortByFecha;

    public boolean sortByNumero;

    public boolean sortByImporte;

    public boolean sortByCliente;

    public List<String> clienteOptions;

    public List<String> empresaOptions;

    public List<String> estadoOptions;

    public String queryString;

    public List<String> identificadorOptions;

    public List<String> operacionOptions;

    public ArrayList clienteSelection;

    public String deliveryDateFrom;

    public String deliveryDateTo;

    public ArrayList empresaSelection;

    public ArrayList operacionSelection;

    public ArrayList estadoSelection;

    public ArrayList identificadorSelection;

    public ArrayList auxSelection;

    public int lastVisiblePosition;

    public int recordOffset = 0;

    /**
     * Expected total of rows: pending rows plus the server's reported count, less any rows dropped
     * by filters.
     */
    public int totalCount = 0;

    /**
     * Pending rows listed before the first server page.
     */
    public int baseCount = 0;

    public boolean isLoading = false;

    public boolean showExtraFab = false;

    public int pendingCount = 0;

    /**
     * In select mode (opened with "fromvolcado" to copy an order or quote into the wizard) the
     * adapter hands the tapped item here.
     */
    @Override
    public final void onItemSelected(Object selectedObject) {
        // Only orders and quotes are handed back; importOrder reads them as one or the other.
        importOrder(selectedObject);
    }

    /**
     * Options of a no-purchase reason, as for the other activities: "Detalle" opens its preview,
     * "Enviar" sends it, "Borrar" deletes a record not yet sent or asks the server to delete it.
     */
    @Override
    public final void onMotivoChosen(String opcion, MotivoNoCompraModel model) {
        switch (opcion) {
            case "Detalle":
                Intent intent = new Intent(getApplicationContext(), MotivoNoCompraPreview.class);
                intent.putExtra("motivo no compra", model);
                intent.putExtra("share", !model.getId().equals(""));
                startActivity(intent);
                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    new ServiceDispatcher(this).sendMotivoNoCompra(model, model.getId().equals("") ? "Enviar" : "Editar", 1, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa, pendingMode);
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            case "Borrar":
                // An unsent record (empty id) is deleted locally by internal id and estado; a sent
                // one through a Borrar request.
                if (model.getId().equals("")) {
                    AppDatabase.getInstance(this).deletePending(model.getIdinterno(), "", "motivo no compra", model.getEstado(), true);
                } else {
                    new ServiceDispatcher(this).sendMotivoNoCompra(model, "Borrar", 1, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa, pendingMode);
                    setFabMenuVisible(true);
                }
                items.remove(model);
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
            default:
        }
    }

    /**
     * Options of a task: "Detalle" opens TareaPreview (which reads the task from
     * CommonUtils.sharedValue), "Editar" opens the task editor, "Enviar" sends it and "Borrar"
     * deletes a task not yet sent or asks the server to delete it.
     */
    @Override
    public final void onTareaChosen(String opcion, TareasModel tarea) {
        switch (opcion) {
            case "Detalle":
                CommonUtils.sharedValue = tarea;
                Intent preview = new Intent(getApplicationContext(), TareaPreview.class);
                preview.putExtra("share", !tarea.getId().equals(""));
                startActivity(preview);
                break;
            case "Editar":
                AppDatabase db = AppDatabase.getInstance(this);
                CommonUtils.sharedValue = tarea;
                Intent intent = new Intent(MisActividades.this, TareasActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("cliente", tarea.clientemodel);
                // The task types and estados of the company are taken from the second element of
                // what the database returns.
                intent.putExtra("tipos", (HashMap) db.getTiposTarea(usuario.getPermisos().codigoempresa)[1]);
                intent.putParcelableArrayListExtra("estados", (ArrayList) db.getEstadosTarea(usuario.getPermisos().codigoempresa)[1]);
                intent.putExtra("fromreporte", false);
                intent.putExtra("editar", true);
                startActivity(intent);
                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    new ServiceDispatcher(this).sendTarea(tarea, tarea.getId().equals("") ? "Enviar" : "Editar", 1, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa, pendingMode);
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            case "Borrar":
                if (tarea.getId().equals("")) {
                    // An unsent task is removed from the reports table by referencia and numero
                    // joined with "_", for example "R" and "7" give "R_7".
                    AppDatabase.getInstance(this).deleteReporte("tarea", tarea.getReferencia() + "_" + tarea.getNumero(), usuario.getIdUsuario(), usuario.getPermisos().codigoempresa);
                } else {
                    new ServiceDispatcher(this).sendTarea(tarea, "Borrar", 1, usuario.getIdUsuario(), usuario.getPermisos().codigoempresa, pendingMode);
                    setFabMenuVisible(true);
                }
                items.remove(tarea);
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
            default:
        }
    }
}
