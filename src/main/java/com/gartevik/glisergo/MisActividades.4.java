/*
 * Shows the user's activities (comodato loans, remissions, pickings and server activities) and
 * handles the option chosen in each row's dialog. Depending on the option, it opens a preview or
 * editing screen, deletes a local pending record, or sends the record through ServiceDispatcher.
 * Filter, sort and search state lives in public fields. The dialog callbacks and resetFilters
 * change those fields and then start LoadActividadesTask to rebuild the list, while
 * FetchActivitiesTask requests the next page. Typing in the search box is debounced on
 * mainHandler, so only the last change starts a reload. Records sent for later confirmation are
 * stored in pendingModel and pendingMode before dispatch.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ActivityListAdapter;
import adaptadores.AdapterUtils;
import adaptadores.UiUtils;

import dialogs.ActivityApiDialog;
import dialogs.ClienteDialog;
import dialogs.ClienteJsonDialog;
import dialogs.ComodatoOptionsDialog;
import dialogs.DateFilterDialog;
import dialogs.DevolucionesDialogFragment;
import dialogs.ExpenseOptionDialog;
import dialogs.FilterDialog2;
import dialogs.LoadingDialog;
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
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modelos.ActividadApiModel;
import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.PickingModel;
import modelos.ProductMinModel;
import modelos.RemisionesModel;

import org.json.JSONArray;
import org.json.JSONException;

import td.LoadMoreAdapterFactory;

/**
 * Implements a listener for each dialog it opens, so every dialog reports its result back through
 * a callback method on this activity rather than through return values.
 */
