/*
 * Manages a list of orders (PedidoModel) and quotes (PresupuestoModel) and handles what the user
 * does with each one. importOrder checks that an order's stored promotions are still active, then
 * returns its promotions to the calling activity as the result. onOrderSelected handles the
 * per-item actions Detalle, Editar, Enviar and Borrar, and schedulePendingSend queues a
 * JobScheduler job for ServicePendingData. applySortOrder switches the sort flags and button
 * colours. The methods share state through fields: clientFilterState decides whether items are
 * read as quotes, pendingMode and pendingModel record the current send, and the static sharedList
 * and SharedData.promocionesImportadas hand data to other components. After filters are cleared or
 * items deleted, the code starts a fresh BitmapLoadTask.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.AdapterUtils;
import adaptadores.StringHelper;
import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import datos.SharedData;
import dialogs.CustomProgressDialog;
import helper.AppConstants;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;

import org.json.JSONArray;

import paging.LoadMoreAdapterFactory;
import servicios.ServicePendingData;

/**
 * Implements many listener interfaces so that dialogs and the list adapter can call back into this
 * activity. Only some of the callbacks are handled by the methods below.
 */
public class MisActividades extends BaseActivity implements helper.ActionHandler.ActionCallbacks,
        SearchView.OnQueryTextListener, dialogs.FilterDialog2.FilterListener,
        dialogs.OrderOptionsDialog.OrderSelectionListener, dialogs.OptionsDialog.ReciboListener,
        dialogs.ExpenseOptionDialog.OnExpenseSelectedListener, dialogs.TareaOptionsDialogFragment.TareaOptionsListener,
        dialogs.MotivoNoCompraDialogFragment.MotivoNoCompraListener, dialogs.DevolucionesDialogFragment.DevolucionesListener,
        dialogs.ActivityApiDialog.ActivityApiSelectionListener, dialogs.OptionsDialog2.SurveyListener,
        dialogs.ComodatoOptionsDialog.ComodatoListener, dialogs.ClienteDialog.ClienteDialogListener,
        dialogs.ClienteJsonDialog.ClienteJsonDialogListener, dialogs.WanderClienteDialog.WanderClienteDialogListener,
        View.OnClickListener,
        dialogs.RemitoEntregaDialog.RemitoEntregaDialogListener, dialogs.RemisionesDialog.RemisionesDialogListener,
        adaptadores.ActivityListAdapter.ItemSelectListener, dialogs.PickingOptionsDialog.OnPickingSelectedListener,
        dialogs.DateFilterDialog.FilterListener {

    /**
     * schedulePendingSend points this at filteredActivities2 just before scheduling the job. It
     * then refers to the same list object, not to a copy.
     */
    public static ArrayList sharedList;
    /**
     * importOrder sets this to "pedido" or "presupuesto". That value becomes the report type
     * stored in the database and the "importando" extra of the result.
     */
    public String tipoItem;
    public String auxText;
    public FloatingActionButton fabNewPedido;
    public FloatingActionButton sortAlphabeticButton;
    public FloatingActionButton sortNumericButton;
    public FloatingActionButton fabNewDevolucion;
    public ArrayList auxList;
    /**
     * The item most recently sent through the Enviar action. It is set together with pendingMode =
     * 1.
     */
    public Object pendingModel;
    /**
     * 0 when schedulePendingSend queues the whole pending list, 1 when a single item is sent from
     * Enviar. The value is passed to ServiceDispatcher and to the job's "onlyone" extra.
     */
    public int pendingMode;
    public Menu menu;
    public CustomProgressDialog progressDialog5;
    public ClienteModel selectedClient;
    /**
     * A value of 2 makes importOrder cast the order to PresupuestoModel and label it
     * "Presupuesto". Any other value casts it to PedidoModel.
     */
    public int clientFilterState;
    public ArrayList items;
    public ArrayList filteredActivities2;
    /**
     * applySortOrder sets this and the next three flags. For modes 0-3 exactly one of the four is
     * true, and this one belongs to mode 3.
     */
    public boolean hasMore;
    public boolean isQueryChanged;
    public boolean sortByDate;
    public boolean sortByLocation;
    /**
     * Holds the promotions parsed from the order being imported. The confirmation button reads
     * this field at the moment it is clicked, not a copy taken when the dialog was built.
     */
    public JSONArray jsonActivities;
    /**
     * onFilterCancelled clears this pair when fullReload is false, and clears
     * deliveryFrom/deliveryTo when it is true.
     */
    public String dateFrom;
    public ArrayList secondaryList;
    public String dateTo;
    public String deliveryFrom;
    public String deliveryTo;
    public ArrayList tempList;
    public ArrayList backupList;
    public int pageSize = 20;
    public boolean fullReload = false;
    /**
     * Only changes the dialog label to "Pedido Acopio" for orders. The quote label "Presupuesto"
     * takes priority over it.
     */
    public boolean acopioMode = false;
    public int currentPage = 0;

    /**
     * Builds the "loading more" footer row for the paged list. Each footer it creates stores its
     * progress layout in the activity's loadingLayout field, replacing the previous one. onReset
     * does nothing.
     */
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
            final View view = AdapterUtils.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            final LinearLayout layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            MisActividades.this.loadingLayout = layout;
            return new LoadingViewHolder(view);
        }

        @Override
        public final void onReset() {
        }
    }

    /**
     * A view holder with no bound data. It only wraps the inflated footer view.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * Collects the order's products and number and parses its promotions JSON. It then picks the
     * client according to clientFilterState and checks every promotion against the database. If
     * all promotions pass, a confirmation dialog is shown; otherwise only a warning is shown.
     */
    public final void importOrder(final Object order) {
        final ArrayList<ProductMinModel> lista = new ArrayList<>();
        jsonActivities = null;
        // This string is kept as the number shown in the dialog when order is neither a
        // PedidoModel nor a PresupuestoModel.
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
        String representacion = acopioMode ? "Pedido Acopio" : "Pedido";
        final ClienteModel cliente;
        // The branch here follows clientFilterState, not the instanceof checks above, so the order
        // must match the type the state implies.
        if (clientFilterState == 2) {
            cliente = ((PresupuestoModel) order).cliente;
            tipoItem = "presupuesto";
            representacion = "Presupuesto";
        } else {
            cliente = ((PedidoModel) order).cliente;
            tipoItem = "pedido";
        }
        final String idPedido2 = idPedido;

        // resultado starts true, so an order without promotions goes straight to the confirmation
        // dialog.
        boolean resultado = true;
        final String info = StringHelper.concat3("Este ", representacion, " tiene promociones que no se pueden procesar, debido a que no se encuentran vigentes o porque el cliente seleccionado ya no las posee.");
        if (jsonActivities != null) {
            final com.google.gson.Gson gson = new com.google.gson.Gson();
            final AppDatabase db = AppDatabase.getInstance(MisActividades.this);

            // Each element is parsed as a ProductModel and checked with hasActivePromocion against
            // the client's category and zone and the user's company. An element that throws is
            // printed and skipped, leaving resultado unchanged.
            for (int i = 0; i < jsonActivities.length(); i++) {
                try {
                    final ProductModel m = (ProductModel) gson.fromJson(jsonActivities.getString(i), ProductModel.class);
                    final boolean resultado1 = db.hasActivePromocion(m.getIdPromocion(), cliente.getCategoria(), cliente.getZona(), usuario.getEmpresa().codigoempresa);
                    // Because the loop stops at the first false, resultado is always true when
                    // this runs, and the if/else just copies resultado1. Example: with three
                    // promotions where the second is inactive, the loop stops at i = 1 and the
                    // third is never checked.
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
        // The confirmation names the item, e.g. "¿Desea realizar el vuelco del Pedido
        // 0001-00000042?".
        if (resultado) {
            final String info2 = AdapterUtils.concatFive("¿Desea realizar el vuelco del ", representacion, " ", idPedido2, "? \n" +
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
                    // The loop has no increment of its own, so it only advances because
                    // addProductAndSum returns a larger index.
                    final ArrayList<ProductMinModel> elementoss = new ArrayList<>();

                    for (int i = 0; i < lista.size(); ) {
                        // A new product gets a temporary identifier made of its code and its list
                        // position. For example, code "A12" at index 3 becomes "A12_3", so two new
                        // lines with the same code still get distinct identifiers.
                        if (lista.get(i).isNew()) {
                            final String identificadorTemporal = lista.get(i).getCodigo() + "_" + i;
                            lista.get(i).setIdentificador(identificadorTemporal);
                        }
                        // the helper returns the index of the next product to process
                        i = AdapterUtils.addProductAndSum(lista.get(i), elementoss, i, 1);
                    }

                    //INICIO: Nuevo reporte
                    final ArrayList<ProductModel> listaPromos = new ArrayList<>();
                    //verificamos promociones
                    if (jsonActivities != null) {
                        // The promotion list is parsed again from jsonActivities, independently of
                        // the validity check. Elements that fail to parse are left out of the
                        // result.
                        final com.google.gson.Gson gson = new com.google.gson.Gson();
                        for (int i = 0; i < jsonActivities.length(); i++) {
                            try {
                                final ProductModel m = (ProductModel) gson.fromJson(jsonActivities.getString(i), ProductModel.class);
                                listaPromos.add(m);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    final Context applicationContext = MisActividades.this.getApplicationContext();
                    // Stores a report with the item type, the whole order serialized by Gson,
                    // ".promociones", the selected client's code, the user's code and the company
                    // code. The client code comes from selectedClient, not from the order's
                    // client.
                    AppDatabase.getInstance(applicationContext).insertReporte(tipoItem,
                            new com.google.gson.Gson().toJson(order), ".promociones", selectedClient.getCodigo(), usuario.getCodigo(), usuario.getEmpresa().codigoempresa);
                    //FIN: Nuevo reporte
                    final Intent returnIntent = new Intent();
                    // ProductModel must be Parcelable for this extra. The caller receives the
                    // promotions, the client code under "idreportesaved" and the item type under
                    // "importando".
                    returnIntent.putParcelableArrayListExtra(AppConstants.EXTRA_PRODUCTOS, listaPromos);
                    returnIntent.putExtra("idreportesaved", selectedClient.getCodigo());
                    returnIntent.putExtra("importando", tipoItem);
                    setResult(Activity.RESULT_OK, returnIntent);
                    // Closes this screen right after setting RESULT_OK, so control returns to the
                    // activity that started it.
                    finish();
                }
            });
            builder.setNegativeButton("NO", new ImportCancelListener());
            builder.create().show();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(MisActividades.this);
            builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
            builder.setIcon(R.mipmap.ic_info_outline_black_24dp);

            builder.setMessage(info);
            builder.setPositiveButton("OK", new PromotionWarningListener());
            builder.create().show();
        }
    }

    /**
     * Which date pair is cleared depends on fullReload. The list reload that follows is the same
     * BitmapLoadTask call used after a delete.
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
        new BitmapLoadTask().execute(new Bitmap[0]);
    }

    // Modes 0-3: the button of the selected mode is highlighted, the others are reset.
    public final void applySortOrder(final int mode) {
        // Mode 0 goes with fabNewPedido and sortByDate, 1 with sortNumericButton and
        // isQueryChanged, 2 with sortAlphabeticButton and sortByLocation, and 3 with
        // fabNewDevolucion and hasMore. The highlighted button keeps its current icon, only the
        // others get their icons reset, and any other mode changes nothing.
        switch (mode) {
            case 0: {
                sortByDate = true;
                isQueryChanged = false;
                sortByLocation = false;
                hasMore = false;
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

    public final void schedulePendingSend(final int reenviar) {
        // pendingMode is reset before the extras are built, so "onlyone" is always 0 here.
        // progressDialog5 must already exist, because show() is called on it directly.
        pendingMode = 0;
        progressDialog5.show();

        // Shares a reference to the current filtered list through the static field. Later changes
        // to filteredActivities2's contents are therefore visible through sharedList.
        sharedList = filteredActivities2;

        final PersistableBundle extras2 = new PersistableBundle();
        extras2.putString("actividades", "");
        extras2.putInt("onlyone", pendingMode);
        extras2.putInt("reenviar", reenviar);
        extras2.putInt("frompendiente", 1);
        final JobScheduler jobScheduler2 = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        final ComponentName mServiceComponent2 = new ComponentName(MisActividades.this, ServicePendingData.class);

        // The one-shot job runs on any network after at least 1000 ms and retries with exponential
        // backoff starting at 5000 ms. Its extras carry "reenviar" unchanged and "frompendiente" =
        // 1.
        final JobInfo jobInfo2 = new JobInfo.Builder(AppConstants.JOB_ID_SEND, mServiceComponent2)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1000)
                .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setExtras(extras2)
                .build();
        // Only on API 23 exactly, a periodic job under JOB_ID_PERIODIC is scheduled instead, every
        // PERIODIC_MINUTES minutes and without the extras. Every other API level gets the one-shot
        // job. Scheduling with an ID already in use replaces the earlier job under that ID.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            final JobInfo jobInfo3 = new JobInfo.Builder(AppConstants.JOB_ID_PERIODIC, mServiceComponent2)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(AppConstants.PERIODIC_MINUTES))
                    .setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .build();
            jobScheduler2.schedule(jobInfo3);
        } else {
            jobScheduler2.schedule(jobInfo2);
        }
    }

    @Override
    public final void onOrderSelected(final GenericModel model, final String action, final boolean isCompleted) {
        // elementos is the same list object as items, so the removals in Borrar change items
        // itself.
        final ArrayList elementos = items;
        final String nroPedido;
        final String returnText;
        final String idinterno;
        final String msgP;
        final String estado;
        final String codigocliente;
        final String fecha;

        // Any model that is not a PedidoModel is cast to PresupuestoModel. msgP ("PED" or "PRE")
        // is the type code passed to the database and to notifications.
        if (model instanceof PedidoModel) {
            final PedidoModel pedido = (PedidoModel) model;
            idinterno = pedido.idinterno;
            nroPedido = pedido.nroPedido;
            fecha = pedido.date;
            estado = pedido.getEstado();
            codigocliente = pedido.getCodigoCliente();
            returnText = "Pedido";
            msgP = "PED";
        } else {
            final PresupuestoModel presupuesto = (PresupuestoModel) model;
            idinterno = presupuesto.idinterno;
            nroPedido = presupuesto.nroPresupuesto;
            fecha = presupuesto.date;
            estado = presupuesto.getEstado();
            codigocliente = presupuesto.getCodigoCliente();
            returnText = "Presupuesto";
            msgP = "PRE";
        }

        // An action string other than the four cases below does nothing.
        switch (action) {

            case "Detalle": {
                // Request code 2 is used for orders and 3 for quotes. The "share" extra is false
                // only when estado is "3".
                int requestCode = 3;
                final boolean isReadyToSend = !estado.equals("3");
                Intent intent = new Intent(getApplicationContext(), PedidoPreview.class);
                final String promociones;
                if (model instanceof PedidoModel) {
                    final PedidoModel pedido = (PedidoModel) model;
                    final String codigo = pedido.nroPedido;
                    // The mode is "Editar" when the item has a number that is neither empty nor
                    // the default string, and "Enviar" otherwise. The two previews receive the
                    // internal id under differently cased keys, "idInterno" and "idinterno".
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
                // The promotions are stored in SharedData before the preview starts. When the
                // string is empty, the field is set to an empty list.
                final Type listType = new PromocionesTypeToken(this).getType();
                if (!promociones.equals("")) {
                    SharedData.promocionesImportadas = new com.google.gson.Gson().fromJson(promociones, listType);
                } else {
                    SharedData.promocionesImportadas = new com.google.gson.Gson().fromJson("[]", listType);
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
                builder.setMessage("La operación se encuentra pendiente de ser enviada al servidor de forma automática. Si se edita se quitara de la lista de envío y debe finalizarla nuevamente para que se envíe correctamente.");
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(MisActividades.this, "ATENCIÓN", false, false));
                // The dialog cannot be dismissed by tapping outside it, so the user must pick
                // Aceptar or Cancelar. Aceptar hands the ids, type code, state, client code and
                // model to PendingEditListener.
                builder.setCancelable(false);
                builder.setPositiveButton("Aceptar", new PendingEditListener(MisActividades.this, idinterno, msgP, estado, codigocliente, model));
                builder.setNegativeButton("Cancelar", new CancelClickListener());
                builder.show();
                break;
            }
            case "Enviar": {
                // Uses the same rule as Detalle: with no real number the item is sent as new
                // ("Enviar"), otherwise as an edit ("Editar").
                String modo;
                if (model instanceof PedidoModel) {
                    final String codigo = ((PedidoModel) model).nroPedido;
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
                // When offline only a toast appears, and pendingMode, pendingModel and the list
                // stay unchanged.
                if (HelperApp.isOnline(this, true)) {
                    // The send state is recorded before dispatching, so callbacks from
                    // ServiceDispatcher can see which single item is in flight.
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
                        final String codigoempresa = usuario.getEmpresa().codigoempresa;
                        // Quotes are sent by their internal id, while Borrar sends quotes by
                        // nroPresupuesto.
                        dispatcher.sendPresupuesto(presupuesto.idinterno, modo, json, 1, pendingMode, false);
                    }

                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(MisActividades.this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case "Borrar": {
                // An item with estado "3" is deleted only locally. It is removed from the list and
                // gets a green notification only if deletePending reports at least one row.
                // Example title: "Pedido | (XXXX-XXXXXXXX)" when nroPedido is null.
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
                    // Other states send a delete request through ServiceDispatcher with
                    // pendingMode -1. This method removes the item from the list right after the
                    // call, without checking any result.
                    if (model instanceof PedidoModel) {
                        final PedidoModel pedido = (PedidoModel) model;
                        final String json = new com.google.gson.Gson().toJson(pedido);
                        new ServiceDispatcher(this).sendPedido(pedido, "Borrar", json, 1, -1);
                    } else {
                        final PresupuestoModel presupuesto = (PresupuestoModel) model;
                        final String json = new com.google.gson.Gson().toJson(presupuesto);
                        final ServiceDispatcher dispatcher = new ServiceDispatcher(this);
                        final String codigoempresa = usuario.getEmpresa().codigoempresa;
                        dispatcher.sendPresupuesto(presupuesto.nroPresupuesto, "Borrar", json, 1, -1, false);
                    }

                    setFabMenuVisible(true);

                    elementos.remove(model);
                }
                // Reloads after both delete branches, including a failed local delete.
                new BitmapLoadTask().execute(new Bitmap[0]);
                break;
            }
        }
    }
}
