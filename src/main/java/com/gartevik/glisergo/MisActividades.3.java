/*
 * Activity screen that lists activity records, filters them by date ranges and runs the per-record
 * actions ("Detalle", "Enviar", "Borrar", "Editar") picked in option dialogs. The date dialog
 * edits either dateFrom/dateTo or deliveryFrom/deliveryTo, depending on deliveryDateMode. It also
 * tags activeFilters, resets offset and pageSize, and starts a LoadActividadesTask to reload the
 * list. Send actions first check HelperApp.isOnline and then hand the record to ServiceDispatcher.
 * They then show the wait dialog through setFabMenuVisible(true), or show a toast when offline.
 * The paging footer comes from LoadingFooterFactory, which captures loadingLayout; isMultiSelect
 * shows or hides that layout and reports hasMore2.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.ActivityListAdapter;
import adaptadores.AdapterUtils;
import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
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
import helper.ActionManager;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import java.util.ArrayList;
import java.util.List;
import loadmore.LoadMoreAdapterFactory;
import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.DevolucionesModel;
import modelos.EncuestaModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;
import modelos.RemitoEntregaModel;

public class MisActividades extends BaseActivity
        implements
        ActionManager.ActionCallbacks,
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
        ClienteDialog.ClienteDialogListener, ClienteJsonDialog.ClienteJsonDialogListener,
        WanderClienteDialog.WanderClienteDialogListener, View.OnClickListener, RemitoEntregaDialog.RemitoEntregaDialogListener,
        RemisionesDialog.RemisionesDialogListener,
        ActivityListAdapter.ItemSelectListener,
        PickingOptionsDialog.OnPickingSelectedListener,
        DateFilterDialog.FilterListener {

    public static ArrayList sharedList;
    public FloatingActionButton fabDateFilter;
    public FloatingActionButton fabSecondary;
    public FloatingActionButton fabDeliveryDateFilter;
    /**
     * Wait dialog shown by setFabMenuVisible(true) after every dispatch; it must exist before any
     * send path runs, since show() and dismiss() are called on it directly.
     */
    public ProgressWaitDialog loadingDialog;
    /**
     * Record that sendPendingModel sends when pendingMode is 1; its runtime type picks the
     * ServiceDispatcher call, and the remito and devolución "Enviar" paths store their record
     * here.
     */
    public Object pendingModel;
    /**
     * A value of 1 makes sendPendingModel send only pendingModel; any other value sends every
     * pending activity instead. It is also passed through to sendEncuesta.
     */
    public int pendingMode;
    /**
     * Menu whose items setFilterMode looks up by id; it must be assigned before that method is
     * called.
     */
    public Menu optionsMenu;
    /**
     * Client passed as "cliente" to the survey preview screen.
     */
    public ClienteModel selectedClient;
    /**
     * Current list contents; survey deletions remove the record here before the reload runs.
     */
    public ArrayList items;
    public boolean fullReload;
    public boolean searchMode;
    public List<String> estadosOptions;
    public String sortOrder;
    /**
     * Start of the general date range as a "yyyy-MM-dd HH:mm:ss" string, or "" once cleared; used
     * only while deliveryDateMode is false, with dateTo as its end.
     */
    public String dateFrom;
    public ArrayList tempItems;
    public String dateTo;
    /**
     * Start of the delivery date range, same format, used while deliveryDateMode is true, with
     * deliveryTo as its end.
     */
    public String deliveryFrom;
    public String deliveryTo;
    public ArrayList selectedItems;
    public ArrayList pendingItems;
    public ArrayList comodatosFiltered;
    /**
     * Progress layout inside the paging footer; it stays null until the footer is first created,
     * which is why isMultiSelect checks it for null.
     */
    public LinearLayout loadingLayout;
    /**
     * Tags of active filters: "2" marks the general date range and "3" the delivery range. The
     * contains checks before each add keep every tag at most once.
     */
    public ArrayList<String> activeFilters;
    public int activeFilterIndex;
    /**
     * Time bounds for the general range only; they go to the custom date dialog and are reset to
     * "" by the first date option and by the clear button.
     */
    public String timeFrom = "";
    public String timeTo = "";
    /**
     * Paging window for reloads; every filter change resets it to offset 0 and pageSize 20, so the
     * reload starts from the first page.
     */
    public int offset = 0;
    public int pageSize = 20;
    /**
     * Item count checked by isMultiSelect: the footer spinner shows only when it is above 20.
     */
    public int itemCount = 0;
    public boolean hasMore2 = false;
    /**
     * Chooses which range the date dialog edits, plus its title, the FAB that is recoloured and
     * the filter tag ("3" instead of "2").
     */
    public boolean deliveryDateMode = false;
    /**
     * When true, setFilterMode keeps the resumen and send menu items hidden whatever its argument
     * is.
     */
    public boolean adapterFlag = false;

    /**
     * Builds the footer view holder for load-more paging and exposes its progress layout to the
     * activity.
     */
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {
        @Override
        public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Inflates the footer layout into the parent, then finds the circular progress
            // container inside it.
            View view = AdapterUtils.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            // Stored so that isMultiSelect can toggle it; each newly created footer replaces the
            // previous reference.
            MisActividades.this.loadingLayout = layout;
            return new LoadingViewHolder(view);
        }

        /**
         * Nothing to clear here, because the footer keeps no state of its own beyond the shared
         * loadingLayout.
         */
        @Override
        public final void onReset() {

        }
    }

    /**
     * Plain holder for the footer view; it binds no data.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sends pendingModel (mode 1) or all pending activities (any other mode), then shows the wait
     * dialog. A pendingModel of any other type sends nothing, though the wait dialog is still
     * shown. Offline, only a toast appears and no model field is changed.
     */
    public final void sendPendingModel(String observation, String extra) {
        if (HelperApp.isOnline(this, true)) {
            if (pendingMode == 1) {
                Object model = pendingModel;
                if (model instanceof ReciboModel) {
                    ((ReciboModel) model).setSendState(1);
                    getApplicationContext();
                    ReciboModel recibo = (ReciboModel) pendingModel;
                    String json = new Gson().toJson(recibo);
                    new ServiceDispatcher(this).sendRecibo((ReciboModel) pendingModel, "Enviar", json, 1, 1);
                } else if (model instanceof PedidoModel) {
                    ((PedidoModel) model).setExtra(extra);
                    ((PedidoModel) pendingModel).setSendState(1);
                    ((PedidoModel) pendingModel).setObservation(observation);
                    getApplicationContext();
                    PedidoModel pedido = (PedidoModel) pendingModel;
                    String json = new Gson().toJson(pedido);
                    new ServiceDispatcher(this).sendPedido((PedidoModel) pendingModel, "Enviar", json, 1, 1);
                } else if (model instanceof PresupuestoModel) {
                    ((PresupuestoModel) model).setSendState(1);
                    ((PresupuestoModel) pendingModel).setObservation(observation);
                    getApplicationContext();
                    PresupuestoModel presupuesto = (PresupuestoModel) pendingModel;
                    String json = new Gson().toJson(presupuesto);
                    ServiceDispatcher dispatcher = new ServiceDispatcher(this);
                    // A presupuesto is dispatched by its number together with the JSON, with a
                    // final false flag, rather than by passing the model object.
                    String nroPresupuesto = ((PresupuestoModel) pendingModel).nroPresupuesto;
                    String codigoempresa = session.getEmpresa().codigoempresa;
                    dispatcher.sendPresupuesto(nroPresupuesto, "Enviar", json, 1, 1, false);
                } else if (model instanceof ComodatoModel) {
                    ((ComodatoModel) model).setSendState(1);
                    ((ComodatoModel) pendingModel).setObservation(observation);
                    getApplicationContext();
                    ComodatoModel comodato = (ComodatoModel) pendingModel;
                    String json = new Gson().toJson(comodato);
                    new ServiceDispatcher(this).sendComodato((ComodatoModel) pendingModel, "Enviar", json, 1, 1);
                }
            } else {
                sendPendingActivities(1);
            }
            // Runs after either branch, so the wait dialog appears whether one model or all
            // pending activities were sent.
            setFabMenuVisible(true);
        } else {
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onRemitoEntregaChosen(String option, RemitoEntregaModel completo) {

        AppDatabase db = AppDatabase.getInstance(this);

        switch (option) {
            case "Detalle":
                // CLEAR_TOP reuses an existing preview instance; share is always false here and
                // home is 2.
                Intent intent3 = new Intent(getApplicationContext(), RemitosEntregaPreview.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("entrega remitos", completo);
                intent3.putExtra("usuario", completo.getUsuario());
                intent3.putExtra("cliente", completo.getCliente());
                intent3.putExtra("share", false);
                intent3.putExtra("home", 2);
                intent3.putExtra("showdialog", "");
                startActivity(intent3);
                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    // Records the remito as the single pending model with mode 1 before
                    // dispatching it.
                    pendingMode = 1;
                    pendingModel = completo;
                    // A missing number means the remito was never accepted, so it is sent as new:
                    // nro null or "" gives "Enviar", and any other value gives "Editar".
                    String mode = (completo.nro == null || completo.nro.equals("")) ? "Enviar" : "Editar";

                    new ServiceDispatcher(getApplicationContext()).sendRemitoEntrega(completo, mode, "");
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }

                break;
            case "Borrar":
                // Only records whose enviada is "3" are deleted locally and the list reloaded; any
                // other state leaves both untouched.
                if (completo.getEnviada().equals("3")) {
                    db.deletePending(completo.idinterno, "", "entrega remitos", "3", true);

                    new LoadActividadesTask().execute(new Bitmap[0]);
                }
                break;
            case "Editar":
                Intent intent2 = new Intent(MisActividades.this, RemitoEntregaActivity.class);
                // The pending row is deleted before the editor opens, whatever the enviada state.
                // The record reaches the editor only through the intent extras, and finish()
                // closes this list afterwards.
                db.deletePending(completo.idinterno, "", "entrega remitos", "3", true);
                intent2.putExtra("entrega remitos", completo);
                intent2.putExtra("usuario", completo.getUsuario());
                intent2.putExtra("cliente", completo.getCliente());
                intent2.putExtra("mode", "Editar");
                startActivity(intent2);
                finish();
                break;

        }
    }

    /**
     * Shows or hides the wait dialog, not a menu; send paths pass true.
     */
    public final void setFabMenuVisible(boolean visible) {

        if (visible) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }

    }

    /**
     * Offers five preset choices: today, current week, month to date, last 30 days and custom. The
     * first four write the range chosen by deliveryDateMode and reload; the custom choice opens
     * DateFilterDialog prefilled with the current range.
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
                // Current timestamp used as the base for addDays and split on "-" for the month
                // start.
                String now = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                MisActividades actividades = MisActividades.this;
                // 0 recarga la lista; 1 la deja como está
                int skipReload;
                // skipReload starts at 1 for every non-zero index and is set back to 0 by each
                // preset branch.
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
                                        // Keeps the date part before the space. If the range holds
                                        // a "-", the date is reformatted from yyyy-MM-dd to
                                        // dd/MM/yyyy; a cleared "" range passes through as "".
                                        fechaInicio = actividades.deliveryFrom.split(" ")[0];
                                        fechaFin = actividades.deliveryTo.split(" ")[0];
                                        if (actividades.deliveryFrom.contains("-")) {
                                            fechaInicio = HelperApp.convertDate(actividades.deliveryFrom, "yyyy-MM-dd", "dd/MM/yyyy");
                                            fechaFin = HelperApp.convertDate(actividades.deliveryTo, "yyyy-MM-dd", "dd/MM/yyyy");
                                        }
                                        // The delivery range has no time bounds, so the dialog
                                        // gets empty times.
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
                                    bundle.putString("codempresa", actividades.session.getEmpresa().codigoempresa);
                                    dateFilterDialog.setArguments(bundle);
                                    // skipReload stays 1 on this path, so nothing reloads here;
                                    // the list is refreshed only by a later filter result.
                                    dateFilterDialog.show(fragmentManager, "");
                                } else {
                                    // Any index above 4 reloads the list without changing either
                                    // range.
                                    skipReload = 0;
                                }
                            } else {
                                if (actividades.deliveryDateMode) {
                                    // Last 30 days: the start is addDays(-30, now) and the end is
                                    // addDays(0, now), both derived from the same timestamp.
                                    actividades.deliveryFrom = HelperApp.addDays(-30, now);
                                    actividades.deliveryTo = HelperApp.addDays(0, now);
                                } else {
                                    actividades.dateFrom = HelperApp.addDays(-30, now);
                                    actividades.dateTo = HelperApp.addDays(0, now);
                                }
                                skipReload = 0;
                            }
                        } else {
                            // now is "yyyy-MM-dd HH:mm:ss", so part 0 is the year and part 1 the
                            // month, and the start becomes "YYYY-MM-01 00:00:00".
                            String year = now.split("-")[0];
                            String month = now.split("-")[1];
                            if (actividades.deliveryDateMode) {
                                actividades.deliveryFrom = AdapterUtils.concat(year, "-", month, "-01 00:00:00");
                                actividades.deliveryTo = HelperApp.addDays(0, now);
                            } else {
                                actividades.dateFrom = AdapterUtils.concat(year, "-", month, "-01 00:00:00");
                                actividades.dateTo = HelperApp.addDays(0, now);
                            }
                            skipReload = 0;
                        }
                    } else {
                        if (actividades.deliveryDateMode) {
                            // The week bounds come from HelperApp and do not depend on now.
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
                        // Both bounds come from the same timestamp; only the general range also
                        // resets its time bounds.
                        actividades.deliveryFrom = HelperApp.addDays(0, now);
                        actividades.deliveryTo = HelperApp.addDays(0, now);
                    } else {
                        actividades.dateFrom = HelperApp.addDays(0, now);
                        actividades.dateTo = HelperApp.addDays(0, now);
                        actividades.timeFrom = "";
                        actividades.timeTo = "";
                    }
                    skipReload = 0;
                }
                if (skipReload == 0) {
                    if (actividades.deliveryDateMode) {
                        // Switches the matching FAB to the primary colour to show the filter is
                        // on; the clear button switches it back to the accent colour.
                        actividades.fabDeliveryDateFilter.setColorNormalResId(R.color.colorPrimary);
                        if (!actividades.activeFilters.contains("3")) {
                            actividades.activeFilters.add("3");
                        }
                    } else {
                        actividades.fabDateFilter.setColorNormalResId(R.color.colorPrimary);
                        if (!actividades.activeFilters.contains("2")) {
                            actividades.activeFilters.add("2");
                        }
                    }
                    // Paging restarts before the reload, so the new range is read from the first
                    // page.
                    actividades.offset = 0;
                    actividades.pageSize = 20;
                    actividades.new LoadActividadesTask().execute(new Bitmap[0]);
                }
            }
        });
        // The dialog is not cancelable, so only a list item or one of its buttons closes it.
        builder.setCancelable(false);
        builder.setPositiveButton("SALIR", (dialogInterface, which) -> dialogInterface.dismiss());
        builder.setNeutralButton("QUITAR FILTRO", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                MisActividades actividades = MisActividades.this;
                if (actividades.deliveryDateMode) {
                    actividades.fabDeliveryDateFilter.setColorNormalResId(R.color.colorAccent);
                    actividades.deliveryFrom = "";
                    actividades.deliveryTo = "";
                    actividades.timeFrom = "";
                    actividades.timeTo = "";
                } else {
                    actividades.fabDateFilter.setColorNormalResId(R.color.colorAccent);
                    actividades.dateFrom = "";
                    actividades.dateTo = "";
                    actividades.timeFrom = "";
                    actividades.timeTo = "";
                }
                // Each tag is removed only when its own range is empty. Clearing the delivery
                // range therefore keeps "2" while the general range is still set.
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
        // AlertDialog buttons exist only once the dialog is shown, so they are recoloured in the
        // show listener.
        dialog.setOnShowListener(shownDialog -> {
            int color = getResources().getColor(R.color.colorPrimary);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);
        });
        dialog.show();
    }

    /**
     * Shows or hides the search, code search, filter and sync menu items according to activado;
     * any exception is logged rather than thrown.
     */
    public final void setFilterMode(boolean activado) {
        try {
            optionsMenu.findItem(R.id.action_search).setVisible(activado);
            optionsMenu.findItem(R.id.action_search_code).setVisible(activado);
            optionsMenu.findItem(R.id.action_filtro).setVisible(activado);
            optionsMenu.findItem(R.id.action_sinc).setVisible(activado);

            // adapterFlag overrides the argument for the resumen and send items.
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
                // The share flag is true only for surveys that already have a server id.
                boolean encuestasbydates = !completo.id.equals("");
                Intent intencion = new Intent(getApplicationContext(), EncuestaPreview.class);
                intencion.putExtra("encuesta", completo);
                intencion.putExtra("cliente", selectedClient);
                intencion.putExtra("share", encuestasbydates);
                startActivity(intencion);

                break;
            case "Borrar":
                // A survey without an id is deleted only from the local pending table, using its
                // own enviada value.
                if (completo.id.equals("")) {
                    int deleted = AppDatabase.getInstance(getBaseContext()).deletePending(completo.idinterno, "", "encuesta", completo.enviada, true);
                    int notificationId = HelperApp.parseIntSafe(completo.id);
                    // On success a green notification is shown and the item removed from the list;
                    // on failure a red one is shown and the item stays.
                    if (deleted > 0) {
                        HelperApp.showNotification(getApplicationContext(), "Encuesta", String.format("%s | Borrado", completo.fecha), notificationId, R.color.noti_verde, false, completo.fecha, "encuesta", "Borrar", completo.enviada, -1, "", "", "", null, completo);
                        items.remove(completo);
                    } else {
                        HelperApp.showNotification(getApplicationContext(), "Encuesta", String.format("%s | Error al borrar", completo.fecha), notificationId, R.color.noti_rojo, false, completo.fecha, "encuesta", "Borrar", completo.enviada, -1, "", "", "", null, completo);
                    }
                } else {
                    // A survey with an id is deleted through the server, and it is removed from
                    // the list without waiting for the result.
                    new ServiceDispatcher(this).sendEncuesta(completo, "Borrar", 1, pendingMode, session.getCodigo(), session.getEmpresa().codigoempresa);
                    setFabMenuVisible(true);
                    items.remove(completo);
                }
                // Reloads in both cases so the list matches the database.
                new LoadActividadesTask().execute(new Bitmap[0]);
                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    // Same mode rule as remitos: a null or empty id gives "Enviar", otherwise
                    // "Editar".
                    new ServiceDispatcher(this).sendEncuesta(completo, completo.id == null || completo.id.equals("") ? "Enviar" : "Editar", 1, pendingMode, session.getCodigo(), session.getEmpresa().codigoempresa);
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            case "Editar":
                // When the survey belongs to another company the session switches to it first.
                // indexOfEmpresa returning 999 skips the switch.
                if (!String.valueOf(completo.empresa).equals(session.getEmpresa().codigoempresa)) {
                    int pos = indexOfEmpresa(completo.empresa);
                    if (pos != 999) onEmpresaSeleccionada(pos);
                }

                Intent intent = new Intent(MisActividades.this, EncuestaActivity.class);
                intent.putExtra("cliente", completo.clientemodel);
                intent.putExtra("usuario", session);
                intent.putExtra("encuesta", completo);
                intent.putExtra("mode", "Editar");
                startActivity(intent);
                break;
        }

    }

    /**
     * Despite its name, it toggles the footer spinner and reports whether more pages remain.
     */
    @Override
    public final boolean isMultiSelect() {

        // For example, itemCount 21 with a created footer shows the spinner, while 20 hides it;
        // with no footer yet, nothing changes.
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
                // Share is allowed unless enviada is "3".
                boolean b = !model.getEnviada().equals("3");
                Intent intent3 = new Intent(getApplicationContext(), DevolucionesPreview.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("devoluciones", model);
                intent3.putExtra("usuario", model.getUsuario());
                intent3.putExtra("cliente", model.getCliente());
                intent3.putExtra("share", b);
                intent3.putExtra("home", 2);
                startActivity(intent3);
                break;
            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    pendingMode = 1;
                    pendingModel = model;
                    // Uses the same mode rule on getNro(): null or "" gives "Enviar", otherwise
                    // "Editar".
                    String mode = (model.getNro() == null || model.getNro().equals("")) ? "Enviar" : "Editar";

                    new ServiceDispatcher(getApplicationContext()).sendDevolucion(model, mode, "");
                    setFabMenuVisible(true);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }

                break;
            case "Borrar":
                // Only enviada "3" records are deleted locally and the list reloaded.
                if (model.getEnviada().equals("3")) {
                    AppDatabase.getInstance(this).deletePending(model.getIdinterno(), "", "devoluciones", "3", true);
                    new LoadActividadesTask().execute(new Bitmap[0]);
                }
                break;
            case "Editar":
                // Switches company first when the record belongs to another one, unless
                // indexOfEmpresa returns 999.
                if (!String.valueOf(model.getEmpresa()).equals(session.getEmpresa().codigoempresa)) {
                    int pos = indexOfEmpresa(model.getEmpresa());
                    if (pos != 999) onEmpresaSeleccionada(pos);
                }

                // Unlike the remito editor, this path keeps the pending row and does not finish
                // this screen.
                Intent intent = new Intent(MisActividades.this, Wizard_order_2_pro_devolucion.class);
                intent.putExtra("devoluciones", model);
                intent.putExtra("usuario", model.getUsuario());
                intent.putExtra("cliente", model.getCliente());
                intent.putExtra("mode", "Editar");
                startActivity(intent);
                break;

        }

    }

}
