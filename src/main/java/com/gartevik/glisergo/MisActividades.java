package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import envio.DatosEnvio;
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
        DateFilterDialog.FilterListener {

    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = UiHelpers.inflateLayoutAttach(
                    parent, R.layout.loading_more_recyclerview, parent, false
            );
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            // Each new footer holder replaces the stored progress layout. The activity always
            // points to the most recently created footer.
            MisActividades.this.loadingLayout = layout;
            return new LoadingViewHolder(view);
        }

        /**
         * Nothing in the footer needs resetting.
         */
        @Override
        public final void onBindViewHolder() {
        }
    }

    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    public static ArrayList sharedList;
    public static final Comparator<Object> activityDateComparator =
            new Comparator<Object>() {

                // Primero por fecha (más reciente primero), luego por código de tipo
                @Override
                public int compare(Object emp1, Object emp2) {
                    // Keys come from buildSortKey as {type code, date, ""}. Only the date at index
                    // 1 is compared first; the type code is a tie-breaker.
                    String string1 = buildSortKey(emp1)[1];
                    String string2 = buildSortKey(emp2)[1];
                    int result = 0;

                    DateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        // DateFormat.parse reads from the start of the string and ignores trailing
                        // text. So the "yyyy-MM-dd  HH:mm:ss" keys of PresupuestoModel and
                        // PedidoModel still compare by day only.
                        Date todaydate = date_formatter.parse(string1);
                        Date predate = date_formatter.parse(string2);
                        // The arguments are reversed so the later date sorts first. For example,
                        // 2024-05-02 comes before 2024-05-01.
                        result = predate.compareTo(todaydate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (result == 0) {
                        String codigo1 = buildSortKey(emp1)[0];
                        String codigo2 = buildSortKey(emp2)[0];

                        // Higher codes come first on the same day, so a PickingModel (14) is
                        // listed before a ReciboModel (11). Codes only range from 0 to 14, so the
                        // subtraction cannot overflow.
                        result = Integer.parseInt(codigo2) - Integer.parseInt(codigo1);
                    }
                    return result;
                }
            };
    public String dateFrom;
    public int group1Count;
    public String dateTo;
    public FloatingActionButton fabApplyFilter;
    public String searchText;
    public FloatingActionButton fabFilterSent;
    public boolean filterEstados;
    public FloatingActionButton fabFilterCancelled;
    public boolean filterByCompany;
    public FloatingActionButton sortAlphabeticButton;
    public boolean filterByIdentifier;
    public FloatingActionButton sortNumericButton;
    public boolean filterByState;
    public FloatingActionButton endDateFab;
    public boolean filterActividades;
    public FloatingActionButton fabNewPedido;
    public boolean filterOperaciones;
    public FloatingActionButton fabNewReciboOne;
    public boolean filterByOperation;
    public FloatingActionButton fabNewDevolucion;
    public boolean filterTareas;
    public FloatingActionButton fabNewMotivo;
    public boolean filterByTarjetas;
    public FloatingActionButton fabCompany;
    public boolean filterByClosed;
    public FloatingActionButton fabClient;
    public ArrayList clientesList;
    public FloatingActionButton fabClearFilter;
    public ArrayList recibosList;
    public ProgressWaitDialog loadingDialog;
    public ArrayList pedidosList;
    public Object pendingModel;
    public ArrayList selectedItems;
    public int pendingMode;
    public Menu menu;
    public ArrayList pendingItems;
    public ProgressWaitDialog waitDialog;
    public ClienteModel selectedClient;
    public HashMap<String, String> nameByType;
    public int pendingSrc;
    public int sourcePos;
    public HashMap<String, String> companyNames;
    public int targetPos;
    public HashMap<String, String> codeLabels;
    public RecyclerView recyclerView;
    public HashMap<String, String> extraByType;
    public InfiniteScrollController infiniteScroll;
    public HashMap<String, String> estadoLabels;
    public String cancelReason;
    public ActivityListAdapter adapter;
    public boolean isPedidoVisible;
    public Integer[] optionIcons;
    public ArrayList items;
    public boolean isPresupuestoVisible;
    public ArrayList allItems;
    public boolean isRecibosVisible;
    public ArrayList filteredActivities;
    public boolean isRemitosVisible;
    public TextView filterIndicator;
    public boolean isExpensesVisible;
    public TextView emptyMessageView;
    public boolean alphabeticReverse;
    public boolean queryChanged;
    public TextView estadoTextView;
    public boolean comprobanteReverse;
    public MenuItem filterMenuItem;
    public boolean amountAscending;
    public SearchView searchView;
    public SearchView searchCodeView;
    public List<String> estadosOptions;
    public List<String> actividadesOptions;
    public JSONArray jsonActivities;
    public boolean isEmptyList;
    public List<String> clientCodes;
    public String deliveryFrom;
    public List<String> cancelledIds;
    public String deliveryTo;
    public List<String> archivedIds;
    public String remitoId;
    public ArrayList estadoList;
    public String filterCliente;
    public ArrayList comodatosList;
    public String extraFilter;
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
    public LinearLayout loadingLayout;
    public ArrayList datosActividadesList;
    public ArrayList<String> activeFilters;
    public ArrayList importeActividadesList;
    public FloatingActionMenu fabMenu;
    public ArrayList sortedList;
    public boolean awaitingIntentPass;
    public int group2Count;
    public int currentPage = 1;
    public String timeTo = "";
    public String sortOrder = "";
    public int offset = 0;
    public int pageSize = 20;
    public int itemCount = 0;
    public int loadedCount = 0;
    public boolean hasMore = false;
    public boolean hasMore2 = false;
    public boolean isPaused = false;
    public boolean flagVisibilityFab = false;
    public boolean dateFilterActive = false;
    public boolean isQrChecked = false;
    public final ResponseReceiver responseReceiver = new ResponseReceiver(this);
    public final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // waitDialog must have been created before this broadcast arrives.
            MisActividades.this.waitDialog.dismiss();
        }
    };
    public final Handler mainHandler = new Handler();
    public StringRequest pendingRequest = null;
    public int cancelIndex = 0;
    public int activeFilterIndex = 0;
    public ProgressWaitDialog cancelProgressDialog = null;

    // Pide la contraseña antes de confirmar la operación indicada en el mensaje
    public static void showPasswordDialog(MisActividades actividades, String pendingId, String valor, String reason) {
        // pendingId and valor are passed through to the confirm listener. Only reason is shown to
        // the user.
        AlertDialog dialog = HelperApp.createMessageDialog(actividades, reason,
                "Confirmar", "Cancelar");
        View dialogLayout = LayoutInflater.from(actividades)
                .inflate(R.layout.dialog_password, null);
        final EditText etPassword = (EditText) dialogLayout.findViewById(R.id.etPassword);
        final TextView tvPassIncorrecta = (TextView) dialogLayout.findViewById(R.id.tvPassIncorrecta);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvMensaje);
        // The message is rendered as HTML and made scrollable, because it can be longer than the
        // dialog.
        tvTitle.setText(Html.fromHtml(reason));
        tvTitle.setMovementMethod(new ScrollingMovementMethod());
        dialog.setView(dialogLayout);

        // The confirmation listener is attached before show() so it runs when the dialog appears.
        dialog.setOnShowListener(new PasswordConfirmOnShowListener(actividades, dialog,
                etPassword, pendingId, valor, tvPassIncorrecta));
        dialog.show();
    }

    // Solicita al servidor la cancelación de un pago de Mercado Pago (QR o tarjeta) del recibo
    public static void cancelarPago(MisActividades actividades, int index, boolean isQr, ReciboModel recibo,
                                    List list, int position) {
        // The dialog is stored on the activity, replacing any previous one.
        actividades.cancelProgressDialog = new ProgressWaitDialog(actividades,
                actividades.getString(R.string.cancelando_pago), true);
        if (!actividades.cancelProgressDialog.isShowing()) {
            actividades.cancelProgressDialog.show();
        }
        String authorization = HelperApp.getAuthorization(actividades);
        String serverUrl;
        try {
            Cursor cursor = AppDatabase.getInstance(actividades).getAppMaster("SERVER");
            // Column index 3 of the "SERVER" config row holds the base URL. With no row, the URL
            // starts directly with the endpoint path.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                serverUrl = cursor.getString(3);
            } else {
                serverUrl = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            serverUrl = "ocupado";
        }
        String mac = HelperApp.getMacAddress();
        String idUsuario = actividades.usuario.getIdUsuario();
        String codigoempresa = actividades.usuario.getPermisos().codigoempresa;
        try {
            JSONObject data = new JSONObject();
            data.put("idusuario", idUsuario);
            data.put("empresa", codigoempresa);
            data.put("cliente", recibo.cliente.getCodigoCliente());
            // isQr selects which payment array index refers to: mercadoPagoQrs or
            // mercadoPagoTarjetas. index must be within that array.
            if (isQr) {
                data.put("payment_id", recibo.mercadoPagoQrs[index].getPaymentId());
            } else {
                data.put("payment_id", recibo.mercadoPagoTarjetas[index].getPaymentId());
            }
            // The payload is the JSONObject's toString, placed in the query string of a GET
            // request together with authorization and mac.
            String url = String.format("%s%s?authorization=%s&mac=%s&data=%s", serverUrl,
                    "/apph/mercadopago/cancelarpago", authorization, mac, data);
            StringRequest request = new StringRequest(url,
                    new CancelarPagoResponseListener(actividades, isQr, recibo, index, position, list),
                    new CancelarPagoErrorListener(actividades));
            // The request is queued asynchronously. The outcome is handled by the response and
            // error listeners.
            AppController.getInstance().addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Devuelve {código de tipo, fecha yyyy-MM-dd, ""} usado para ordenar la lista
    public static String[] buildSortKey(Object item) {
        String code;
        String uniqueId = "";
        String key = "";

        if (item instanceof PickingModel) {
            code = "14";
            key = HelperApp.convertDate(((PickingModel) item).getFecha(),
                    "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof RemitoEntregaModel) {
            code = "13";
            key = HelperApp.convertDate(((RemitoEntregaModel) item).fecha,
                    "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof RemisionesModel) {
            code = "12";
            key = HelperApp.convertDate(((RemisionesModel) item).getFecha(),
                    "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof ReciboModel) {
            code = "11";
            key = HelperApp.convertDate(((ReciboModel) item).fechaRecibo,
                    "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof PresupuestoModel) {
            code = "10";
            key = HelperApp.convertDate(((PresupuestoModel) item).date,
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd  HH:mm:ss");
        } else if (item instanceof PedidoModel) {
            code = "9";
            key = HelperApp.convertDate(((PedidoModel) item).date,
                    "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd  HH:mm:ss");
        } else if (item instanceof ExpenseModel) {
            code = "8";
            key = HelperApp.convertDate(((ExpenseModel) item).fechaGasto,
                    "yyyy/MM/dd HH:mm", "yyyy-MM-dd");
        } else if (item instanceof TareasModel) {
            code = "7";
            key = HelperApp.convertDate(((TareasModel) item).getFecha(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof MotivoNoCompraModel) {
            code = "6";
            key = HelperApp.convertDate(((MotivoNoCompraModel) item).getFecha(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof DevolucionesModel) {
            code = "5";
            key = HelperApp.convertDate(((DevolucionesModel) item).getFecha(),
                    "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof EncuestaModel) {
            code = "4";
            key = HelperApp.convertDate(((EncuestaModel) item).fecha,
                    "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof ComodatoModel) {
            code = "3";
            key = HelperApp.convertDate(((ComodatoModel) item).getFecha(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof ClienteModel) {
            code = "2";
            key = HelperApp.convertDate(((ClienteModel) item).getFecha(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof ClienteJsonFormModel) {
            code = "1";
            key = HelperApp.convertDate(((ClienteJsonFormModel) item).fecha,
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (item instanceof ClienteWanderModel) {
            code = "0";
            key = HelperApp.convertDate(((ClienteWanderModel) item).getFecha(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else {
            // Unknown types share code 0 with ClienteWanderModel and keep an empty date key. That
            // key never parses, so only the code orders them.
            code = "0";
        }

        String[] result = null;

        result = new String[]{code, key, uniqueId};

        return result;
    }

    public final void reloadListData() {
        // Only the first occurrence of the "0" entry is removed from the active filters.
        activeFilters.remove("0");
        // Paging counters and search text are reset before the load starts, so loading begins
        // again from the first page with no search.
        MisActividades.this.offset = 0;
        MisActividades.this.itemCount = 0;
        MisActividades.this.loadedCount = 0;
        MisActividades.this.searchText = "";
        // The task takes Bitmap varargs, so it is started here with an empty array.
        new LoadActividadesTask().execute(new Bitmap[0]);
    }

    @Override
    public final void onClienteChosen(String option, final ClienteModel model) {
        //Cuando el usuario hace click en un cliente en el Diálogo

        final ArrayList items = this.items;
        final String clienteName = model.getCodigo();
        final String date = model.getFecha();
        String status = model.getEstado();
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
                // Sharing is turned off for clients in estado "3".
                boolean share = !model.getEstado().equals("3");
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
                // Only clients in estado "3" are deleted. For every other estado, Borrar just
                // reloads the list.
                if (status.equals("3")) {
                    AppDatabase database = AppDatabase.getInstance(getBaseContext());
                    int result = database.deletePending(model.getId(), "", "CLI", status, true);
                    int notifyId = HelperApp.getNotificationId(clienteName);
                    // A null codigo gets a placeholder in the notification title, so the title is
                    // never built from null.
                    String title = String.format("CLIENTE | %s", clienteName == null ? "(XXXX-XXXXXXXX)" : clienteName);
                    if (result > 0) {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado",
                                date), notifyId, R.color.noti_verde,
                                false, date, "CLI", "Borrar", status, -1,
                                "", "", "", null, model);
                        // The model is removed from the local list only when the database reports
                        // at least one deleted row. The reload below runs either way.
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
                    String operation = "Editar";
                    // A client with no codigo is sent as a new "Enviar". Any other client is sent
                    // as "Editar".
                    if (model.getCodigo() == null || model.getCodigo().equals(""))
                        operation = "Enviar";
                    String jsonClient = new Gson().toJson(model);
                    // The permissions are detached so Gson leaves them out of the usuario JSON.
                    // They are put back after the try block, even when building the JSON throws
                    // JSONException.
                    PermisoModel permiso = usuario.getPermisos();
                    usuario.setPermisos(null);
                    String jsonUsuario = new Gson().toJson(usuario);
                    try {
                        JSONObject jobject = new JSONObject();
                        JSONObject clienteobject = new JSONObject(jsonClient);
                        JSONObject usuarioobject = new JSONObject(jsonUsuario);
                        jobject.accumulate("cliente", clienteobject);
                        jobject.accumulate("usuario", usuarioobject);
                        new ServiceDispatcher(this).sendCliente(model, operation, jobject.toString());
                        // The FAB menu is shown again only after the client was handed to the
                        // dispatcher. It stays unchanged when building the JSON fails.
                        setFabMenuVisible(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    usuario.setPermisos(permiso);
                } else {
                    // With no network the client is not sent, and the user only sees a toast.
                    Toast.makeText(MisActividades.this, getString(R.string.conexion),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Setting queryChanged marks that the list is being reloaded because of a new search.
        searchText = query;
        queryChanged = true;
        resetAndReload();
        // Returning true tells the SearchView the submit was handled here.
        return true;
    }

    @Override
    public final void onWanderChosen(String option, ClienteWanderModel model) {

        final ArrayList items = this.items;
        final String clienteName = model.getCodigo();
        final String date = model.getFecha();
        String status = model.getEstado();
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
                boolean share = !model.getEstado().equals("3");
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
                // Same rule as for regular clients: only estado "3" entries are deleted, under the
                // "clientewander" type.
                if (status.equals("3")) {
                    AppDatabase database = AppDatabase.getInstance(getBaseContext());
                    int result = database.deletePending(model.getId(), "",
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
                    if (model.getCodigo() == null || model.getCodigo().equals(""))
                        operation = "Enviar";
                    String jsonClient = new Gson().toJson(model);
                    // As in onClienteChosen, permissions are kept out of the serialized usuario
                    // and restored afterwards.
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
                        // DatosEnvio.json, not as an intent extra. It must be set before
                        // startService.
                        DatosEnvio.json = jobject.toString();
                        Context context;
                        // The dispatcher is only used here to supply the context that starts the
                        // service.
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


}