public class MisActividades extends BaseActivity implements ActionHandler.ActionCallbacks,
        SearchView.OnQueryTextListener, FilterDialog2.FilterListener, OrderOptionsDialog.OrderSelectionListener,
        OptionsDialog.ReciboListener, ExpenseOptionDialog.OnExpenseSelectedListener, TareaOptionsDialogFragment.TareaOptionsListener,
        MotivoNoCompraDialogFragment.MotivoNoCompraListener, DevolucionesDialogFragment.DevolucionesListener,
        ActivityApiDialog.ActivityApiSelectionListener, OptionsDialog2.SurveyListener, ComodatoOptionsDialog.ComodatoListener,
        ClienteDialog.ClienteDialogListener, ClienteJsonDialog.ClienteJsonDialogListener,
        WanderClienteDialog.WanderClienteDialogListener, View.OnClickListener,
        RemitoEntregaDialog.RemitoEntregaDialogListener, RemisionesDialog.RemisionesDialogListener,
        ActivityListAdapter.ItemSelectListener, PickingOptionsDialog.OnPickingSelectedListener,
        DateFilterDialog.FilterListener
{

    /**
     * Static, so its contents outlive this activity instance and can be reached from other classes
     * without an Intent.
     */
    public static ArrayList sharedList;
    public FloatingActionButton fabDateFilter;
    public String searchText;
    public FloatingActionButton fabSortByNumber;
    /**
     * Each filter has an On flag and a Checked flag, and resetFilters clears both together with
     * the button colour and tag of that filter.
     */
    public boolean clientFilterOn;
    public FloatingActionButton fabSortByName;
    public boolean empresaFilterOn;
    public FloatingActionButton fabSortByTotal;
    public boolean estadoFilterOn;
    public FloatingActionButton fabSortByClient;
    public boolean operacionFilterOn;
    public FloatingActionButton fabFilterClient;
    public boolean tipoFilterOn;
    public FloatingActionButton fabDeliveryDateFilter;
    public boolean operacionFilterChecked;
    public FloatingActionButton fabFilterEmpresa;
    public boolean clientFilterChecked;
    public FloatingActionButton fabFilterEstado;
    public boolean empresaFilterChecked;
    public boolean estadoFilterChecked;
    public boolean tipoFilterChecked;
    public FloatingActionButton fabFilterOperacion;
    public FloatingActionButton fabFilterTipo;
    // para actualizar
    public Object pendingModel;
    public int pendingMode;
    public ClienteModel selectedClient;
    /**
     * While this is nonzero, a full reset keeps the tipo filter and the activeFilters codes.
     */
    public int clientFilterState;
    public boolean sortByNumberActive;
    public ArrayList items;
    public boolean sortByNameActive;
    public boolean sortByTotalActive;
    public boolean sortByClientActive;
    public boolean sortByNumberReverse;
    public boolean sortByNameReverse;
    public boolean queryChanged;
    public TextView emptyMessageView;
    public boolean sortByTotalReverse;
    public boolean sortByClientReverse;
    //FILTROS
    public SearchView searchView;
    public SearchView searchCodeView;
    //JSON ARRAY
    public JSONArray jsonActivities;
    public List<String> estadosOptions;
    public String extraFilter;
    public String dateFrom;
    public ArrayList selectedClientes;
    public String dateTo;
    public ArrayList selectedEmpresas;
    public String deliveryFrom;
    public ArrayList selectedEstados;
    public String deliveryTo;
    public ArrayList selectedOperaciones;
    public ArrayList selectedTipos;
    public ArrayList filteredPedidos;
    public ArrayList filteredComodatos;
    public ArrayList filteredRemisiones;
    public ArrayList actividadesList;
    public ArrayList filteredPickings;
    /**
     * Holds short string codes for the kinds of filter in use: "2" for the creation date range,
     * "3" for the delivery date range, and "1" for the group of client, empresa, estado, operacion
     * and tipo filters.
     */
    public ArrayList<String> activeFilters;
    public FloatingActionMenu fabMenu;
    public ArrayList filteredActividades;
    public boolean clearAllFilters;
    /**
     * Picks which single filter resetFilters clears when clearAllFilters is false: 0 client, 1
     * empresa, 2 estado, 3 operacion, 4 tipo.
     */
    public int activeFilterIndex;
    /**
     * A value of -1 stops onSelectionChanged from asking for another page.
     */
    public int currentPage = 1;
    public String timeFrom = "";
    public String timeTo = "";
    /**
     * Number of rows loaded so far; paging starts only once it passes 20.
     */
    public int itemCount = 0;
    public boolean hasMore2 = false;
    public boolean deliveryDateMode = false;
    /**
     * Set to true by parseActividades when any parsed activity has a delivery date; nothing shown
     * here resets it to false.
     */
    public boolean hasAttachments = false;
    /**
     * Used only to debounce search text; clearing all of its messages cancels any reload that is
     * already waiting.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Kept so the in-flight deletion request can be reached after it has been queued, for example
     * from the loading dialog's cancel callback.
     */
    public com.android.volley.toolbox.StringRequest pendingRequest = null;
    public int refreshCount = 0;

    // Recycler: pie de "cargando mas"
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {

        /**
         * Inflates the "loading more" footer and saves its progress layout in the outer activity,
         * so the activity can show or hide the spinner while a page loads.
         */
        @Override
        public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {

            View footerView = AdapterUtils.inflateLayoutAttach(viewGroup, R.layout.loading_more_recyclerview, viewGroup, false);
            LinearLayout layout = (LinearLayout) footerView.findViewById(R.id.circularprogressli);
            MisActividades.this.loadingLayout = layout;
            return new LoadingViewHolder(footerView);

        }

        /**
         * Nothing to undo, because the factory keeps no state of its own beyond the layout it
         * hands to the activity.
         */
        @Override
        public final void onReset() {

        }
    }

    /**
     * A bare holder for the footer row; the footer has no data to bind.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);

        }
    }

    /**
     * Handles Borrar by sending a deletion request to the server, and hands every other operation
     * to fetchActividadDetail, switching company first when Editar targets another company.
     */
    @Override
    public final void onActivityApiSelected(String operation, ActividadApiModel item) {

        // ===== BORRAR =====
        if (operation.equals("Borrar")) {

            // The dialog is passed to both response listeners so that either result can dismiss
            // it, and its cancel callback lets the user abandon the request.
            LoadingDialog loadingDialog = new LoadingDialog(this, "Borrando la actividad...", true);
            loadingDialog.cancelCallback = new CancelActividadesListener(this);
            loadingDialog.show();

            String token = HelperApp.getAuthorization(this);
            String ip;
            try {
                // The server base address is read from column 3 of the "SERVER" master row; an
                // empty or missing row leaves the address empty, and the cursor is closed either
                // way.
                Cursor cur = AppDatabase.getInstance(this).getAppMaster("SERVER");

                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    ip = cur.getString(3);
                } else {
                    ip = "";
                }
                if (cur != null) {
                    cur.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ip = "ocupado";
            }

            // The deletion URL is the server base, then the fixed path, then query parameters with
            // the token, device MAC, user code, current company code, and the activity's idweb and
            // operation.
            String activitiesUrl = String.format(
                    "%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idweb=%s&operacion=%s",
                    ip,
                    "/apph/get/misactividades/eliminar",
                    token,
                    HelperApp.getMacAddress(),
                    usuario.getUserCode(),
                    usuario.getConfig().codigoempresa,
                    item.getIdweb(),
                    Integer.valueOf(item.getOperacion())
            );

            pendingRequest = new com.android.volley.toolbox.StringRequest(
                    activitiesUrl,
                    new ActividadesResponseListener(this, loadingDialog),
                    new ActividadesErrorListener(this, loadingDialog)
            );

            // The request runs asynchronously, so this method returns at once and the result
            // arrives later in ActividadesResponseListener or ActividadesErrorListener.
            AppController.getInstance().addToRequestQueue(pendingRequest);
            return;
        }

        if (operation.equals("Editar")) {

            // Verificar si necesita cambiar de empresa
            if (!String.valueOf(item.getEmpresa()).equals(usuario.getConfig().codigoempresa)) {

                // A result of 999 means the activity's company is not among the user's companies;
                // in that case the edit is dropped without fetching any detail.
                int empresaIndex = indexOfEmpresa(String.valueOf(item.getEmpresa()));

                if (empresaIndex != 999) {
                    // Cambiar empresa
                    onEmpresaSeleccionada(empresaIndex);

                    // The detail is fetched after the company switch, so the editing screen opens
                    // under the activity's own company.
                    fetchActividadDetail(operation, item);
                }
                // Empresa no encontrada: no se hace nada
                return;
            }
        }

        // Reached by any operation other than Borrar, and by Editar when the activity already
        // belongs to the current company.
        fetchActividadDetail(operation, item);
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // The text is stored at once, but the reload that uses it waits for the delayed task
        // below.
        searchText = newText;

        // Espera 4 segundos sin cambios antes de recargar
        mainHandler.removeCallbacksAndMessages(null);
        // Each keystroke cancels the previous timer, so only the last change within four seconds
        // reloads. If queryChanged was set meanwhile, that reload is skipped, and the flag is
        // cleared in either case.
        mainHandler.postDelayed(() -> {
            if (!queryChanged) {
                resetAndReload();
            }
            queryChanged = false;
        }, 4000L);
        // Returning true marks the event as handled, so the SearchView performs no default action
        // of its own.
        return true;
    }

    /**
     * Handles the option picked for a comodato: Detalle and Editar open a screen, Borrar deletes
     * it locally or on the server, and Enviar sends it when online.
     */
    @Override
    public final void onComodatoSelected(String string, ComodatoModel comodatoModel) {

        ArrayList lista = items;
        Intent intent = null;

        String codigo = comodatoModel.getIdInterno();
        String numero = comodatoModel.getNumero();
        String mercaderia = comodatoModel.getNombre();
        String estado = comodatoModel.getEstado();

        switch (string) {

            case "Detalle":
                // Estado "3" marks a record that has not been transmitted, so its preview is
                // opened with sharing turned off.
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
                intent = new Intent(this, Wizard_order_2_pro_comodato.class);

                for (ProductMinModel item : Arrays.asList(comodatoModel.getProductMinModel())) {
                    comodatoProduct.add(item);
                }

                ClienteModel cliente = comodatoModel.getCliente();

                // The loop body is empty; the index moves by whatever addProductAndSum returns
                // after it adds product i to comodatoList, so that helper must return a value
                // greater than i or the loop never ends.
                for (int i = 0, primerToque = 1;
                     i < comodatoProduct.size();
                     i = AdapterUtils.addProductAndSum((ProductMinModel) comodatoProduct.get(i), comodatoList, i, primerToque)) {
                }
                // A display setting of "2" replaces the default wizard with the alternative one;
                // the extras are added afterwards, so either screen receives the same data.
                String fac_comodato = HelperApp.getVisualizacion(this, usuario.getConfig().p_comodato_visualizacion, getResources().getConfiguration());
                switch (fac_comodato) {
                    case "2":
                        intent = new Intent(this, Wizard_order_2_pro_p1_comodato.class);
                        break;
                    default:
                        break;
                }

                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putParcelableArrayListExtra("productos", comodatoList);
                intent.putExtra("comprobante padre", comodatoModel);

                // A comodato with no number has never been accepted by the server, so it is opened
                // in Enviar mode; one with a number is opened in Editar mode.
                String str = (comodatoModel.getNumero() == null || comodatoModel.getNumero().equals("")) ? "Enviar" : "Editar";
                intent.putExtra("mode", str);

                break;
            case "Borrar":

                // An untransmitted comodato (estado "3") exists only on the device, so only its
                // local row is deleted; any other comodato is deleted by a request to the server.
                if (estado.equals("3")) {

                    //BORRAR COMPROBANTES PREVIOS NO TRANSMITIDOS
                    int borrado = AppDatabase.getInstance(getBaseContext()).deletePending(codigo, "", "comodato", estado, true);
                    // The parsed number is passed to the notification. When the number is null,
                    // the message shows a placeholder mask instead.
                    int cant = HelperApp.parseIntSafe(numero);
                    String mensaje = String.format("Comodato | %s", (numero == null ? "(XXXX-XXXXXXXX)" : numero));

                    if (borrado > 0) {
                        //SUCCESS
                        HelperApp.showNotification(getApplicationContext(), mensaje, String.format("%s | Borrado", mercaderia), cant, R.color.noti_verde, false, mercaderia, "comodato", "Borrar", estado, -1, "", "", "", null, comodatoModel);
                        // The row is removed from the list only when the database reports at least
                        // one deleted row, so a failed delete leaves it on screen.
                        lista.remove(comodatoModel);

                    } else {
                        //ERROR
                        HelperApp.showNotification(getApplicationContext(), mensaje, String.format("%s | Error al borrar", mercaderia), cant, R.color.noti_rojo, false, mercaderia, "comodato", "Borrar", estado, -1, "", "", "", null, comodatoModel);

                    }

                } else {

                    getApplicationContext();
                    String bodyRequest = new com.google.gson.Gson().toJson(comodatoModel);
                    new ServiceDispatcher(this).sendComodato(comodatoModel, "Borrar", bodyRequest, 1, -1);
                    setFabMenuVisible(true);
                    // Unlike the local branch, the row is removed right after the request is
                    // queued, without waiting for the server's answer.
                    lista.remove(comodatoModel);

                }

                // Reloads the list after either delete branch, so the screen matches the database
                // and the server state.
                new LoadActividadesTask().execute(new Bitmap[0]);

                break;

            case "Enviar":

                String mode = (comodatoModel.getNumero() == null || comodatoModel.getNumero().equals("")) ? "Enviar" : "Editar";

                if (HelperApp.isOnline(this, true)) {
                    // Mode 1 and the model are stored before the send, so the result handler can
                    // find the comodato that was sent.
                    pendingMode = 1;
                    pendingModel = comodatoModel;
                    getApplicationContext();
                    String bodyRequest = new com.google.gson.Gson().toJson(comodatoModel);
                    new ServiceDispatcher(this).sendComodato(comodatoModel, mode, bodyRequest, 1, pendingMode);
                    setFabMenuVisible(true);

                } else {

                    // When offline nothing is sent and no pending state is stored; the user only
                    // sees the connection message.
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();

                }

                break;

        }

        // Only Detalle and Editar create an intent, so Borrar and Enviar finish without leaving
        // this screen.
        if (intent != null) {
            startActivity(intent);
        }

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Any touch down anywhere closes the floating menu, and the event is still passed on, so
        // the touch keeps working on the view underneath.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            fabMenu.close(true);

        }
        return super.dispatchTouchEvent(motionEvent);
    }

    // Carga la siguiente pagina cuando ya hay mas de 20 registros
    @Override
    public final void onSelectionChanged() {
        // Short lists of 20 rows or fewer never page. The -1 argument passed to the task is the
        // value FetchActivitiesTask receives for this paging call.
        if (itemCount > 20 && currentPage != -1) {
            hasMore2 = true;
            new FetchActivitiesTask().execute(new Integer[]{Integer.valueOf(-1)});
        }
    }

    /**
     * Handles the option picked for a picking: Borrar deletes the local pending row, Editar opens
     * the products screen, and Enviar sends it when online.
     */
    @Override
    public final void onPickingSelected(String string, PickingModel pickingModel) {
        ArrayList lista = items;
        String numero = pickingModel.getNumero();
        String nombre = pickingModel.getNombre();

        switch (string) {
            case "Borrar": {
                int borrado = AppDatabase.getInstance(getBaseContext()).deletePending(pickingModel.getIdInterno(), "", "picking", "", true);
                int cant = HelperApp.parseIntSafe(numero);
                // An empty number is shown as a placeholder mask in the notification title.
                String mensaje = String.format("PICKING | %s", numero.equals("") ? "(XXXX-XXXXXXXX)" : numero);
                if (borrado > 0) {
                    // The notification carries selectedClient instead of the picking itself.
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
                // Editing always starts in Enviar mode, whether or not the picking already has a
                // number.
                intent.putExtra("mode", "Enviar");
                startActivity(intent);
                break;
            }
            case "Enviar":
                // The break inside the online branch skips the toast, so the connection message
                // appears only when the device is offline.
                if (HelperApp.isOnline(this, true)) {
                    new ServiceDispatcher(this).sendPicking(pickingModel, usuario.getUserCode(), "Enviar", new com.google.gson.Gson().toJson(pickingModel));
                    setFabMenuVisible(true);
                    break;
                }
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    // Recibe [desde, hasta, hora desde, hora hasta] del filtro de fechas
    @Override
    public final void onDateRangeSelected(ArrayList<Object> list, boolean applied) {
        // The list must hold at least four entries, in this order: date from, date to, time from,
        // time to. The times are stored for both modes.
        String desde = list.get(0).toString();
        String hasta = list.get(1).toString();
        timeFrom = list.get(2).toString();
        timeTo = list.get(3).toString();
        // deliveryDateMode decides whether the range filters by delivery date (code "3") or by
        // creation date (code "2"). Dates are converted from day/month/year to year-month-day.
        if (deliveryDateMode) {
            deliveryFrom = HelperApp.convertDate(desde, "dd/MM/yyyy", "yyyy-MM-dd");
            deliveryTo = HelperApp.convertDate(hasta, "dd/MM/yyyy", "yyyy-MM-dd");
            // The contains check keeps the code from being added twice when the same range filter
            // is applied again.
            if (!activeFilters.contains("3")) {
                activeFilters.add("3");
            }
            fabDeliveryDateFilter.setColorNormalResId(R.color.colorPrimary);
        } else {
            dateFrom = HelperApp.convertDate(desde, "dd/MM/yyyy", "yyyy-MM-dd");
            dateTo = HelperApp.convertDate(hasta, "dd/MM/yyyy", "yyyy-MM-dd");
            if (!activeFilters.contains("2")) {
                activeFilters.add("2");
            }
            fabDateFilter.setColorNormalResId(R.color.colorPrimary);
        }
        // The list is reloaded even when the applied flag is false, because the parameter is never
        // read.
        new LoadActividadesTask().execute(new Bitmap[0]);
    }

    @Override
    public final void onRemisionSelected(String string, RemisionesModel remisionesModel) {
        // Enviar is the mode for a remission with no number; one that has a number is opened or
        // sent in Editar mode.
        String enviar = "Enviar";

        switch (string) {
            case "Detalle": {
                // As with comodatos, estado "3" marks an untransmitted remission, so sharing is
                // turned off for it.
                boolean share = !remisionesModel.getEstado().equals("3");
                Intent intent = new Intent(getApplicationContext(), RemisionesPreview.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("remisiones", remisionesModel);
                intent.putExtra("usuario", remisionesModel.getUsuario());
                intent.putExtra("cliente", remisionesModel.getCliente());
                intent.putExtra("share", share);
                intent.putExtra("home", 2);
                startActivity(intent);
                break;
            }
            case "Borrar":
                // Only untransmitted remissions (estado "3") can be deleted here, and only the
                // local row is removed; other states do nothing.
                if (remisionesModel.getEstado().equals("3")) {
                    AppDatabase.getInstance(this).deletePending(remisionesModel.getIdInterno(), "", "remisiones", "3", true);
                    new LoadActividadesTask().execute(new Bitmap[0]);
                }
                break;
            case "Editar": {
                // Cambiar de empresa si la remision es de otra
                if (!String.valueOf(remisionesModel.getEmpresa()).equals(usuario.getConfig().codigoempresa)) {
                    // Unlike activity editing, the wizard opens even when the remission's company
                    // is not found and no switch happens.
                    int empresaIndex = indexOfEmpresa(remisionesModel.getEmpresa());
                    if (empresaIndex != 999) {
                        onEmpresaSeleccionada(empresaIndex);
                    }
                }
                Intent intent = new Intent(this, Wizard_order_2_pro_remision.class);
                intent.putExtra("remisiones", remisionesModel);
                intent.putExtra("usuario", remisionesModel.getUsuario());
                intent.putExtra("cliente", remisionesModel.getCliente());
                intent.putExtra("mode", remisionesModel.getNumero() != null && !remisionesModel.getNumero().equals("") ? "Editar" : enviar);
                startActivity(intent);
                break;
            }
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    // Mode 1 and the model are stored before the send, just as for a comodato, so
                    // the result can be matched to this remission.
                    pendingMode = 1;
                    pendingModel = remisionesModel;
                    String mode = remisionesModel.getNumero() != null && !remisionesModel.getNumero().equals("") ? "Editar" : enviar;
                    // The remission goes out with an empty body string, while the comodato and
                    // picking sends pass the record serialized with Gson.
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
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            this.searchView.setIconified(true);
        }
        SearchView searchCodeView = this.searchCodeView;
        if (!searchCodeView.isIconified()) {
            searchCodeView.setIconified(true);
            this.searchCodeView.setIconified(true);
        }
        // A full reset empties every selection list and both date ranges. The client filter is
        // kept while selectedClient is set, and the tipo filter is kept while clientFilterState is
        // nonzero.
        if (clearAllFilters) {
            fabDateFilter.setColorNormalResId(R.color.colorAccent);
            fabDeliveryDateFilter.setColorNormalResId(R.color.colorAccent);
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
            if (selectedClient == null) {
                clientFilterOn = false;
                fabFilterClient.setColorNormalResId(R.color.colorAccent);
                fabFilterClient.setTag(Integer.valueOf(0));
                clientFilterChecked = false;
            }
            empresaFilterOn = false;
            fabFilterEmpresa.setColorNormalResId(R.color.colorAccent);
            selectedEmpresas = UiUtils.resetFilterTag(0, fabFilterEmpresa);
            empresaFilterChecked = false;
            estadoFilterOn = false;
            fabFilterEstado.setColorNormalResId(R.color.colorAccent);
            selectedEstados = UiUtils.resetFilterTag(0, fabFilterEstado);
            estadoFilterChecked = false;
            operacionFilterOn = false;
            fabFilterOperacion.setColorNormalResId(R.color.colorAccent);
            fabFilterOperacion.setTag(Integer.valueOf(0));
            operacionFilterChecked = false;
            if (clientFilterState == 0) {
                tipoFilterOn = false;
                fabFilterTipo.setColorNormalResId(R.color.colorAccent);
                fabFilterTipo.setTag(Integer.valueOf(0));
                tipoFilterChecked = false;
            }
            // The filter codes are cleared only when neither a fixed client nor a client filter
            // state still applies; otherwise the "1" and date codes stay.
            if (clientFilterState == 0 && selectedClient == null) {
                activeFilters.clear();
            }
            dateFrom = "";
            dateTo = "";
            deliveryFrom = "";
            deliveryTo = "";
            emptyMessageView.setVisibility(View.GONE);
        } else {
            // A single reset clears one filter. Code "1" is removed only when none of the other
            // grouped filters is still on, for example clearing estado while empresa is on keeps
            // "1".
            int activeFilterIndex = this.activeFilterIndex;
            if (activeFilterIndex != 0) {
                if (activeFilterIndex != 1) {
                    if (activeFilterIndex != 2) {
                        if (activeFilterIndex != 3) {
                            if (activeFilterIndex == 4) {
                                tipoFilterOn = false;
                                fabFilterTipo.setColorNormalResId(R.color.colorAccent);
                                selectedTipos = UiUtils.resetFilterTag(0, fabFilterTipo);
                                tipoFilterChecked = false;
                                if (clientFilterState == 0 && !clientFilterOn && !empresaFilterOn && !estadoFilterOn && !operacionFilterOn) {
                                    activeFilters.remove("1");
                                }
                            }
                        } else {
                            operacionFilterOn = false;
                            fabFilterOperacion.setColorNormalResId(R.color.colorAccent);
                            selectedOperaciones = UiUtils.resetFilterTag(0, fabFilterOperacion);
                            operacionFilterChecked = false;
                            if (clientFilterState == 0 && !clientFilterOn && !empresaFilterOn && !estadoFilterOn) {
                                activeFilters.remove("1");
                            }
                        }
                    } else {
                        estadoFilterOn = false;
                        fabFilterEstado.setColorNormalResId(R.color.colorAccent);
                        selectedEstados = UiUtils.resetFilterTag(0, fabFilterEstado);
                        estadoFilterChecked = false;
                        if (clientFilterState == 0 && !clientFilterOn && !empresaFilterOn && !operacionFilterOn) {
                            activeFilters.remove("1");
                        }
                    }
                } else {
                    empresaFilterOn = false;
                    fabFilterEmpresa.setColorNormalResId(R.color.colorAccent);
                    selectedEmpresas = UiUtils.resetFilterTag(0, fabFilterEmpresa);
                    empresaFilterChecked = false;
                    if (clientFilterState == 0 && !clientFilterOn && !estadoFilterOn && !operacionFilterOn) {
                        activeFilters.remove("1");
                    }
                }
            } else {
                clientFilterOn = false;
                fabFilterClient.setColorNormalResId(R.color.colorAccent);
                selectedClientes = UiUtils.resetFilterTag(0, fabFilterClient);
                clientFilterChecked = false;
                if (clientFilterState == 0 && !empresaFilterOn && !estadoFilterOn && !operacionFilterOn) {
                    activeFilters.remove("1");
                }
            }
        }
        // The sort state returns to its default: number sort is active and shown in the primary
        // colour, and every other sort is shown in the accent colour with its default icon.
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
        // Reloads after every reset, whether the reset was full or single.
        new LoadActividadesTask().execute(new Bitmap[0]);
    }

    /**
     * Convierte cada elemento del JSONArray en un ActividadApiModel.
     *
     * @param jsonArray array con las actividades en formato JSON
     * @return ArrayList de ActividadApiModel
     */
    public final ArrayList parseActividades(JSONArray jsonArray) {

        // A new list is built on each call, so earlier results are not merged in.
        ArrayList lista = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Each element is read as a string and parsed by Gson, so every element must be a
                // JSON object in text form that Gson can map onto ActividadApiModel.
                ActividadApiModel actividad = (ActividadApiModel) new com.google.gson.Gson()
                        .fromJson(jsonArray.getString(i), ActividadApiModel.class);

                lista.add(actividad);

                // One activity with a non-empty delivery date is enough to set the flag; later
                // activities without one do not clear it.
                if (actividad.getFechaentrega() != null && !actividad.getFechaentrega().isEmpty()) {
                    hasAttachments = true;
                }

            } catch (JSONException e) {
                // A JSONException skips only that element; the remaining elements are still parsed
                // and returned.
                e.printStackTrace();
            }
        }

        return lista;
    }

}
