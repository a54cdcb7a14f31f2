/*
 * Builds part of an activity list screen from locally stored records. loadPendingModels reads
 * every row of the "pending" table, uses the row's type tag to choose a model class, and parses
 * the JSON payload with Gson. It then keeps only the records that pass the category filter in
 * clientFilterState, the ownership check against currentUser and the optional selectedClient.
 * Records that are still unsent are appended to both items and filteredActivities2, and items is
 * sorted at the end. Both lists must already exist before the method runs, because it only appends
 * to them. LoadingFooterFactory supplies the progress row shown at the bottom of the paged list.
 */
package com.gartevik.glisergo;

import adaptadores.ActivityListAdapter;
import adaptadores.UiHelpers;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import base.BaseActivity;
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
import dialogs.RemisionesDialog;
import dialogs.RemitoEntregaDialog;
import dialogs.TareaOptionsDialogFragment;
import dialogs.WanderClienteDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import loadmore.LoadMoreAdapterFactory;
import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.ClienteWanderModel;
import modelos.ComodatoModel;
import modelos.DevolucionesModel;
import modelos.EncuestaModel;
import modelos.ExpenseModel;
import modelos.MotivoNoCompraModel;
import modelos.PedidoModel;
import modelos.PendingModel;
import modelos.PickingModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;
import modelos.RemisionesModel;
import modelos.RemitoEntregaModel;
import modelos.TareasModel;

/**
 * The activity is the callback target for its many option, filter and form dialogs, for the search
 * box, for click events and for item selection in the list adapter. Each interface ties one
 * dialog's result back to this screen.
 */
