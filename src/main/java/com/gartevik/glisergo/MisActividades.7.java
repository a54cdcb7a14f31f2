/*
 * Drives a screen that lists the user's activities, mainly receipts, and hosts the menu, search
 * and floating-button controls used to filter, sort, sync and send them. The options menu wires
 * two search views to one query listener, and the field searchMode records which of the two was
 * opened. The filter and sort menu entries reuse one floating action menu and switch which of its
 * buttons are visible. Receipt actions chosen in a dialog arrive in onReciboSelected, which
 * deletes, edits, sends or previews the receipt, and reloads or trims the shared items list where
 * needed. Two local broadcast receivers are live only between onResume and onPause.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import adaptadores.ActivityListAdapter;
import adaptadores.AdapterUtils;
import adaptadores.UiUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import config.CommonUtils;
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
import dialogs.RemisionesDialog;
import dialogs.RemitoEntregaDialog;
import dialogs.TareaOptionsDialogFragment;
import dialogs.WanderClienteDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import modelos.MercadoPagoModelQr;
import modelos.MercadoPagoModelTarjeta;
import modelos.ReciboModel;
import paginacion.LoadMoreAdapterFactory;

public class MisActividades extends BaseActivity implements ActionHandler.ActionCallbacks, SearchView.OnQueryTextListener,
        FilterDialog2.FilterListener, OrderOptionsDialog.OrderSelectionListener, OptionsDialog.ReciboListener,
        ExpenseOptionDialog.OnExpenseSelectedListener, TareaOptionsDialogFragment.TareaOptionsListener, MotivoNoCompraDialogFragment.MotivoNoCompraListener, DevolucionesDialogFragment.DevolucionesListener, ActivityApiDialog.ActivityApiSelectionListener, OptionsDialog2.SurveyListener, ComodatoOptionsDialog.ComodatoListener, ClienteDialog.ClienteDialogListener, ClienteJsonDialog.ClienteJsonDialogListener, WanderClienteDialog.WanderClienteDialogListener, View.OnClickListener, RemitoEntregaDialog.RemitoEntregaDialogListener, RemisionesDialog.RemisionesDialogListener, ActivityListAdapter.ItemSelectListener, PickingOptionsDialog.OnPickingSelectedListener, DateFilterDialog.FilterListener {

    public static ArrayList sharedList;

    /**
     * Paging position and page size for loading activities; the sync action resets them to 0 and
     * 20 before reloading.
     */
    public int offset = 0;
    public int pageSize = 20;
    public int itemCount = 0;
    /**
     * Read by refreshFilterUi to hold back the empty-list message once, then reset to false there.
     */
    public boolean isPaused = false;
    public Menu optionsMenu;
    public TextView filterIndicator;
    public TextView emptyMessageView;
    public MenuItem filterMenuItem;
    /**
     * When true, onCreateOptionsMenu hides the summary and send menu entries.
     */
    public boolean adapterFlag = false;
    public ArrayList items;
    public ArrayList filteredList;
    public ArrayList pendingItems;
    public ArrayList selectedItems;

    public SearchView searchView;
    public SearchView searchCodeView;
    public Object pendingModel;

    public TextView estadoTextView;
    /**
     * Set to 1 when a receipt is sent and passed to ServiceDispatcher.dispatch as its last
     * argument; the delete path passes -1 instead.
     */
    public int pendingMode;

    /**
     * Appended to the summary PDF file name, e.g. "abc" gives "Resumen_actividades_abc.pdf".
     */
    public String extraFilter;
    /**
     * Passed to the summary screen as its "params" extra.
     */
    public String filterCliente;
    public HashMap<String, String> codeLabels;
    /**
     * Along with the user's Mercado Pago flag, decides whether the Mercado Pago filter button is
     * shown.
     */
    public List<String> actividadesOptions;
    /**
     * A non-empty list shows fabFilterSent in filter mode.
     */
    public List<String> estadosOptions;

    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabClearFilter;
    public FloatingActionButton endDateFab;
    public FloatingActionButton fabApplyFilter;
    public FloatingActionButton fabClient;
    public FloatingActionButton fabCompany;
    public FloatingActionButton fabNewDevolucion;
    public FloatingActionButton fabNewPedido;
    public FloatingActionButton fabNewMotivo;
    public FloatingActionButton fabFilterMercadoPago;
    public FloatingActionButton fabFilterCancelled;
    public FloatingActionButton fabFilterSent;
    public FloatingActionButton sortAlphabeticButton;
    public FloatingActionButton sortNumericButton;

    public int currentLayout;
    /**
     * When non-empty, refreshFilterUi switches the screen to its "filters active" look.
     */
    public ArrayList<String> activeFilters;
    public int activeFilterIndex;

    /**
     * A non-empty list shows fabCompany in filter mode.
     */
    public List<String> cancelledIds;
    /**
     * A non-empty list shows fabFilterCancelled in filter mode.
     */
    public List<String> archivedIds;
    public ArrayList comodatosFiltered;

    /**
     * In onReciboSelected this holds the number of Mercado Pago payments with a payment id, and
     * that number is shown in the confirmation message.
     */
    public int currentPage = 0;
    /**
     * Running counter passed to each Mercado Pago cancellation, numbering them 1, 2, 3 and so on
     * in call order.
     */
    public int cancelIndex = 0;
    /**
     * 0 when the text search view was opened, 1 when the numeric code search view was opened; both
     * share this activity as query listener, so this field tells them apart.
     */
    public int searchMode;
    public boolean stateFlag;

    /**
     * Registered in onResume for the "Actualizar Mis Actividades" local broadcast and unregistered
     * in onPause.
     */
    public final ResponseReceiver scrollListener = new ResponseReceiver(this);

    /**
     * Closes progressDialog5 whenever the "Actualizar Mis Actividades Pendientes" local broadcast
     * arrives while the screen is resumed.
     */
    public final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressDialog5.dismiss();
        }
    };

    /**
     * Supplies the "loading more" footer row for the paged list; each created footer overwrites
     * the activity's loadingLayout, so that field refers to the newest footer's progress layout.
     */
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Inflated with attachToRoot false, because the RecyclerView itself attaches the row.
            View view = UiUtils.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            loadingLayout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            LoadingViewHolder loadingVh = new LoadingViewHolder(view);
            return loadingVh;
        }

        /**
         * Has nothing to reset, since the factory keeps no state of its own.
         */
        @Override
        public void onReset() {

        }
    }

    /**
     * Plain holder for the loading footer; it binds no data.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps the menu for later use, forces the sync entry visible and sets up both search views;
     * it always returns true so the menu is shown.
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
            // Runs when the search icon is tapped, before any text is typed, so searchMode is
            // already set when onQueryTextChange or onQueryTextSubmit fires.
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
                    onCloseFilter();
                    return false;
                }
            });
        }
        searchCodeView = (SearchView) (optionsMenu.findItem(R.id.action_search_code)).getActionView();
        if (searchCodeView != null) {
            // The code search view opens a numeric keyboard, since codes are searched by number.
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
                    onCloseFilter();
                    return false;
                }
            });
        }
        // Runs after the items are found, so the hidden summary and send entries override their
        // defaults from the menu resource.
        if (adapterFlag) {
            AdapterUtils.setMenuItemsVisible(menu, R.id.action_resumen, false, R.id.action_send, false);
        }
        return true;
    }
    /**
     * Every case breaks out of the switch and then falls through to super, so the selection is
     * also passed to the base activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case R.id.action_filtro:
            // Filter mode hides the sort and "new" buttons and shows apply and motivo; the
            // remaining buttons appear only when their backing lists have entries. This case does
            // not itself set fabClient, fabClearFilter or endDateFab.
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

            // Both conditions must hold: with the options list empty, or with a user lacking
            // Mercado Pago, the button stays hidden.
            if (actividadesOptions.size() > 0 && usuario.hasMercadoPago()) {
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

            // Called after the individual buttons are set, so any visibility it applies comes
            // last.
            updateFilterVisibility();

            fabMenu.setVisibility(View.VISIBLE);
            // The menu is made visible before it is opened, since opening an invisible menu would
            // show nothing.
            fabMenu.open(true);
            break;
            // Sort mode is the mirror image of filter mode: the sort and "new" buttons are shown,
            // and every filter button, including the conditional ones, is hidden.
            case R.id.action_sort: {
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
            i = new Intent(MisActividades.this, HtmlDetalle.class);
            // The summary is produced from the "get/misactividades/resumen" endpoint by
            // HtmlDetalle; the empty "id" extra means no single record is selected.
            String prefix = "Resumen_actividades_";
            String nombreArchivoResumen = prefix + extraFilter + ".pdf";
            String endpoint = "get/misactividades/resumen";
            i.putExtra("id", "");
            i.putExtra("filename", nombreArchivoResumen);
            i.putExtra("endpoint", endpoint);
            i.putExtra("titulo", "Actividades");
            i.putExtra("params", filterCliente);
            // True when the status text carries the " | Filtros Activos" suffix that
            // refreshFilterUi adds while filters are active.
            i.putExtra("filtros", estadoTextView.getText().toString().contains("Filtros"));
            i.putExtra("usuario", usuario);
            startActivity(i);

            break;
            case R.id.action_send: {
            // Before the send is confirmed, connectivity is checked; offline, only an OK message
            // is shown and nothing is sent.
            if (HelperApp.isOnline(this, true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                builder.setMessage("¿Desea realizar el envío de la información pendiente? " + "Este proceso puede demorar algunos minutos y no podrá utilizar " + getString(R.string.app_name2) + " hasta que finalice la Sincronización.");
                // Not cancelable, so the user must answer SI or NO explicitly.
                builder.setCancelable(false);
                builder.setPositiveButton("SI", new ActividadesDialogListener(this));
                builder.setNegativeButton("NO", new NoOpDialogClickListener2());
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The message view exists only after show(), so the typeface is applied
                // afterwards.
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
            // A sync reloads from the first page with a page size of 20, and only when online;
            // offline it shows a toast and loads nothing.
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
        // Both receivers are unregistered here because onResume registers them again on every
        // return to the screen.
        LocalBroadcastManager.getInstance(MisActividades.this).unregisterReceiver(scrollListener);
        LocalBroadcastManager.getInstance(MisActividades.this).unregisterReceiver(dismissReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(MisActividades.this).registerReceiver(scrollListener, new IntentFilter("Actualizar Mis Actividades"));
        LocalBroadcastManager.getInstance(MisActividades.this).registerReceiver(dismissReceiver, new IntentFilter("Actualizar Mis Actividades Pendientes"));
    }

    /**
     * Both counters are reset on every call, so counts from an earlier receipt never carry over.
     * listCopy and items point at the same list object, so removals in either are seen in both.
     */
    @Override
    public final void onReciboSelected(String action, ReciboModel model) {
        cancelIndex = 0;
        currentPage = 0;
        final ArrayList items = this.items;
        final ReciboModel recibo = model;
        final List listCopy = items;
        switch (action) {
            case "Borrar":
            // A payment counts only when its payment id is non-empty. For example, two QR payments
            // with ids plus one card payment with an empty id give currentPage 2.
            boolean hasMercadoPagoPayments = false;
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
                        // The cancel pass repeats the same non-empty-id test as the count, passing
                        // the array index, true for QR or false for card, and the running
                        // cancelIndex.
                        if (recibo.mercadoPagoQrs != null) {
                            for (int i = 0; i < recibo.mercadoPagoQrs.length; i++) {
                                if (!recibo.mercadoPagoQrs[i].getPaymentId().equals("")) {
                                    cancelIndex++;
                                    cancelMercadoPagoPayment(MisActividades.this, i, true, recibo, listCopy, cancelIndex);
                                }
                            }
                        }
                        if (recibo.mercadoPagoTarjetas != null) {
                            for (int i = 0; i < recibo.mercadoPagoTarjetas.length; i++) {
                                if (!recibo.mercadoPagoTarjetas[i].getPaymentId().equals("")) {
                                    cancelIndex++;
                                    cancelMercadoPagoPayment(MisActividades.this, i, false, recibo, listCopy, cancelIndex);
                                }
                            }
                        }
                    }
                });
                builder.setNegativeButton("Cancelar", new EmptyCancelClickListener());
                builder.show();
            } else {
                if (recibo.getEnable().equals("3")) {
                    // deletePending returns the number of rows removed, and only a positive count
                    // counts as success.
                    int _res = AppDatabase.getInstance(getBaseContext()).deletePending(recibo.idinterno, "", "REC", recibo.getEnable(), true);
                    Date ddte = new Date();
                    // Notification id taken from the current epoch seconds modulo
                    // Integer.MAX_VALUE, so it fits in an int and differs between deletions made
                    // in different seconds.
                    int idx = (int) (ddte.getTime() / 1000 % Integer.MAX_VALUE);
                    if (_res > 0) {
                        HelperApp.showNotification(getApplicationContext(), "Recibo", String.format("%s | Borrado", recibo.fechaRecibo), idx, R.color.noti_verde, false, recibo.fechaRecibo, "REC", "Borrar", recibo.getEnable(), -1, "", "", "", null, recibo);
                        // On success the receipt's images are removed, it is taken out of the list
                        // and the list is reloaded; on failure the list stays untouched and a red
                        // notification is shown.
                        AppDatabase.getInstance(getBaseContext()).deleteReciboImages(recibo);
                        items.remove(recibo);
                        LoadActividadesTask task = new LoadActividadesTask();
                        task.execute();
                    } else {
                        HelperApp.showNotification(getApplicationContext(), "Recibo", String.format("%s | Error al borrar", recibo.fechaRecibo), idx, R.color.noti_rojo, false, recibo.fechaRecibo, "REC", "Borrar", recibo.getEnable(), -1, "", "", "", null, recibo);
                    }
                } else {
                    getApplicationContext();
                    // Non-local receipts are serialized to JSON and handed to ServiceDispatcher
                    // with action "Borrar" and mode -1. The receipt leaves the list at once,
                    // without waiting for the server's reply.
                    String jsonRecibo = new Gson().toJson(recibo);
                    ServiceDispatcher disptcher = new ServiceDispatcher(this);
                    disptcher.dispatch(recibo, "Borrar", jsonRecibo, 1, -1);
                    setFabMenuVisible(true);
                    items.remove(recibo);
                }
            }
            break;
            case "Editar":
            // Opens the receipt editor in "Editar" mode with the receipt and its enable value.
            Intent i = new Intent(MisActividades.this, ClienteGeneracionReciboActivity.class);
            i.putExtra("usuario", usuario);
            i.putExtra("recibo", recibo);
            i.putExtra("from", R.layout.cliente_crecibo_act);
            i.putExtra("enable", recibo.getEnable());
            i.putExtra("mode", action);
            this.startActivity(i);
            // After the editor starts, the receipt's pending local row is deleted, and the list is
            // reloaded only if a row was actually removed.
            int qres = AppDatabase.getInstance(getBaseContext()).deletePending(recibo.idinterno, "", "REC", recibo.getEnable(), true);
            if (qres > 0) {
                LoadActividadesTask task = new LoadActividadesTask();
                task.execute();
            }
            break;
            case "Enviar":
            // Sending needs connectivity; offline, only a long toast is shown.
            boolean isOnline = HelperApp.isOnline(this, true);
            if (isOnline) {
                pendingMode = 1;
                pendingModel = recibo;
                getApplicationContext();
                String jsonRecibo = new Gson().toJson(recibo);
                ServiceDispatcher mDispatcher = new ServiceDispatcher(this);
                // A receipt that already has a non-empty nroRecibo is dispatched as "Editar",
                // otherwise as "Enviar".
                mDispatcher.dispatch(recibo, (recibo.nroRecibo != null && !recibo.nroRecibo.equals("")) ? "Editar" : "Enviar", jsonRecibo, 1, pendingMode);
                setFabMenuVisible(true);
            } else {
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
            }
            break;
            case "Detalle":
            // Sharing is offered for every receipt whose enable value is not "3".
            boolean showEmailActions = (!recibo.getEnable().equals("3")) ? true : false;
            // The receipt goes to ReciboPreview as JSON in the static CommonUtils.sharedTitle
            // rather than as an intent extra.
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
     * Updates the FAB color, title count, filter indicator and menu icon to match whether any
     * filter is active. For example, with itemCount 12 and filters active, the title text starts
     * with "12 " and carries the " | Filtros Activos" suffix.
     */
    public final void refreshFilterUi() {
        if (activeFilters.size() > 0) {
            fabMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            AdapterUtils.appendToView(new StringBuilder().append(itemCount).append(" "), screenTitle, " | Filtros Activos", estadoTextView);
            filterIndicator.setVisibility(View.VISIBLE);
            filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            fabMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            UiUtils.appendToView(new StringBuilder().append(itemCount).append(" "), screenTitle, estadoTextView);
            filterIndicator.setVisibility(View.GONE);
            filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }
        // The empty message shows only when filters are active and isPaused is false; resetting
        // isPaused afterwards means a pause suppresses the message just once.
        if (!isPaused && filterIndicator.getVisibility() != View.GONE) {
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
        isPaused = false;

        // Status text styling is applied last, after its text has been rebuilt above.
        HelperApp.styleStatusText(this, estadoTextView);
    }

}