public class MisActividades extends BaseActivity implements ActionHandler.ActionCallbacks, SearchView.OnQueryTextListener,
        FilterDialog2.FilterListener, OrderOptionsDialog.OrderSelectionListener, OptionsDialog.ReciboListener,
        ExpenseOptionDialog.OnExpenseSelectedListener, TareaOptionsDialogFragment.TareaOptionsListener,
        MotivoNoCompraDialogFragment.MotivoNoCompraListener, DevolucionesDialogFragment.DevolucionesListener,
        ActivityApiDialog.ActivityApiSelectionListener, OptionsDialog2.SurveyListener, ComodatoOptionsDialog.ComodatoListener,
        ClienteDialog.ClienteDialogListener, ClienteJsonDialog.ClienteJsonDialogListener, View.OnClickListener,
        WanderClienteDialog.WanderClienteDialogListener, RemitoEntregaDialog.RemitoEntregaDialogListener,
        RemisionesDialog.RemisionesDialogListener, ActivityListAdapter.ItemSelectListener, PickingOptionsDialog.OnPickingSelectedListener,
        DateFilterDialog.FilterListener {

    /**
     * Static, so one list is reachable from anywhere in the process rather than tied to a single
     * instance of the screen.
     */
    public static ArrayList sharedList;
    /**
     * loadPendingModels appends every accepted record to both lists in the same order, so they
     * start out with the same members. Only items is sorted afterwards.
     */
    public ArrayList items, filteredActivities2;
    public ArrayList selectedItems;
    public ArrayList comodatosFiltered;
    public List<String> estadosOptions;
    public ArrayList pendingItems;
    public ArrayList allItems;
    /**
     * Set to true when any accepted order has a non-empty shipping date. Nothing in the shown
     * method resets it to false, so it stays set until other code clears it.
     */
    public boolean hasAttachments = false;
    /**
     * A null value means no client restriction. Otherwise a record is kept only if its client id
     * equals this client's id.
     */
    public ClienteModel selectedClient;
    public boolean flagD1, flagE1;
    public int currentPage = 0;
    /**
     * Category code checked in loadPendingModels. A value of 0 admits every category, and any
     * other value admits only its own types: 1 receipts, 2 quotes, 3 orders, 4 expenses, 5 tasks,
     * 6 returns, 7 no-purchase reasons, 8 surveys and loan items, 9 remissions, 11 clients and
     * JSON-form clients, 12 delivery notes, 14 picking.
     */
    public int clientFilterState;


    /**
     * A holder with no extra state, used only for the loading footer row that the factory below
     * creates.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Factory for the list's load-more footer. It is an inner (non-static) class so that it can
     * write the enclosing activity's loadingLayout field.
     */
    public final class LoadingFooterFactory implements LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Inflates the footer without attaching it to the parent, because the RecyclerView
            // attaches it itself.
            View layout = UiHelpers.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            // Keeps a reference to the progress indicator so the activity can show or hide it
            // later. Each new footer replaces the earlier reference.
            loadingLayout = layout.findViewById(R.id.circularprogressli);

            return new LoadingViewHolder(layout);
        }

        @Override
        public final void onReset() {
        }
    }

    /**
     * Fills items and filteredActivities2 with unsent local records that the current user may see.
     * Rows with a null type or an unknown type add nothing.
     */
    public final void loadPendingModels() {
        AppDatabase db = AppDatabase.getInstance(this);
        try {
            // The cursor is read in full into models before filtering starts. A failure here skips
            // to the outer catch, and the sort still runs on whatever items already holds.
            List<PendingModel> pendingModels = PendingModel.fromCursor(db.getTableRows("pending"));
            for (PendingModel model : pendingModels) {
                // This per-row try means one bad row does not stop the loop. A malformed payload
                // or a null nested user or client only prints a stack trace, and the next row is
                // processed.
                try {
                    String type = model.getType();
                    String data = model.getData();
                    if (type == null) {
                        continue;
                    }
                    // Sent entries are marked "1" and pending ones "3"; only pending ones are listed.
                    switch (type) {
                        case "EXP":
                        case "EXP_ENV":
                            ExpenseModel expense = (ExpenseModel) new Gson().fromJson(data, ExpenseModel.class);
                            // Expenses are checked only against the user id. They skip the
                            // selected-client check, and an administrator sees only their own
                            // expenses.
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 4) {
                                // Compares user ids, not codes, and gives administrators no
                                // bypass. The same holds for orders, receipts and quotes below.
                                if (expense.getUsuario().getId().equals(currentUser.getId())) {
                                    // The state comes from the tag, not the payload. A row tagged
                                    // "EXP_ENV" becomes "1" and is dropped, while "EXP" becomes
                                    // "3" and is listed.
                                    expense.setEstado(type.equals("EXP_ENV") ? "1" : "3");
                                    if (expense.getEstado().equals("3")) {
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
                            PedidoModel pedido = (PedidoModel) new Gson().fromJson(data, PedidoModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 3) {
                                if (pedido.getUsuario().getId().equals(currentUser.getId())) {
                                    if (selectedClient == null || pedido.getCliente().getId().equals(selectedClient.getId())) {
                                        // The sent tag depends on the order kind. For an order
                                        // that is not an isacopio, type "PED_SERVER" is compared
                                        // with "PED_ENV", does not match and yields "3", so it is
                                        // listed. For an isacopio order tagged "isacopio enviado",
                                        // the tag matches and yields "1", so it is hidden.
                                        pedido.setEstado(type.equals(pedido.isIsacopio() ? "isacopio enviado" : "PED_ENV") ? "1" : "3");
                                        if (pedido.getEstado().equals("3")) {
                                            items.add(pedido);
                                            filteredActivities2.add(pedido);
                                        }
                                        // Checked outside the state test, so a sent order with a
                                        // shipping date still sets hasAttachments even though it
                                        // is not listed.
                                        if (pedido.getSheepingDate() != null && !pedido.getSheepingDate().isEmpty()) {
                                            hasAttachments = true;
                                        }
                                    }
                                }
                            }
                            break;
                        case "REC":
                        case "REC_ENV":
                            ReciboModel recibo = (ReciboModel) new Gson().fromJson(data, ReciboModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 1) {
                                if (recibo.getUsuario().getId().equals(currentUser.getId())) {
                                    if (selectedClient == null || recibo.getCliente().getId().equals(selectedClient.getId())) {
                                        // The same tag rule as expenses: "REC_ENV" yields "1" and
                                        // is dropped, while "REC" yields "3".
                                        recibo.setEstado(type.equals("REC_ENV") ? "1" : "3");
                                        if (recibo.getEstado().equals("3")) {
                                            items.add(recibo);
                                            filteredActivities2.add(recibo);
                                        }
                                    }
                                }
                            }
                            break;
                        case "PRE":
                        case "PRE_ENV":
                            PresupuestoModel presupuesto = (PresupuestoModel) new Gson().fromJson(data, PresupuestoModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 2) {
                                if (presupuesto.getUsuario().getId().equals(currentUser.getId())) {
                                    if (selectedClient == null || presupuesto.getCliente().getId().equals(selectedClient.getId())) {
                                        // "PRE_ENV" yields "1" and is dropped, while "PRE" yields
                                        // "3".
                                        presupuesto.setEstado(type.equals("PRE_ENV") ? "1" : "3");
                                        if (presupuesto.getEstado().equals("3")) {
                                            items.add(presupuesto);
                                            filteredActivities2.add(presupuesto);
                                        }
                                    }
                                }
                            }
                            break;
                        case "tarea":
                        case "tarea_enviada":
                            TareasModel tarea = (TareasModel) new Gson().fromJson(data, TareasModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 5) {
                                // From here on, administrators see every user's records, and
                                // ownership is matched on the user code rather than the id.
                                if (currentUser.isAdmin() || tarea.getCodigoUsuario().equals(currentUser.getCodigo())) {
                                    if (selectedClient == null || tarea.getClienteId().equals(selectedClient.getId())) {
                                        // Tasks are not restamped from their tag, so whether a
                                        // task is listed depends only on the state stored in its
                                        // payload. A "tarea_enviada" row whose payload still says
                                        // "3" is listed.
                                        if (tarea.getEstadoTarea().equals("3")) {
                                            items.add(tarea);
                                            filteredActivities2.add(tarea);
                                        }
                                    }
                                }
                            }
                            break;
                        case "motivo no compra":
                            MotivoNoCompraModel noCompra = (MotivoNoCompraModel) new Gson().fromJson(data, MotivoNoCompraModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 7) {
                                if (currentUser.isAdmin() || noCompra.getUsuario().getCodigo().equals(currentUser.getCodigo())) {
                                    if (selectedClient == null || noCompra.getCliente().getId().equals(selectedClient.getId())) {
                                        // The state comes from the payload, since this type has no
                                        // separate sent tag.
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
                            DevolucionesModel devolucion = (DevolucionesModel) new Gson().fromJson(data, DevolucionesModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 6) {
                                if (currentUser.isAdmin() || devolucion.getUsuario().getCodigo().equals(currentUser.getCodigo())) {
                                    if (selectedClient == null || devolucion.getCliente().getId().equals(selectedClient.getId())) {
                                        // "DEV_ENV" yields "1" and is dropped, while
                                        // "devoluciones" yields "3".
                                        devolucion.setEstado(type.equals("DEV_ENV") ? "1" : "3");
                                        if (devolucion.getEstado().equals("3")) {
                                            items.add(devolucion);
                                            filteredActivities2.add(devolucion);
                                        }
                                    }
                                }
                            }
                            break;
                        case "encuesta":
                            EncuestaModel encuesta = (EncuestaModel) new Gson().fromJson(data, EncuestaModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 8) {
                                if (currentUser.isAdmin() || encuesta.getUsuario().getCodigo().equals(currentUser.getCodigo())) {
                                    if (selectedClient == null || encuesta.getCliente().getId().equals(selectedClient.getId())) {
                                        // Surveys are listed for any send state other than "1",
                                        // including a missing value compared against the literal.
                                        // No state is rewritten.
                                        if (!encuesta.getEstadoEnvio().equals("1")) {
                                            items.add(encuesta);
                                            filteredActivities2.add(encuesta);
                                        }
                                    }
                                }
                            }
                            break;
                        case "comodato":
                            ComodatoModel comodato = (ComodatoModel) new Gson().fromJson(data, ComodatoModel.class);
                            // Loan items share category 8 with surveys, so filtering on surveys
                            // also shows these.
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 8) {
                                if (currentUser.isAdmin() || comodato.getUsuario().getCodigo().equals(currentUser.getCodigo())) {
                                    if (selectedClient == null || comodato.getCliente().getId().equals(selectedClient.getId())) {
                                        // Sent status comes from the send date. An empty date
                                        // means "3" and the item is listed, while any date means
                                        // "1" and it is hidden.
                                        comodato.setEstado(comodato.getFechaEnvio().equals("") ? "3" : "1");
                                        if (comodato.getEstado().equals("3")) {
                                            items.add(comodato);
                                            filteredActivities2.add(comodato);
                                        }
                                    }
                                }
                            }
                            break;
                        case "CLI":
                            ClienteModel cliente = (ClienteModel) new Gson().fromJson(data, ClienteModel.class);
                            // Client records use code 11, the same code as JSON-form clients
                            // further down.
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 11) {
                                if (currentUser.isAdmin() || cliente.getCodigoUsuario().equals(currentUser.getCodigo())) {
                                    // A client record is matched against the selected client by
                                    // its own id, not by a nested client.
                                    if (selectedClient == null || cliente.getId().equals(selectedClient.getId())) {
                                        // The same send-date rule as loan items.
                                        cliente.setEstado(cliente.getFechaEnvio().equals("") ? "3" : "1");
                                        if (cliente.getEstado().equals("3")) {
                                            items.add(cliente);
                                            filteredActivities2.add(cliente);
                                        }
                                    }
                                }
                            }
                            break;
                        case "remisiones":
                            RemisionesModel remision = (RemisionesModel) new Gson().fromJson(data, RemisionesModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 9) {
                                if (currentUser.isAdmin() || remision.getUsuario().getCodigo().equals(currentUser.getCodigo())) {
                                    if (selectedClient == null || remision.getCliente().getId().equals(selectedClient.getId())) {
                                        // Every remission that passes the filters is forced to
                                        // state "3" and listed, whatever its payload or sending
                                        // history.
                                        remision.setEstado("3");
                                        items.add(remision);
                                        filteredActivities2.add(remision);
                                    }
                                }
                            }
                            break;
                        case "picking":
                            PickingModel picking = (PickingModel) new Gson().fromJson(data, PickingModel.class);
                            // Picking records get only the category check. They have no user,
                            // client or state test, so every stored picking row appears under
                            // codes 0 and 14.
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 14) {
                                items.add(picking);
                                filteredActivities2.add(picking);
                            }
                            break;
                        case "entrega remitos":
                            RemitoEntregaModel remitoEntrega = (RemitoEntregaModel) new Gson().fromJson(data, RemitoEntregaModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 12) {
                                // Delivery notes keep their stored state, and only "3" is listed.
                                if (currentUser.isAdmin() || remitoEntrega.getUsuario().getCodigo().equals(currentUser.getCodigo())) {
                                    if (selectedClient == null || remitoEntrega.getCliente().getId().equals(selectedClient.getId())) {
                                        if (remitoEntrega.getEstado().equals("3")) {
                                            items.add(remitoEntrega);
                                            filteredActivities2.add(remitoEntrega);
                                        }
                                    }
                                }
                            }
                            break;
                        case "clientefromjson":
                            ClienteJsonFormModel clienteJson = (ClienteJsonFormModel) new Gson().fromJson(data, ClienteJsonFormModel.class);
                            if (clientFilterState == 0 || clientFilterState == 0 || clientFilterState == 11) {
                                if (currentUser.isAdmin() || clienteJson.getUsuario().getCodigo().equals(currentUser.getCodigo())) {
                                    // JSON-form clients have no client id to compare, so they
                                    // appear only when no client is selected. They are listed
                                    // without any state check.
                                    if (selectedClient == null) {
                                        items.add(clienteJson);
                                        filteredActivities2.add(clienteJson);
                                    }
                                }
                            }
                            break;
                        case "clientewander":
                            ClienteWanderModel clienteWander = (ClienteWanderModel) new Gson().fromJson(data, ClienteWanderModel.class);
                            // Wander clients have no category check, so they appear under every
                            // clientFilterState value. The user and client filters still apply.
                            if (currentUser.isAdmin() || clienteWander.getCodigoUsuario().equals(currentUser.getCodigo())) {
                                if (selectedClient == null || clienteWander.getId().equals(selectedClient.getId())) {
                                    // The same send-date rule as client records: an empty date
                                    // yields "3" and a listed record.
                                    clienteWander.setEstado(clienteWander.getFechaEnvio().equals("") ? "3" : "1");
                                    if (clienteWander.getEstado().equals("3")) {
                                        items.add(clienteWander);
                                        filteredActivities2.add(clienteWander);
                                    }
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Errors in a single row go to standard error rather than the Android log, and
                    // that row is skipped.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Reached only when opening or reading the table fails. Any records appended before
            // the failure remain in the lists.
            Log.e("Load act", e.toString());
        }

        // Only items is reordered, using activityDateComparator. filteredActivities2 keeps the
        // table's row order, so after this line the two lists can hold the same records in
        // different orders.
        Collections.sort(items, activityDateComparator);


    }

}
